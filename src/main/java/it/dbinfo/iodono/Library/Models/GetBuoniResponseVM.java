/*
 * Response payload returning an array of BuonoVM in LstBuoni.
 */
package it.dbinfo.iodono.Library.Models;

public class GetBuoniResponseVM extends BaseResponseVM {
    public BuonoVM[] LstBuoni;
}
