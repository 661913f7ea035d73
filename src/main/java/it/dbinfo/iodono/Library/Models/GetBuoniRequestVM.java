/*
 * Request payload with the DonazioniRequest11VM fields plus a MarkAsVisti string.
 */
package it.dbinfo.iodono.Library.Models;

public class GetBuoniRequestVM extends BaseRequestVM {
    public String Tessera;
    public String AssID;
    public String MarkAsVisti;
    public String NONCE;
    public long TimeStamp;
}
