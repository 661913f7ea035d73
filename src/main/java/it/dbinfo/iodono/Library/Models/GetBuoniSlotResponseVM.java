/*
 * Response payload returning a BuoniSlotVM array, null when not set.
 */
package it.dbinfo.iodono.Library.Models;

public class GetBuoniSlotResponseVM extends BaseResponseVM {
    public BuoniSlotVM[] LstBuoniSlot;
}
