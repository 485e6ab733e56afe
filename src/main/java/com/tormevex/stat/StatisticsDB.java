/*
 * Keeps JSON stat records in a SQLite table used as a queue. push appends a record with an
 * autoincrement id. An uploader takes maxId, reads up to that id with queryBeforeId, then deletes
 * the same range with deleteBeforeId, so records pushed in between survive.
 */
package com.tormevex.stat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The queue of stat records waiting for upload, oldest first.
 */
class StatisticsDB {
    private final SQLiteDatabase db;

    StatisticsDB(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS stats (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
    }

    int count() {
        return (int) DatabaseUtils.queryNumEntries(db, "stats");
    }

    long maxId() {
        // IFNULL gives 0 for an empty table, and since ids start at 1, reading or deleting up to 0
        // touches no row.
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id), 0) FROM stats", null);
    }

    /**
     * The records up to and including id; column 0 holds each record's JSON.
     */
    Cursor queryBeforeId(long id) {
        return db.query("stats", new String[]{"json"}, "_id <= ?", new String[]{String.valueOf(id)}, null, null, "_id");
    }

    void deleteBeforeId(long id) {
        db.delete("stats", "_id <= ?", new String[]{String.valueOf(id)});
    }

    void deleteAll() {
        db.delete("stats", null, null);
    }

    long push(String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        return db.insert("stats", null, values);
    }
}
