package it.dbinfo.iodono.Library.Models;

/**
 * Adds nothing and carries only the inherited status fields.
 */
public class AcceptPrivacyResponseVM extends BaseResponseVM {
    //Nessun ulteriore parametro
}
