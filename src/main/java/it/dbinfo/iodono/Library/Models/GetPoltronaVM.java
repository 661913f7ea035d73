/*
 * Data holder for one entry of GetPoltroneResponseVM.LstPoltrone; its Integer fields are boxed and
 * may be null, unlike IsPoltronaRegionale, which defaults to false.
 */
package it.dbinfo.iodono.Library.Models;

public class GetPoltronaVM {
    public String Data;
    public String Ora;

    public Integer PostiLiberi;
    public Integer PostiTotali;

    public String CentrTrasfID;
    public String CentrTrasfDesc;
    public String CentrTrasfStrut;

    public String PuntiPrelievoID;
    public String PuntiPrelievoDesc;

    public String TpDona;
    public Integer SlotID;

    public String AssID;

    public String Descrizione;
    public boolean IsPoltronaRegionale;
}
