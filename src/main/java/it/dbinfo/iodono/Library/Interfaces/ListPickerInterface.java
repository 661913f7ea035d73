/*
 * Single-method callback that is handed a ListPickerItemVM.
 */
package it.dbinfo.iodono.Library.Interfaces;

import it.dbinfo.iodono.Library.Models.ListPickerItemVM;

public interface ListPickerInterface {
    void OnPickedItem(ListPickerItemVM item);
}
