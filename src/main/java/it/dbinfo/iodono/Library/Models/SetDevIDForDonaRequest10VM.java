/*
 * Holds OldDevID and NewDevID side by side with AssID, NONCE, TimeStamp and Tessera.
 */
package it.dbinfo.iodono.Library.Models;

public class SetDevIDForDonaRequest10VM extends BaseRequestVM {

    public String OldDevID;
    public String NewDevID;
    public String AssID;
    public String NONCE;
    public long TimeStamp;
    public String Tessera;
}
