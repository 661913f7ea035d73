/*
 * Data-only request object adding seven public fields to the IMEI inherited from BaseRequestVM.
 */
package it.dbinfo.iodono.Library.Models;

public class AcceptPrivacyRequestVM extends BaseRequestVM {
    public String Tessera;
    public String AssID;
    public int ModPrivacyAppID;
    public String DevID;
    public String Accepted;
    public String NONCE;
    public long TimeStamp;
}
