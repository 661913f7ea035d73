/*
 * Pairs a raw byte array, Data, with a SfondoHash string on BaseResponseVM.
 */
package it.dbinfo.iodono.Library.Models;

public class SfondoResponse10VM extends BaseResponseVM {
    public byte[] Data;
    public String SfondoHash;
}
