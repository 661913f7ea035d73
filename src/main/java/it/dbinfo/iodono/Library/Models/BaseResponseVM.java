/*
 * Superclass of the response payloads, carrying an int status code and two status strings.
 */
package it.dbinfo.iodono.Library.Models;

public class BaseResponseVM {
    public int StatusCode;
    public String Status;
    public String StatusMessage;
}
