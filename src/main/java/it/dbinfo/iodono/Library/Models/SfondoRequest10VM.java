/*
 * Adds AssID, SfondoHash and Tessera to the fields of BaseRequestVM.
 */
package it.dbinfo.iodono.Library.Models;

public class SfondoRequest10VM extends BaseRequestVM {
    public String AssID;
    public String SfondoHash;
    public String Tessera;
}
