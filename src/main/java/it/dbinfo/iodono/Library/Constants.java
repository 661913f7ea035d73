package it.dbinfo.iodono.Library;

/**
 * Classe per contenere i valori costanti
 */

public final class Constants {

}
