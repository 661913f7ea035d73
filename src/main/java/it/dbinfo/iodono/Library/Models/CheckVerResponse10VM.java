/*
 * Response payload adding an IsVersionOK flag and an int MinVersion.
 */
package it.dbinfo.iodono.Library.Models;

public class CheckVerResponse10VM extends BaseResponseVM {
    public boolean IsVersionOK;
    public int MinVersion;
}
