package com.tormevex.ebase.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL on one open database, with values passed as bind arguments.
 */
public class DbContext {
    private final SQLiteDatabase db;

    public DbContext(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Takes no bind arguments, so values must not be pasted into sql; use the args overload.
     */
    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void executeSQL(String sql) {
        db.execSQL(sql);
    }

    public void executeSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    /**
     * Every row as the text of its columns, in the order the query names them.
     */
    public List<String[]> queryList(String sql, String... args) {
        List<String[]> rows = new ArrayList<String[]>();
        // Each ? in sql is bound, in order, to args; calling with no args passes an empty array.
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // A NULL column gives null, and numbers come back as their text.
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return rows;
    }
}
