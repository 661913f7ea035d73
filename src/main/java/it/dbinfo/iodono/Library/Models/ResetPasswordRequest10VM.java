/*
 * Plain request holder; its primitive long TimeStamp reads as zero unless set.
 */
package it.dbinfo.iodono.Library.Models;

public class ResetPasswordRequest10VM extends BaseRequestVM {

    public String AssID;
    public String Tessera;
    public String CodFisc;
    public String FlTipoInvio;
    public String NONCE;
    public long TimeStamp;
}
