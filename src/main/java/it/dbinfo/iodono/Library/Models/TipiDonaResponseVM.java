/*
 * Holds a TipoDona10VM array, one Donazione10VM and a string array; each is null until set.
 */
package it.dbinfo.iodono.Library.Models;

public class TipiDonaResponseVM extends BaseResponseVM {

    public TipoDona10VM[] LstTpDona;
    public Donazione10VM LastDona;
    public String[] WarningMessages;

}
