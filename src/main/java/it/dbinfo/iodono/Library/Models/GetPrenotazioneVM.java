/*
 * Data holder for one GetPrenotazioniResponseVM entry; IDCodPrenReg is a boxed Integer that may be
 * null, and IsPrenotazioneRegionale defaults to false.
 */
package it.dbinfo.iodono.Library.Models;

public class GetPrenotazioneVM {
    public Integer IDCodPrenReg;

    public String Data;
    public String Ora;

    public String CentrTrasfID;
    public String CentrTrasfDesc;
    public String CentrTrasfStrut;

    public String PuntiPrelievoID;
    public String PuntiPrelievoDesc;

    public String TpDonaID;
    public String TpDona;

    public String AssID;

    public String Descrizione;
    public boolean IsPrenotazioneRegionale;
}
