/*
 * Response payload returning a PuntoPrelievoVM array in LstPuntiPrelievo.
 */
package it.dbinfo.iodono.Library.Models;

public class GetPuntiPrelievoResponseVM extends BaseResponseVM {
    public PuntoPrelievoVM[] LstPuntiPrelievo;
}
