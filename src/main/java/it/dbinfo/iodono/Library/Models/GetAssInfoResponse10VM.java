/*
 * Response payload returning an AssInfo string together with an AssID string.
 */
package it.dbinfo.iodono.Library.Models;

public class GetAssInfoResponse10VM extends BaseResponseVM {
    public String AssInfo;
    public String AssID;
}
