/*
 * Three-string data holder; BuonoVM embeds it as TpBuono.
 */
package it.dbinfo.iodono.Library.Models;

public class BuoniTpBuonoVM {
    public String BuTpBuonoID;
    public String BuTpBuonoDesc;
    public String BuTpBuonoNoteUtilizzo;
}
