/*
 * Request holder with Tessera, AssID, NONCE and a primitive long TimeStamp.
 */
package it.dbinfo.iodono.Library.Models;

public class TipiDonaRequestVM extends BaseRequestVM{

    public long TimeStamp;
    public String Tessera;
    public String AssID;
    public String NONCE;

}
