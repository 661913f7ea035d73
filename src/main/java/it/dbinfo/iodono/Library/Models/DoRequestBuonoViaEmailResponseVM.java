/*
 * Response payload adding one Mail string to the base status fields.
 */
package it.dbinfo.iodono.Library.Models;

public class DoRequestBuonoViaEmailResponseVM extends BaseResponseVM {
    public String Mail;
}
