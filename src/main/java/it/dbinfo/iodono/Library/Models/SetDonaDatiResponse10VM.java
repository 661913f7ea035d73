/*
 * Adds no fields of its own; only what BaseResponseVM defines.
 */
package it.dbinfo.iodono.Library.Models;

public class SetDonaDatiResponse10VM extends BaseResponseVM {
}
