/*
 * SQLite open helper for the database named and versioned in DbSupport. On first creation it
 * builds the footprint table, and version changes run no migration.
 */
package com.tormevex.usercredit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper {
    public DBConnection(Context ctx) {
        // A null cursor factory means the default cursor is used.
        super(ctx, DbSupport.SYSTEM_DATABASE_NAME, null, DbSupport.SYSTEM_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // fid is the primary key; each row holds a type, text content, a time value and a title.
        String sql = "create table footprint(fid bigint auto_increment,type int,content text, " +
                "time bigint,title varchar(500),primary key(fid));";
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
