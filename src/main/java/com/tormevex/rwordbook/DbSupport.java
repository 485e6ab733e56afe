/*
 * Hands out database access from two sources: the helper-managed word-book database through
 * DBConnection, and a database file opened directly by path, by default under external storage.
 * Each DbContext getter wraps the opened SQLiteDatabase in a new DbContext.
 */
package com.tormevex.rwordbook;

import com.tormevex.ebase.history.DbContext;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

public class DbSupport {
    public static final String SYSTEM_DATABASE_NAME = "wordbook.db";
    public static final int SYSTEM_DATABASE_VERSION = 1;
    public static final String DB_PATH = "/security/db/data.db";
    private DBConnection dbConnection;
    /**
     * Computed per instance at construction; setDbPath changes which file getDefaultDB and
     * getDefaultDbContext open afterwards.
     */
    private String dbPath = Environment.getExternalStorageDirectory() + DB_PATH;

    public DbSupport() {
        dbConnection = new DBConnection(ETApplication.getInstance());
    }

    public DbContext getSystemDbContext() {
        return new DbContext(dbConnection.getWritableDatabase());
    }

    public DbContext getDefaultDbContext() {
        return new DbContext(getDefaultDB());
    }

    public DbContext getDbContext(String dbPath) {
        return new DbContext(getDB(dbPath));
    }

    public SQLiteDatabase getDefaultDB() {
        return getDB(dbPath);
    }

    public SQLiteDatabase getDB(String dbPath) {
        // Opens an existing file read-write without creating it; SQLiteDatabase throws if the file
        // is missing or cannot be opened.
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
