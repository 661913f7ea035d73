/*
 * Request payload with Tessera, AssID, NONCE and TimeStamp beside IMEI.
 */
package it.dbinfo.iodono.Library.Models;

public class DonazioniRequest11VM extends BaseRequestVM {
    public String Tessera;
    public String AssID;
    public String NONCE;
    public long TimeStamp;
}
