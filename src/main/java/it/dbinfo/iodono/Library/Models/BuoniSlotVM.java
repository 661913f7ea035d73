/*
 * Data holder combining int and string keys with a BuoniDittaConvVM array, which stays null until
 * assigned.
 */
package it.dbinfo.iodono.Library.Models;

public class BuoniSlotVM {
    public int BuSlotID;
    public String BuSlotDtIns;
    public int AnaID;
    public String AssID;

    public String BuTpBuonoID;
    public String BuTpBuonoDesc;

    public BuoniDittaConvVM[] LstDitte;
}
