/*
 * Request payload adding an AssID string and an int Version to IMEI.
 */
package it.dbinfo.iodono.Library.Models;

public class CheckVerRequest10VM extends BaseRequestVM {
    public String AssID;
    public int Version;
}
