/*
 * Request payload adding an int IDCodPrenReg, NONCE and TimeStamp to Tessera and AssID.
 */
package it.dbinfo.iodono.Library.Models;

public class DelPrenotazioneRequestVM extends BaseRequestVM {
    public String Tessera;
    public String AssID;
    public int IDCodPrenReg;
    public String NONCE;
    public long TimeStamp;
}
