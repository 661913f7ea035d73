/*
 * Wraps an array of News10VM items; the array itself is null until set.
 */
package it.dbinfo.iodono.Library.Models;

public class NewsResponse10VM extends BaseResponseVM {
    public News10VM[] LstNews;
}
