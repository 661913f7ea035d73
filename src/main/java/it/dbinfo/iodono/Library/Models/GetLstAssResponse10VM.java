/*
 * Response payload returning an array of AssVM in LstAss.
 */
package it.dbinfo.iodono.Library.Models;

public class GetLstAssResponse10VM extends BaseResponseVM {
    public AssVM[] LstAss;
}
