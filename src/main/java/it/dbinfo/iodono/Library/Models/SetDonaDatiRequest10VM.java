/*
 * InvioRivista is a primitive boolean, so a new instance holds false unless it is set.
 */
package it.dbinfo.iodono.Library.Models;

public class SetDonaDatiRequest10VM extends BaseRequestVM {
    public String AssID;
    public String Tessera;
    public String Mail;
    public String Cell;
    public boolean InvioRivista;
    public String NONCE;
    public long TimeStamp;
}
