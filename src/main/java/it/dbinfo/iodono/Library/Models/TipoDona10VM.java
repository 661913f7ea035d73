/*
 * Plain holder of three text fields: TipoDonaID, TipoDona and MinDataPren.
 */
package it.dbinfo.iodono.Library.Models;

public class TipoDona10VM {

    public String TipoDonaID;
    public String TipoDona;
    public String MinDataPren;

}
