/*
 * Hands out database handles: the app database through DBConnection, and any other SQLite file
 * opened read-write by path, with a default file under external storage. Each getter wraps a
 * handle fetched at call time in a new DbContext.
 */
package com.tormevex.readfollow;

import com.tormevex.ebase.history.DbContext;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tormevex.base.ETApplication;

public class DbSupport {
	public static final String DB_PATH = "/security/db/data.db";
	public static final String SYSTEM_DATABASE_NAME = "wenlu.db";
	public static final int SYSTEM_DATABASE_VERSION = 1;
	private String dbPath = Environment.getExternalStorageDirectory()
			+ DB_PATH;
    private DBConnection dbConnection = null;

	public DbSupport() {
		// Built with the application context, so the helper is not tied to any one screen.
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

	/**
	 * Opens read-write without the create flag, so Android throws SQLiteException when no file
	 * exists at that path.
	 */
	public SQLiteDatabase getDB(String dbPath) {
		return SQLiteDatabase
				.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	public String getDbPath() {
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}
}
