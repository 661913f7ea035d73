/*
 * Request payload whose fields match DelDevIDRequest10VM field for field.
 */
package it.dbinfo.iodono.Library.Models;

public class DoPingDevIDRequest10VM extends BaseRequestVM {
    public String Tessera;
    public String AssID;
    public String DevID;
    public String NONCE;
    public long TimeStamp;
}
