/*
 * Stores and retrieves NotificaVM objects in the SQLite table Notifiche: insert, fetch by ID, list
 * filtered by AssID and NumTes newest first, and delete one or all rows. Each public method gets
 * its own database from the DbContext and closes it in finally, so no handle outlives a call. Rows
 * become objects only through getNotificaFromCursor, which reads columns by name. Insert and
 * delete errors are printed and swallowed; query errors reach the caller after cleanup.
 */
package it.dbinfo.iodono.Library.Database.BLL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.dbinfo.iodono.Library.Database.DBModels.NotificaVM;
import it.dbinfo.iodono.Library.Database.DbContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class NotificheBLL {
    //region Private variables
    private static final String TABLE_NAME = "Notifiche";


    private DbContext dbContext;
    //endregion


    //region Constructors
    public NotificheBLL(DbContext dbContext) {
        this.dbContext = dbContext;
    }
    //endregion


    //region DEL methods
    public void delNotifica(NotificaVM n) {
        SQLiteDatabase db = this.dbContext.getWritableDatabase();

        try{
            // The delete runs in a transaction: setTransactionSuccessful is reached only if delete
            // does not throw, so endTransaction commits in that case and rolls back otherwise.
            db.beginTransaction();
            // An unsaved NotificaVM still has the constructor's ID of -1, which matches no row
            // unless one was stored with that ID.
            db.delete(TABLE_NAME, "ID = ?",new String[]{ String.valueOf(n.ID) });
            db.setTransactionSuccessful();
        }
        catch(Exception ex) { ex.printStackTrace(); }
        finally {
            db.endTransaction();
            db.close();
        }
    }


    public void delAllNotifiche() {
        SQLiteDatabase db = this.dbContext.getWritableDatabase();

        try{
            // A null where clause removes every row; unlike delNotifica there is no explicit
            // transaction here.
            db.delete(TABLE_NAME, null,null);
        }
        catch(Exception ex) { ex.printStackTrace(); }
        finally { db.close(); }
    }

    //endregion


    //region GET methods
    private NotificaVM getNotificaFromCursor(Cursor cursor) {
        // Starts from a new NotificaVM, so a null cursor yields the placeholder with ID -1; the
        // caller must already have moved the cursor onto a row.
        NotificaVM retNotifica = new NotificaVM();

        if(cursor != null) {
            retNotifica.ID = cursor.getLong(cursor.getColumnIndex("ID"));
            retNotifica.AssID = cursor.getString(cursor.getColumnIndex("AssID"));
            retNotifica.AnaID = cursor.getLong(cursor.getColumnIndex("AnaID"));
            retNotifica.NumTes = cursor.getString(cursor.getColumnIndex("NumTes"));
            retNotifica.NotifOgg = cursor.getString(cursor.getColumnIndex("NotifOgg"));
            retNotifica.NotifTesto = cursor.getString(cursor.getColumnIndex("NotifTesto"));
            retNotifica.NotifTipo = cursor.getString(cursor.getColumnIndex("NotifTipo"));
            retNotifica.NotifLink = cursor.getString(cursor.getColumnIndex("NotifLink"));
            // The date is kept as milliseconds since the epoch, as addNotifica writes it with
            // getTime(); e.g. 86400000 becomes one day after 1970-01-01 UTC.
            retNotifica.NotifDtIns = new Date(cursor.getLong(cursor.getColumnIndex("NotifDtIns")));
        }

        return retNotifica;
    }

    /**
     * Returns a NotificaVM with ID -1 rather than null when no row has the given ID, so a miss
     * shows up as that ID.
     */
    public NotificaVM getNotifica(long id) {
        SQLiteDatabase db = this.dbContext.getReadableDatabase();
        Cursor cursor = null;
        NotificaVM retNotifica = new NotificaVM();

        try{
            cursor = db.query(TABLE_NAME,
                                null,
                                    "ID = ?",
                                    new String[]{ String.valueOf(id) },
                                    null, null, null, null);

            if(cursor != null && cursor.moveToFirst()) { retNotifica = getNotificaFromCursor(cursor); }
        }
        finally {
            if(cursor != null) { cursor.close(); }
            if(db != null){ db.close(); }
        }

        return retNotifica;
    }


    /**
     * Each non-null filter appends "column = ?" and adds its value to LstParams in the same order,
     * so placeholders and arguments line up. E.g. AssID "A1" with NumTes null gives "AssID = ?"
     * and ["A1"]; both set gives "AssID = ? AND NumTes = ?"; both null passes null clause and
     * args, listing every row.
     */
    public List<NotificaVM> getAllNotifiche(String AssID, String NumTes) {
        List<NotificaVM> lstRetNotifiche = new LinkedList<NotificaVM>();

        SQLiteDatabase db = this.dbContext.getWritableDatabase();
        Cursor cursor = null;

        List<String> LstParams = new ArrayList<String>();
        String WhereClause = "";
        String OrderBy = "NotifDtIns DESC";
        // Empty before the first condition and " AND " afterwards, so the clause never begins with
        // AND.
        String strSeparator = "";

        if (AssID != null) {
            WhereClause += strSeparator + "AssID = ?";
            LstParams.add(AssID);
            strSeparator = " AND ";
        }

        if (NumTes != null) {
            WhereClause += strSeparator + "NumTes = ?";
            LstParams.add(NumTes);
            strSeparator = " AND ";
        }

        String[] whereArgs = LstParams.size() > 0 ? LstParams.toArray(new String[LstParams.size()]) : null;
        // An empty clause becomes null so the query has no WHERE part.
        if(WhereClause.isEmpty()) { WhereClause = null; }

        try{
            cursor = db.query(TABLE_NAME,
                                null,
                                    WhereClause,
                                    whereArgs,
                                    null, null, OrderBy, null);

            // Returning here still runs the finally block, so the database is closed.
            if (cursor == null) { return lstRetNotifiche; }
            if (cursor.moveToFirst()) {
                do { lstRetNotifiche.add(getNotificaFromCursor(cursor)); }
                while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) { cursor.close(); }
            if (db != null) { db.close(); }
        }

        return lstRetNotifiche;
    }


    /**
     * Copies every field except ID into ContentValues, leaving the key to the database; NotifDtIns
     * must be non-null or getTime() throws before any database is opened.
     */
    public long addNotifica(NotificaVM notifica) {
        ContentValues values = new ContentValues();
        values.put("AssID", notifica.AssID);
        values.put("AnaID", notifica.AnaID);
        values.put("NumTes", notifica.NumTes);
        values.put("NotifOgg", notifica.NotifOgg);
        values.put("NotifTesto", notifica.NotifTesto);
        values.put("NotifTipo", notifica.NotifTipo);
        values.put("NotifLink", notifica.NotifLink);
        values.put("NotifDtIns", notifica.NotifDtIns.getTime());


        //Open connection to write data
        SQLiteDatabase db = this.dbContext.getWritableDatabase();

        // rc stays 0 when insertOrThrow throws, so 0 is returned on failure and notifica.ID is
        // left unchanged.
        long rc = 0;
        try{
            rc = db.insertOrThrow(TABLE_NAME, null, values);
            // Writing the new row ID back lets the same object later be passed to delNotifica.
            notifica.ID = rc;
        }
        catch(Exception ex) { ex.printStackTrace(); }
        finally {  db.close(); }

        return rc;
    }
    //endregion
}
