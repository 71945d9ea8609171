/*
 * Opens the app's private preferences file named by SP_NAME. getInstance returns a new wrapper on
 * every call, and changes go through an Editor from getEditor.
 */
package com.selvatro.locationshow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 程序所有设置所在的一个偏好文件。系统本身按文件名缓存SharedPreferences，所以每次取得的都是同一份数据。
 */
public class MySharedPreferences {
	private static final String SP_NAME = "location_show";
	private SharedPreferences sp;

	private MySharedPreferences(Context con) {
		sp = con.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static MySharedPreferences getInstance(Context con) {
		return new MySharedPreferences(con);
	}

	public SharedPreferences getSp() {
		return sp;
	}

	/**
	 * 每次一个新的Editor，写完要commit。
	 */
	public Editor getEditor() {
		return sp.edit();
	}
}
