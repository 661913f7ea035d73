package it.dbinfo.iodono.Library.Models;

/**
 * Sends only the inherited IMEI and nothing else.
 */
public class GetLstAssRequest10VM extends BaseRequestVM {
    //Nesun parametro aggiuntivo
}
