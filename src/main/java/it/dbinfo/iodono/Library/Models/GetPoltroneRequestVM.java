/*
 * Request payload of nine public strings and a long TimeStamp on top of the inherited IMEI.
 */
package it.dbinfo.iodono.Library.Models;

public class GetPoltroneRequestVM extends BaseRequestVM {
    public String Tessera;
    public String AssID;
    public String CentrTrasfID;
    public String PuntiPrelievoID;
    public String TpDona;
    public String Data;
    public String Ora;
    public String FiltroOra;
    public String NONCE;
    public long TimeStamp;
}
