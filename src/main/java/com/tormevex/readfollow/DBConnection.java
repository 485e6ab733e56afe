package com.tormevex.readfollow;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database named and versioned by DbSupport; the baike tables below are built only
 * when that database file does not exist yet, the follow-read table on open.
 */
public class DBConnection extends SQLiteOpenHelper {
	
	public DBConnection(Context ctx) {
		super(ctx, DbSupport.SYSTEM_DATABASE_NAME, null, DbSupport.SYSTEM_DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String favorite_acticle_sql = "create table favorite_baike_acticle(id integer,acticleId bigint,time bigint ,title varchar(200),channel varchar(50),content text,primary key(id));";
		db.execSQL(favorite_acticle_sql);
		
		String acticle_sql = "create table baike_acticle(id integer,acticleId bigint,time bigint ,title varchar(200),channel varchar(50),content text,primary key(id));";
	    db.execSQL(acticle_sql);
	   
	}

	/**
	 * The follow-read table, made on every open when missing: wenlu.db is also opened by baike's
	 * DBConnection, whose onCreate makes only the baike tables.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		db.execSQL("create table if not exists follow_read(id integer primary key autoincrement,time bigint,title varchar(200),content text,digest varchar(50),openId varchar(100));");
	}

	/**
	 * Empty, so raising SYSTEM_DATABASE_VERSION keeps the existing tables and adds no new ones.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
