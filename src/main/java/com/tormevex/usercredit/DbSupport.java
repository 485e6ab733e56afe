/*
 * Hands out DbContext wrappers over two kinds of SQLite database. One is the system database
 * managed through DBConnection on the application instance. The other is a database file opened
 * directly by path, by default a path under external storage that setDbPath can replace.
 * getDefaultDB and getDbContext both go through getDB.
 */
package com.tormevex.usercredit;

import com.tormevex.ebase.history.DbContext;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

public class DbSupport {

    public static final String SYSTEM_DATABASE_NAME = "tata.db";
    public static final int SYSTEM_DATABASE_VERSION = 1;
    public static final String DB_PATH = "/security/db/data.db";

    /**
     * Computed once per instance as the external storage root plus DB_PATH.
     */
    private String dbPath = Environment.getExternalStorageDirectory() + DB_PATH;
    private DBConnection dbConnection;

    public DbSupport() {
        // Building the helper does not open the database; the first getWritableDatabase call does,
        // running onCreate if the file is new.
        dbConnection = new DBConnection(ETApplication.getInstance());
    }

    public DbContext getSystemDbContext() {
        DbContext dbContext = new DbContext(dbConnection.getWritableDatabase());
        return dbContext;
    }

    public DbContext getDefaultDbContext() {
        DbContext dbContext = new DbContext(getDefaultDB());
        return dbContext;
    }

    public DbContext getDbContext(String dbPath) {
        DbContext dbContext = new DbContext(getDB(dbPath));
        return dbContext;
    }

    public SQLiteDatabase getDefaultDB() {
        return getDB(dbPath);
    }

    public SQLiteDatabase getDB(String path) {
        // Without the CREATE_IF_NECESSARY flag, the file at path must already exist or
        // openDatabase throws.
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
