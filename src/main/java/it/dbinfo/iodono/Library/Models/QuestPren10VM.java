/*
 * Plain holder with public fields; QuestPrenPrg is a primitive int, so an unset value reads as
 * zero.
 */
package it.dbinfo.iodono.Library.Models;

public class QuestPren10VM {

    public String UUID;
    public int QuestPrenPrg;
    public String QuestPrenDomanda;
    public String QuestPrenTp;
    public String QuestPrenRispBlk;
    public String QuestPrenTpRisp;
    public String QuestPrenBlkMsg;

}
