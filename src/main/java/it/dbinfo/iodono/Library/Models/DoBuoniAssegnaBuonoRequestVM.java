/*
 * Request payload carrying the BuDittaConvID and BuSlotID int keys with NONCE and TimeStamp.
 */
package it.dbinfo.iodono.Library.Models;

public class DoBuoniAssegnaBuonoRequestVM extends BaseRequestVM {
    public String Tessera;
    public String AssID;
    public int BuDittaConvID;
    public int BuSlotID;
    public String NONCE;
    public long TimeStamp;
}
