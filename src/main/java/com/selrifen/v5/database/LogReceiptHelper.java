/*
 * Keeps LogReceipt objects in one SQLite table until code removes them by id. createLogReceipt
 * inserts a row and writes the new row id back into the object. getLogReceipt finds a row by its
 * Play signature and rebuilds the object, id included. deleteItem then removes that row by the
 * same id. The table is created in onCreate at schema version 1.
 */
package com.selrifen.v5.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The receipts of purchases the server has not logged yet, one row each.
 */
public class LogReceiptHelper extends SQLiteOpenHelper {

    public LogReceiptHelper(Context context) {
        // The database is at version 1 and onUpgrade is empty, so a higher version number would
        // leave the existing table exactly as it is.
        super(context, "gmo_log_receipt.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never hands out a row id again after its row is deleted, so
        // an id read earlier cannot later point at a different receipt.
        db.execSQL("CREATE TABLE log_receipt (id INTEGER PRIMARY KEY AUTOINCREMENT, receipt TEXT, state TEXT,"
                + " target TEXT, signature TEXT, timestamp TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createLogReceipt(LogReceipt logReceipt) {
        ContentValues values = new ContentValues();
        values.put("receipt", logReceipt.receipt);
        values.put("state", logReceipt.state);
        values.put("target", logReceipt.target);
        values.put("signature", logReceipt.signature);
        values.put("timestamp", logReceipt.timestamp);
        // insert returns the new row id, or -1 if the insert fails, and the id then becomes -1.
        // The long is narrowed to int to fit LogReceipt.id.
        logReceipt.id = (int) getWritableDatabase().insert("log_receipt", null, values);
    }

    /** The first row with this signature, or null. */
    public LogReceipt getLogReceipt(String signature) {
        // Ordering by id with limit "1" returns the oldest row when several rows share the same
        // signature.
        try (Cursor c = getReadableDatabase().query("log_receipt", null, "signature = ?", new String[]{signature},
                null, null, "id", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            LogReceipt logReceipt = new LogReceipt(c.getString(c.getColumnIndexOrThrow("receipt")),
                    c.getString(c.getColumnIndexOrThrow("state")), c.getString(c.getColumnIndexOrThrow("target")),
                    c.getString(c.getColumnIndexOrThrow("signature")), c.getString(c.getColumnIndexOrThrow("timestamp")));
            // The constructor does not take an id, so it is set here so that deleteItem can later
            // remove this exact row.
            logReceipt.id = c.getInt(c.getColumnIndexOrThrow("id"));
            return logReceipt;
        }
    }

    public void deleteItem(int id) {
        // An id that matches no row deletes nothing and does not fail.
        getWritableDatabase().delete("log_receipt", "id = ?", new String[]{String.valueOf(id)});
    }
}
