/*
 * Lists named status values, from NoError first to DecodingError last.
 */
package it.dbinfo.iodono.Library.Models;

/**
 * Constants are declared in a fixed order, so inserting or removing one in the middle shifts the
 * ordinal of every constant after it.
 */
public enum StatusCode {
    NoError,
    GenericError,
    UnknownCommandError,
    RequestError,
    AuthError,
    AssNonValida,
    TesseraNonRegistrata,
    AnaNonTrovata,
    SocioNonTrovato,
    UtenteNonAttivo,
    UtenteGiaRegistrato,
    NoDonazioniPerData,
    CodFiscErrato,
    OpzioneInvioNonRiconosciuta,
    CodFiscMancante,
    PasswordErrata,
    PasswordNonSicura,
    ErrorePrenotazione,
    TipoInvioNonDisponibile,
    ErroreRecuperoSlotBuoni,
    ErroreAssegnazioneBuono,
    ErroreRecuperoTestoPrivacy,
    ErroreAccettazionePrivacy,
    RegError,
    RegErrorNF,
    DecodingError

}
