/*
 * Keeps phone numbers in the "contact" table, each with a call flag of 0 or 1. doAdd inserts a
 * number once with flag 0, upDate sets it to 1, doCheck reads one row back as a Contact and reset
 * sets every flagged row back to 0. Each writing method clears the shared ContentValues before
 * use.
 */
package com.telnevio.lost.guajimessage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnevio.lost.guajimessage.entity.Contact;

public class ContactModel {
    private Context context;
    private DbOpenHelper helper;
    private String table = "contact";
    private String num = "num";
    private String call = "call";
    /**
     * Reused by every write; clearing it first keeps columns from an earlier call out of the next
     * one.
     */
    private ContentValues values = new ContentValues();

    public ContactModel(Context context) {
        this.context = context;
        helper = new DbOpenHelper(context);
    }

    /**
     * Inserts only when no row matches, so adding the same number twice leaves a single row.
     */
    public void doAdd(String num1) {
        SQLiteDatabase writableDatabase = helper.getInstance().getWritableDatabase();
        // The number is used as a LIKE pattern, so a number without wildcard characters matches
        // rows holding the same text.
        Cursor cursor = writableDatabase.query(table, new String[]{"_id", num, call}, "num like ?", new String[]{num1}, null, null, null);
        if (!cursor.moveToFirst()) {
            values.clear();
            values.put(num, num1);
            values.put(call, 0);
            writableDatabase.insert(table, null, values);
        }
        cursor.close();
    }

    /**
     * Returns null when no row matches; otherwise returns the number, id and flag of the first
     * matching row.
     */
    public Contact doCheck(String num1) {
        Contact contact = null;
        SQLiteDatabase readableDatabase = helper.getInstance().getReadableDatabase();
        Cursor cursor = readableDatabase.query(table, new String[]{"_id", num, call}, "num like ?", new String[]{num1}, null, null, null);
        if (cursor.moveToNext()) {
          int _id =cursor.getInt(cursor.getColumnIndex("_id"));
            String numm =cursor.getString(cursor.getColumnIndex(num));
            int callone =cursor.getInt(cursor.getColumnIndex(call));
            contact = new Contact(numm,_id,callone);
        }
        cursor.close();
        return contact;
    }


    /**
     * Sets call to 1 on every row matching the number; if none matches, no row is created.
     */
    public void upDate(String num1){
        SQLiteDatabase writableDatabase = helper.getInstance().getWritableDatabase();
        values.clear();
        values.put(call,1);
        writableDatabase.update(table,values,"num like ?",new String[]{num1});
    }

    public void reset(){
        SQLiteDatabase writableDatabase = helper.getInstance().getWritableDatabase();
       values.clear();
        values.put(call,0);
        // SQLite compares the integer column as text under LIKE, so rows whose flag is 1 match
        // "1".
        writableDatabase.update(table,values,"call like ?",new String[]{"1"});
    }
}
