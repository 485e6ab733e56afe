/*
 * Hands out DbContext wrappers over two kinds of database: the app-private quanzi.db through
 * DBConnection, and a file opened directly by path, by default DB_PATH on external storage.
 */
package com.tormevex.quanzi;

import com.tormevex.ebase.history.DbContext;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

public class DbSupport {
    public static final String DB_PATH = "/security/db/data.db";
    public static final String SYSTEM_DATABASE_NAME = "quanzi.db";
    public static final int SYSTEM_DATABASE_VERSION = 1;

    private String dbPath = null;

    private DBConnection dbConnection;

    public DbSupport() {
        // The path is computed once here; setDbPath changes which file later getDefaultDB calls
        // open.
        dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + DB_PATH;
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
        // Opens read-write without the create flag, so a missing file makes SQLiteDatabase throw.
        // Each call opens a new handle that the caller owns.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        return db;
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
