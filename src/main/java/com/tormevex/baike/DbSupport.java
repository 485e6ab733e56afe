/*
 * Hands out DbContext wrappers around SQLite databases, either the app's own database through
 * DBConnection or a database file opened by path.
 */
package com.tormevex.baike;

import com.tormevex.ebase.history.DbContext;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

public class DbSupport {
    public static final String SYSTEM_DATABASE_NAME = "wenlu.db";
    public static final int SYSTEM_DATABASE_VERSION = 1;

    /**
     * Built when the object is constructed, from the external storage directory; setDbPath
     * replaces it for later getDefaultDB calls.
     */
    private String dbPath = Environment.getExternalStorageDirectory() + DB_PATH;
    public static final String DB_PATH = "/security/db/data.db";

    /**
     * Made with the application instance, so each DbSupport owns one helper.
     */
    private DBConnection dbConnection = new DBConnection(ETApplication.getInstance());

    public DbContext getSystemDbContext() {
        // Goes through the helper, so DBConnection.onCreate builds the tables on first use.
        return new DbContext(dbConnection.getWritableDatabase());
    }

    public DbContext getDefaultDbContext() {
        return new DbContext(getDefaultDB());
    }

    public DbContext getDbContext(String path) {
        return new DbContext(getDB(path));
    }


    public SQLiteDatabase getDefaultDB() {
        return getDB(dbPath);
    }

    /**
     * Opens read-write with no create flag, so the file at path must already exist or
     * SQLiteDatabase throws.
     */
    public SQLiteDatabase getDB(String path) {
        return SQLiteDatabase.openDatabase(path,
                null, SQLiteDatabase.OPEN_READWRITE
        );
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
