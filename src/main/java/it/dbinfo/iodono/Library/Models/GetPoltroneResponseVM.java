/*
 * Response payload returning GetPoltronaVM entries, three string arrays, a BlockingError string
 * and an int NumPoltrone.
 */
package it.dbinfo.iodono.Library.Models;

public class GetPoltroneResponseVM extends BaseResponseVM {
    public GetPoltronaVM[] LstPoltrone;

    public String BlockingError;
    public String[] LstWarnings;
    public String[] LstGrpOre;
    public String[] LstGrpDate;

    public int NumPoltrone;
}
