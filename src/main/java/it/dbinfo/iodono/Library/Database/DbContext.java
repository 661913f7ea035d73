/*
 * SQLite helper for the app's local database, which holds one table, Notifiche. onCreate builds
 * the table the first time the file is opened. onUpgrade drops the table and builds it again, so
 * raising the version deletes every stored row.
 */
package it.dbinfo.iodono.Library.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database locale dell'app: contiene la tabella Notifiche usata da NotificheBLL.
 */
public class DbContext extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "iodono.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * it is higher.
     */
    private static final int DATABASE_VERSION = 1;

    public DbContext(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is filled by SQLite with AUTOINCREMENT, so inserts leave it out.
        db.execSQL("CREATE TABLE Notifiche ("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AssID TEXT, "
                + "AnaID INTEGER, "
                + "NumTes TEXT, "
                + "NotifOgg TEXT, "
                + "NotifTesto TEXT, "
                + "NotifTipo TEXT, "
                + "NotifLink TEXT, "
                + "NotifDtIns INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Notifiche");
        onCreate(db);
    }
}
