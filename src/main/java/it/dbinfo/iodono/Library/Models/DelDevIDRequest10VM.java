/*
 * Request payload adding Tessera, AssID, DevID, NONCE and TimeStamp beside IMEI.
 */
package it.dbinfo.iodono.Library.Models;

public class DelDevIDRequest10VM extends BaseRequestVM {
    public String Tessera;
    public String AssID;
    public String DevID;
    public String NONCE;
    public long TimeStamp;
}
