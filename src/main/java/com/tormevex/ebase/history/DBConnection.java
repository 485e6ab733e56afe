/*
 * Opens the app's private SQLite file wordbook.db at schema version 1 and creates its
 * favorite_word table only when that file is first created. A version change runs no upgrade
 * steps.
 */
package com.tormevex.ebase.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper
{

	public DBConnection(Context ctx)
	{
		super(ctx, "wordbook.db", null, 1);
	}
	/**
	 * 数据库第一次建表使用 
	 */
	@Override
	public void onCreate(SQLiteDatabase db){
		String favoriteWords_SQL ="create table favorite_word(id bigint auto_increment,newsId int,saveTime bigint,word varchar(200),content text,primary key(id));";
		db.execSQL(favoriteWords_SQL);
	}

	/**
	 * 后期数据库升级使用 
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		
	}
	
}
