/*
 * Two-string data holder: an ID string and a companion string.
 */
package it.dbinfo.iodono.Library.Models;

public class CentrTrasf10VM {
    public String CentrTrasfID;
    public String CentrTrasf;
}
