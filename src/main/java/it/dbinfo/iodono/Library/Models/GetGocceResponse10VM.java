/*
 * Response payload with nine byte fields initialised to 0 and a Data string initialised empty;
 * each byte holds -128 to 127.
 */
package it.dbinfo.iodono.Library.Models;

public class GetGocceResponse10VM extends BaseResponseVM {
    public String AssID;

    public byte APos = 0;
    public byte ANeg = 0;
    public byte ABPos = 0;
    public byte ABNeg = 0;
    public byte BPos = 0;
    public byte BNeg = 0;
    public byte ZPos = 0;
    public byte ZNeg = 0;
    public byte Plasma = 0;

    public String Data = "";
}
