/*
 * Opens the SQLite database "contact" at version 1. onCreate builds table user_head, with an
 * autoincrement _id and text columns name and filename, inside one transaction. onUpgrade does
 * nothing, so raising the version keeps the existing schema.
 */
package com.selvatro.locationshow.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class UserHeadDB extends SQLiteOpenHelper {
	
	 private static final int DATABASE_VERSION = 1;
	 
	public UserHeadDB(Context context) {
		super(context, "contact", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		db.execSQL(String.format(
				"create table %s (%s integer primary key autoincrement, %s text,%s text)",
				new Object[] { "user_head", "_id", "name" , "filename" }));
		db.setTransactionSuccessful();
		db.endTransaction();
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
