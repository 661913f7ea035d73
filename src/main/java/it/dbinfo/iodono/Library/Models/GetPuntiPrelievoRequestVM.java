/*
 * Request payload with the four DonazioniRequest11VM fields plus a TpDona string.
 */
package it.dbinfo.iodono.Library.Models;

public class GetPuntiPrelievoRequestVM extends BaseRequestVM {
    public String Tessera;
    public String AssID;
    public String TpDona;
    public String NONCE;
    public long TimeStamp;
}
