/*
 * Request payload with the same four fields as DonazioniRequest11VM.
 */
package it.dbinfo.iodono.Library.Models;

public class GetPrenotazioniRequestVM extends BaseRequestVM {
    public String Tessera;
    public String AssID;
    public String NONCE;
    public long TimeStamp;
}
