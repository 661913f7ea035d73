/*
 * Plain holder of one item: an int Id plus five text fields.
 */
package it.dbinfo.iodono.Library.Models;

public class News10VM {

    public int Id;
    public String Data;
    public String Titolo;
    public String Abstract;
    public String Link;
    public String LinkImmagine;

}
