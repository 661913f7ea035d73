/*
 * Fields start as empty strings, an empty byte array and false, so none is null after
 * construction.
 */
package it.dbinfo.iodono.Library.Models;

public class AssVM {
    public String AssID = "";
    public String AssRagSoc = "";
    public byte[] AssLogo = new byte[0];
    public String AssWS = "";
    public String AssPortaleWS = "";
    public boolean AssIsDemo = false;

    public AssVM() { super(); }
}
