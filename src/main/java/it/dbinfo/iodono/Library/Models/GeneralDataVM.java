/*
 * Holds FCMToken, OldFCMToken and a MustSyncFCMToken flag, starting empty and false.
 */
package it.dbinfo.iodono.Library.Models;

public class GeneralDataVM {
    public String FCMToken = "";
    public String OldFCMToken = "";
    public boolean MustSyncFCMToken = false;
}
