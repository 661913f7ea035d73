/*
 * Data holder filled entirely by its constructor; the AssID argument is stored in the field ID,
 * and every field stays public and mutable.
 */
package it.dbinfo.iodono.Library.Models;

public class AssociazioneVM {
    public String ID;
    public String RagSoc;
    public String WS;
    public String PortaleWS;
    public boolean IsDemo;

    public AssociazioneVM(String AssID, String RagSoc, String WS, String PortaleWS, boolean IsDemo) {
        this.ID = AssID;
        this.RagSoc = RagSoc;
        this.WS = WS;
        this.PortaleWS = PortaleWS;
        this.IsDemo = IsDemo;
    }

}
