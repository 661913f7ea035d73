/*
 * Adds a single primitive long TimeStamp, zero until set, to BaseResponseVM.
 */
package it.dbinfo.iodono.Library.Models;

public class TimeStampResponseVM extends BaseResponseVM{
    public long TimeStamp;
}
