/*
 * Plain holder of six text fields and one boolean flag; unlike PoltronaVM and PrenotazioneVM it is
 * not Parcelable.
 */
package it.dbinfo.iodono.Library.Models;

public class PuntoPrelievoVM {

    public String CentrTrasfID;
    public String CentrTrasfDesc;
    public String CentrTrasfStrut;
    public String PuntiPrelievoID;
    public String PuntiPrelievoDesc;
    public String Descrizione;
    public boolean IsPuntoPrelievoRegionale;

}
