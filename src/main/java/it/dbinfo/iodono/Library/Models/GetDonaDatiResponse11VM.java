/*
 * Response payload of seven strings and an InvioRivista flag, which defaults to false.
 */
package it.dbinfo.iodono.Library.Models;

public class GetDonaDatiResponse11VM extends BaseResponseVM{
    public String Tessera;
    public String SezID;
    public String Sezione;
    public String StatoID;
    public String Stato;
    public String Mail;
    public String Cell;
    public boolean InvioRivista;
}
