/*
 * Response payload holding a Donazione10VM array plus an int QtaDonazioniExtra.
 */
package it.dbinfo.iodono.Library.Models;

public class DonazioniResponse11VM extends BaseResponseVM{
    public Donazione10VM[] LstDonazioni;
    public int QtaDonazioniExtra;
}
