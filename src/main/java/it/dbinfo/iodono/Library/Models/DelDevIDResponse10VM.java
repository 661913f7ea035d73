package it.dbinfo.iodono.Library.Models;

/**
 * No fields beyond the inherited status ones.
 */
public class DelDevIDResponse10VM extends BaseResponseVM {
    //Nessun ulteriore parametro
}
