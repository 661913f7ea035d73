/*
 * Superclass of the request payloads, giving each an IMEI string field.
 */
package it.dbinfo.iodono.Library.Models;

public class BaseRequestVM {
    public String IMEI;
}
