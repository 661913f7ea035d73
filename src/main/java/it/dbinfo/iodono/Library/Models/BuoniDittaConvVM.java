/*
 * Flat data holder with one int key and twelve public string fields; with no initialisers, the
 * strings start null and the key 0.
 */
package it.dbinfo.iodono.Library.Models;

public class BuoniDittaConvVM {
    public int BuDittaConvID;
    public String BuDittaConvRagSoc;
    public String BuDittaConvIndi;
    public String BuDittaConvCap;
    public String BuDittaConvLoca;
    public String BuDittaConvProv;
    public String BuDittaConvStatoISO;
    public String BuDittaConvTel1;
    public String BuDittaConvTel2;
    public String BuDittaConvCel;
    public String BuDittaConvMail;
    public String AssID;
    public String BuDittaTpBuonoUrl;
}
