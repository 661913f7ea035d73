/*
 * Request payload adding an int BuID, named like BuonoVM.BuID, plus NONCE and TimeStamp.
 */
package it.dbinfo.iodono.Library.Models;

public class DoRequestBuonoViaEmailRequestVM extends BaseRequestVM {
    public String Tessera;
    public String AssID;
    public int BuID;
    public String NONCE;
    public long TimeStamp;
}
