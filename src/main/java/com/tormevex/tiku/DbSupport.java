/*
 * Hands out DbContext wrappers over SQLite databases: the app's own helper-managed database, a
 * default file under external storage, or any given path.
 */
package com.tormevex.tiku;

import com.tormevex.ebase.history.DbContext;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

public class DbSupport {
	private DBConnection dbConnection;
	public static final String SYSTEM_DATABASE_NAME = "wordbook.db";
	public static final int SYSTEM_DATABASE_VERSION = 1;

	public static final String DB_PATH = "/security/db/data.db";
	/**
	 * Resolved once per instance; setDbPath affects only later getDefaultDB calls.
	 */
	private String dbPath = Environment.getExternalStorageDirectory()+ DB_PATH ;

	public DbSupport() {
		this.dbConnection = new DBConnection(ETApplication.getInstance());
	}

	public DbContext getSystemDbContext() {
		// getWritableDatabase creates or opens wordbook.db through DBConnection, running its
		// onCreate on first use.
		return new DbContext(this.dbConnection.getWritableDatabase());
	}
	
    public DbContext getDefaultDbContext() {
        return new DbContext(this.getDefaultDB());
    }

    public DbContext getDbContext(String path) {
        return new DbContext(this.getDB(path));
    }

    /**
     * Opens an existing file at dbPath. OPEN_READWRITE opens it without creating it.
     */
    public SQLiteDatabase getDefaultDB(){
        return this.getDB(dbPath);
    }
    public SQLiteDatabase getDB(String path){
         // Each call opens a new connection. openDatabase throws SQLiteException if the file
         // cannot be opened.
         return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE );
    }

	public String getDbPath() {
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}
}
