/*
 * Pair of id and desc strings handed to ListPickerInterface.OnPickedItem.
 */
package it.dbinfo.iodono.Library.Models;

public class ListPickerItemVM {
    public String id;
    public String desc;

    public ListPickerItemVM() {
    }
}
