/*
 * Gives access to SQLite databases: the app's own wordbook.db through DBConnection, or any file
 * opened by path, wrapped in a new DbContext on each call. The helper is built from
 * ETApplication.getInstance(), so that instance must already exist.
 */
package com.tormevex.ebase.history;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

public class DbSupport {

    public final static String SYSTEM_DATABASE_NAME = "wordbook.db";
    public final static int SYSTEM_DATABASE_VERSION = 1 ;
    public final static String DB_PATH = "/security/db/data.db";
    /**
     * Default file for getDefaultDB, under external storage; setDbPath changes which file later
     * calls open.
     */
    private String dbPath = Environment.getExternalStorageDirectory() + DB_PATH;

    private DBConnection dbConnection;
    public DbSupport() {
        dbConnection = new DBConnection(ETApplication.getInstance());
    }

    public DbContext getSystemDbContext() {
        return new DbContext(dbConnection.getWritableDatabase());
    }

    public DbContext getDefaultDbContext() {
        return new DbContext(this.getDefaultDB());
    }

    public DbContext getDbContext(String path) {
        return new DbContext(this.getDB(path));
    }

    public SQLiteDatabase getDefaultDB() {
        return this.getDB(dbPath);
    }

    /**
     * Opens read-write without a create flag, so the file must already exist or Android throws
     * SQLiteException.
     */
    public SQLiteDatabase getDB(String path) {
        return SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }

}
