/*
 * Response payload with a QuestPren10VM, an IsPrenBlocked flag and a PrenBlockedMessage string.
 */
package it.dbinfo.iodono.Library.Models;

public class GetQuestPrenResponse10VM extends BaseResponseVM {
    public QuestPren10VM Questionario;
    public boolean IsPrenBlocked;
    public String PrenBlockedMessage;
}
