/*
 * Response payload returning a GetPrenotazioneVM array in LstPrenotazioni.
 */
package it.dbinfo.iodono.Library.Models;

public class GetPrenotazioniResponseVM extends BaseResponseVM {
    public GetPrenotazioneVM[] LstPrenotazioni;
}
