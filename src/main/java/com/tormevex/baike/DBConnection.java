/*
 * Opens the app's SQLite database under the name and version set in DbSupport, and creates its two
 * article tables the first time the database is made.
 */
package com.tormevex.baike;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnection extends SQLiteOpenHelper {

	public DBConnection(Context ctx) {
		
		super(ctx, DbSupport.SYSTEM_DATABASE_NAME, null, DbSupport.SYSTEM_DATABASE_VERSION);
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables share one column layout with id as the integer primary key; favorites and
		// channel articles are kept apart only by table.
		String favorite_acticle_sql = "create table favorite_baike_acticle(id integer,acticleId bigint,time bigint ,title varchar(200),channel varchar(50),content text,primary key(id));";
		db.execSQL(favorite_acticle_sql);
		
		String acticle_sql = "create table baike_acticle(id integer,acticleId bigint,time bigint ,title varchar(200),channel varchar(50),content text,primary key(id));";
		db.execSQL(acticle_sql);
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
