/*
 * Opens the app-private SQLite database "quanzi.db" at version 1 and creates its single table
 * quanzi_msg the first time. onUpgrade is empty, so raising the version changes no schema.
 */
package com.tormevex.quanzi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper{

    public DBConnection(Context ctx) {
        super(ctx, "quanzi.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //消息表
        String acticle_sql="create table quanzi_msg(" +
                "id integer," +
                "targetId varchar(50),"+
                "updateTime bigint," +
                "fromId varchar(50) ," +
                "title varchar(200)," +
                "type varchar(50)," +
                "content text," +
                "channel varchar(40)," +
                "primary key(id)" +
                ");";
        // id is the integer primary key; the other columns have no constraints.
        db.execSQL(acticle_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
