/*
 * Response payload with an int ModPrivacyAppID, named like AcceptPrivacyRequestVM's field, and
 * PrivacyHtmlText, which starts empty.
 */
package it.dbinfo.iodono.Library.Models;

public class GetPrivacyTextResponseVM extends BaseResponseVM {
    public int ModPrivacyAppID;
    public String PrivacyHtmlText = "";
}
