/*
 * Single-field holder for a CampagnaHash string, null until assigned.
 */
package it.dbinfo.iodono.Library.Models;

public class CampagnaDataVM {
    public String CampagnaHash;
}
