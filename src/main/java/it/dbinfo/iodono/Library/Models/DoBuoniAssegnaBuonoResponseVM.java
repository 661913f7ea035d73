/*
 * Response payload returning a single BuonoVM, null until set.
 */
package it.dbinfo.iodono.Library.Models;

public class DoBuoniAssegnaBuonoResponseVM extends BaseResponseVM {
    public BuonoVM Buono;
}
