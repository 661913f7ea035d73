package it.dbinfo.iodono.Library.Models;

/**
 * Carries only the inherited status fields, with nothing added.
 */
public class DoPingDevIDResponse10VM extends BaseResponseVM {
    //Nessun ulteriore parametro
}
