/*
 * Request payload adding a UUID string, an int QuestPrenPrg and the QuestPrenRisp and QuestPrenTp
 * strings to Tessera, AssID, NONCE and TimeStamp.
 */
package it.dbinfo.iodono.Library.Models;

public class GetQuestPrenRequest10VM extends BaseRequestVM {
    public String Tessera;
    public String UUID;
    public String AssID;
    public int QuestPrenPrg;
    public String QuestPrenRisp;
    public String QuestPrenTp;
    public String NONCE;
    public long TimeStamp;
}
