/*
 * Carries the fields of one request; TimeStamp is a primitive long that defaults to zero, while
 * SlotID is an Integer that stays null if unset.
 */
package it.dbinfo.iodono.Library.Models;

public class PrenotazioneRequestVM extends BaseRequestVM {
    public long TimeStamp;
    public String Tessera;
    public String TpDonaID;
    public String Data;
    public String Ora;
    public String CentrTrasfID;
    public String PuntiPrelievoID;
    public Integer SlotID;
    public String UUID;
    public String AssID;
    public String NONCE;
}
