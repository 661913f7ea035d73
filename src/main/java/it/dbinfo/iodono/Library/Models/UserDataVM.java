/*
 * Holds one user's profile values and a remember flag as public fields; apart from initial
 * defaults it has no behaviour.
 */
package it.dbinfo.iodono.Library.Models;

public class UserDataVM {

    public String Tessera; //Codice tessera dell'utente
    public String RagSoc;
    public String Sesso;
    public String Gruppo;
    public String RH;
    public String Pwd; //Password dell'utente
    public boolean Ricordami;
    public Integer AcceptedPrivacyPolicyID;

    /**
     * Sets every text field to an empty string, Ricordami to false and AcceptedPrivacyPolicyID to
     * null, so only that ID needs a null check.
     */
    public UserDataVM(){
        this.Tessera = "";
        this.RagSoc = "";
        this.Sesso = "";
        this.Gruppo = "";
        this.RH = "";
        this.Pwd = "";
        this.Ricordami = false;
        this.AcceptedPrivacyPolicyID = null;
    }

}
