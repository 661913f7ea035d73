/*
 * Bundles six response objects into one value, so a single result can carry all of them together;
 * any of them may be null.
 */
package it.dbinfo.iodono.Library.Models;

public class MainActivityTaskVM{
    public CheckVerResponse10VM versionRes;
    public SfondoResponse10VM sfondoRes;
    public GetGocceResponse10VM gocceRes;
    public GetBuoniResponseVM buoniRes;
    public GetBuoniSlotResponseVM buoniSlotRes;
    public GetPrivacyTextResponseVM privacyRes;
}
