/*
 * Adds AssID and an int NumNews, zero unless set, to BaseRequestVM.
 */
package it.dbinfo.iodono.Library.Models;

public class NewsRequest10VM extends BaseRequestVM {
    public String AssID;
    public int NumNews;
}
