/*
 * Holds OldPwd and NewPwd together with AssID, Tessera, NONCE and a primitive long TimeStamp.
 */
package it.dbinfo.iodono.Library.Models;

public class SetPasswordRequest10VM extends BaseRequestVM {

    public String AssID;
    public String Tessera;
    public String OldPwd;
    public String NewPwd;
    public String NONCE;
    public long TimeStamp;
}
