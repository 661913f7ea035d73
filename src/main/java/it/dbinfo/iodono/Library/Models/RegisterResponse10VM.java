/*
 * Adds five text fields to those of BaseResponseVM, and no behaviour.
 */
package it.dbinfo.iodono.Library.Models;

public class RegisterResponse10VM extends BaseResponseVM {

    public String Tessera;
    public String Donatore;
    public String Sesso;
    public String Gruppo;
    public String RH;
}
