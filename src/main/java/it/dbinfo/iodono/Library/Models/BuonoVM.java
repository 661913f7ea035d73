/*
 * Data holder carrying the BuDittaConvID and BuTpBuonoID keys plus the matching Ditta and TpBuono
 * objects, which are null until set.
 */
package it.dbinfo.iodono.Library.Models;

public class BuonoVM {
    public int BuID;
    public String BuCodice;
    public String BuDtRilascio;
    public int BuDittaConvID;
    public String BuTpBuonoID;
    public String IsNuovo;
    public String AssID;

    public BuoniDittaConvVM Ditta;
    public BuoniTpBuonoVM TpBuono;
}
