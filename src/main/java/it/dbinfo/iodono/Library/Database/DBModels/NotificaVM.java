/*
 * Row model for the Notifiche table used by NotificheBLL; ID starts at -1 until an insert assigns
 * it.
 */
package it.dbinfo.iodono.Library.Database.DBModels;

import java.util.Date;

public class NotificaVM {
    public Long ID;
    public String AssID;
    public Long AnaID;
    public String NumTes;
    public String NotifOgg;
    public String NotifTesto;
    public String NotifTipo;
    public String NotifLink;
    public Date NotifDtIns;

    public NotificaVM() { this.ID = Long.valueOf(-1); }
}
