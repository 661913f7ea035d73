/*
 * Request payload adding only an AssID string to the inherited IMEI.
 */
package it.dbinfo.iodono.Library.Models;

public class GetAssInfoRequest10VM extends BaseRequestVM {
    public String AssID;
}
