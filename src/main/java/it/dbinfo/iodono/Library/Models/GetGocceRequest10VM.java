/*
 * Request payload adding only an AssID string to IMEI.
 */
package it.dbinfo.iodono.Library.Models;

public class GetGocceRequest10VM extends BaseRequestVM {
    public String AssID;
}
