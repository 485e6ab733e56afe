/*
 * Opens the word-book SQLite database named and versioned by DbSupport, and on first creation
 * builds the favorite_word table with an id key, a news id, a save time, the word and free-text
 * content.
 */
package com.tormevex.rwordbook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper {

    public DBConnection(Context ctx) {
        super(ctx, DbSupport.SYSTEM_DATABASE_NAME, null, DbSupport.SYSTEM_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String favoriteWords_SQL = "create table favorite_word(id bigint auto_increment,"
                + "newsId int,"
                + "saveTime bigint,"
                + "word varchar(200),content text,primary key(id));";
        db.execSQL(favoriteWords_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
