/*
 * Adds Tessera, AssID, NONCE and a primitive long TimeStamp to BaseRequestVM.
 */
package it.dbinfo.iodono.Library.Models;

public class LoginRequestVM extends BaseRequestVM {
    public long TimeStamp;
    public String Tessera;
    public String AssID;
    public String NONCE;

}
