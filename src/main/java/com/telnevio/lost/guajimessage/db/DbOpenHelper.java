/*
 * Opens the "contact" SQLite database at version 1 and, on first open, creates the contact table
 * with an auto-increment id, a required number text and a required integer call flag. getInstance
 * builds a second helper for the same database on its first call and caches it in this object.
 */
package com.telnevio.lost.guajimessage.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper   extends SQLiteOpenHelper{
    private Context context;
    private DbOpenHelper instance;
    public DbOpenHelper(Context context){
        super(context,"contact",null,1);
        this.context = context;
    }

    private DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets this statement run again without error when the table is already
        // there.
        db.execSQL("create table if not exists contact (_id integer primary key autoincrement,num text not null,call integer not null) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * Builds the helper on the first call and returns that same one on later calls to this object.
     */
    public DbOpenHelper getInstance(){
        if(instance == null){
            instance = new DbOpenHelper(context);
        }
        return instance;
    }

}
