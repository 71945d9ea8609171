/*
 * Static helpers that read and write the user_head table as RecordItem objects. init lazily builds
 * one shared UserHeadDB, and each method opens the database, runs its statement and closes it.
 * Columns are mapped by name through getInt and getString. updateRecord matches rows by name and
 * falls back to addRecord, so name serves as an upsert key, while deleteRecord and getRecord use
 * _id.
 */
package com.selvatro.locationshow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvatro.locationshow.entity.RecordItem;

import java.util.ArrayList;

/**
 * 数据库的操作类
 * 
 */
public final class UserHeadHelper {

	/**
	 * Created on the first init call and reused afterwards; contexts passed to later calls are not
	 * used to build it.
	 */
	public static UserHeadDB mDB;

	private static void init(Context context) {
		if (mDB == null) {
			mDB = new UserHeadDB(context);
		}
	}

	/**
	 * Returns false when the insert fails, i.e. insert returns -1. The new row id is written back
	 * into record.
	 */
	public static boolean addRecord(Context context, RecordItem record) {
		init(context);
		SQLiteDatabase db = mDB.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", record.getName());
		values.put("filename", record.getFilename());
		// insert returns the new row id, or -1 on failure; the id is cast to int before being
		// written back into record.
		long row = db.insert("user_head", null, values);
		db.close();
		record.setId((int) row);

		return row != -1;
	}

	public static void deleteRecord(Context context, RecordItem record) {
		init(context);
		SQLiteDatabase db = mDB.getWritableDatabase();
		String whereClause = "_id = ?";
		// The record needs an id from addRecord or a query; if no row has that id, nothing is
		// deleted.
		String[] whereArgs = { record.getId() + "" };
		db.delete("user_head", whereClause, whereArgs);
		db.close();
	}
	
	public static RecordItem getRecord(Context context, int id) {
		init(context);
		SQLiteDatabase db = mDB.getReadableDatabase();
		String selection = "_id = ?";
		String[] selectionArgs = {id + ""};
		
		Cursor cursor = db.query("user_head", null, selection, selectionArgs,
				null, null, "_id desc");
		RecordItem item = null;
		// item stays null when no row has this id.
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
			item = new RecordItem();
			item.setId(getInt(cursor, "_id"));
			item.setName(getString(cursor, "name"));
			item.setFilename(getString(cursor, "filename"));
			cursor.close();
		}
		cursor.close();
		db.close();
		return item;
	}

	public static ArrayList<RecordItem> queryAllRecord(Context context) {
		init(context);
		SQLiteDatabase db = mDB.getReadableDatabase();
		Cursor cursor = db.query("user_head", null, null, null, null, null,
				"_id asc");
		ArrayList<RecordItem> list = null;
		if (cursor != null) {
			list = new ArrayList<RecordItem>();
			RecordItem item = null;
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					item = new RecordItem();
					item.setId(getInt(cursor, "_id"));
					item.setName(getString(cursor, "name"));
					item.setFilename(getString(cursor, "filename"));
					list.add(item);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 根据账户获取一个头像
	 */
	public static RecordItem queryRecord(Context context, String name) {
		init(context);
		SQLiteDatabase db = mDB.getReadableDatabase();
		String selection = "name = ?"; // 查询条件
		String[] selectionArgs = { name };
		Cursor cursor = db
				.query("user_head", null, selection, selectionArgs, null, null,
						null);
		RecordItem item = null;
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
			item = new RecordItem();
			item.setId(getInt(cursor, "_id"));
			item.setName(getString(cursor, "name"));
			item.setFilename(getString(cursor, "filename"));
			cursor.close();
		}
		cursor.close();
		db.close();
		return item;
	}

	public static boolean updateRecord(Context context, RecordItem record) {
		boolean flag = true;
		init(context);
		SQLiteDatabase db = mDB.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", record.getName());
		values.put("filename", record.getFilename());
		String whereClause = "name = ?";
		String[] whereArgs = { record.getName() };
		// Updates every row with this name. If none matched (row 0), the record is inserted and
		// the result of addRecord is returned; for example, a new name gives row 0, then an
		// insert, then true when the insert succeeds.
		int row = db.update("user_head", values, whereClause, whereArgs);
		db.close();
		if (row <= 0) {
			System.out.println("1:" + queryAllRecord(context).size() + "  name:" + record.getFilename());
			flag = addRecord(context, record);
			System.out.println("2:" + queryAllRecord(context).size() + "  name:" + record.getFilename());
		}
		return flag;
	}

	public static void insertExample(Context context) {
		RecordItem example = new RecordItem();
		example.setName("例子");
		example.setFilename("占位置");

		// delete works because addRecord wrote the new id back into example; no row remains, but
		// with AUTOINCREMENT the id used is not handed out again.
		addRecord(context, example); 
		deleteRecord(context, example);
	}

	private static int getInt(Cursor cursor, String columnName) {
		// getColumnIndex returns -1 for a column that is not in the cursor.
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}

	private static String getString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}
}
