/*
 * Data holder of four strings and one int QtaDona; DonazioniResponse11VM lists it.
 */
package it.dbinfo.iodono.Library.Models;

public class Donazione10VM {
    public String DtDona;
    public String TpDonaID;
    public String TpDona;
    public int QtaDona;
    public String CentroTrasf;
}
