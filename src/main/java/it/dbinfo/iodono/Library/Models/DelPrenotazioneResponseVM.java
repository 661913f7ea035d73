package it.dbinfo.iodono.Library.Models;

/**
 * Only the inherited status fields are returned.
 */
public class DelPrenotazioneResponseVM extends BaseResponseVM {
    //Nessun ulteriore parametro
}
