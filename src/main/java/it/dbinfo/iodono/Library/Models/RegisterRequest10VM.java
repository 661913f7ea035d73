/*
 * TimeStamp here is a boxed Long, so unlike the primitive long in similar requests it stays null
 * if never set.
 */
package it.dbinfo.iodono.Library.Models;

public class RegisterRequest10VM extends BaseRequestVM {

    public String AssID;
    public Long TimeStamp;
    public String Tessera;
    public String CodFisc;
    public String DtDonazione;
    public String Mail;
    public String Cell;
    public String FlTipoInvio;
    public String NONCE;
}
