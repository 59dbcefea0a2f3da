/*
 * Wraps elDatabaseHelper so callers get an open SQLiteDatabase, or null when SQLite cannot open
 * it; the exception is swallowed, so each caller has to check for null before use.
 */
package com.talvenix.englishlock.elClasses.elDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class elDatabase {
    private elDatabaseHelper dbHelper;
    private Context context;
    private final String LOG_TAG = "elDatabase";

    public elDatabase(Context cx){
        context = cx;
        dbHelper = new elDatabaseHelper(cx);
    }

    public SQLiteDatabase getWritableDB(){
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
            Log.d(LOG_TAG, "DB opened: w+r");
        } catch (SQLiteException ex){
            db = null;
        }
        return db;
    }

    /**
     * SQLiteOpenHelper may return the same writable connection here; it falls back to read-only
     * when the file cannot be opened for writing.
     */
    public SQLiteDatabase getReadableDB(){
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
            Log.d(LOG_TAG, "DB opened: r");
        } catch (SQLiteException ex){
            db = null;
        }
        return db;
    }

}
