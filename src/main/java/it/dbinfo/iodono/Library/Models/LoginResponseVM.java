/*
 * Adds five text fields and a nullable Integer, ModPrivacyAppID, to what BaseResponseVM defines.
 */
package it.dbinfo.iodono.Library.Models;

public class LoginResponseVM extends BaseResponseVM {

    public String Tessera;
    public String Donatore;
    public String Sesso;
    public String Gruppo;
    public String RH;
    public String ModPrivacyAppDt;
    public Integer ModPrivacyAppID;

}
