/*
 * Reads and writes app settings in the preferences object from
 * MySharedPreferences.getInstance(con). Each setter takes an Editor, puts one value and calls
 * commit, which writes synchronously on the calling thread. Each getter reads its value with a
 * fixed fallback. One group of methods builds the key by joining a caller's prefix to a
 * MyConstants key, so the same setting can be stored separately for each prefix. The integer
 * settings in that group fall back to getDefault, which is chosen by the bare key without the
 * prefix.
 */
package com.selvatro.locationshow.utils;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.view.Gravity;

import com.selvatro.locationshow.R;

public class MySpData {
	public static final String DEFAULTDATASTR = "DefaultDataStr";
	private static final String CURRENTBGID = "CurrentBgId";
	private static final String autoUpdateType = "AutoUpdateType";
	private static final String autoUpdateDBType = "AutoUpdateDBType";

	private static final String ISCENTER = "IsCenter";


	/**
	 * Stored under Is_first_run; getIsFirstRun keeps returning true until false is saved here.
	 */
	public static void setIsFirstRun(Context con, boolean isFirstRun) {
		Editor sp = MySharedPreferences.getInstance(con).getEditor();
		sp.putBoolean("Is_first_run", isFirstRun);
		sp.commit();
	}
	public static boolean getIsFirstRun(Context con) {
		return MySharedPreferences.getInstance(con).getSp().getBoolean("Is_first_run", true);
	}

	public static void setCallStyle(Context con, int type) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putInt("Call_style", type);
		e.commit();
	}
	public static int getCallStyle(Context con) {
		// The default is MyConstants.type_never, whose value is 2.
		return MySharedPreferences.getInstance(con).getSp().getInt("Call_style", MyConstants.type_never);
	}

	public static void setIpcallNum(Context con, int ipNum) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putInt("Ipcall_num", ipNum);
		e.commit();
	}
	public static int getIpcallNum(Context con) {
		return MySharedPreferences.getInstance(con).getSp().getInt("Ipcall_num", 1);
	}

	public static void setSelfIp(Context con, String ip) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putString("Self_ip", ip);
		e.commit();
	}
	public static String getSelfIp(Context con) {
		// Returns the empty string when no value was ever saved.
		return MySharedPreferences.getInstance(con).getSp().getString("Self_ip", "");
	}

	public static void setPicName(Context con, String picName) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putString("Pic_name", picName);
		e.commit();
	}
	public static String getPicName(Context con) {
		// The default DEFAULT_PIC_NAME makes MyUtils.getCurPicUsing load the bundled picture
		// instead of a downloaded file.
		return MySharedPreferences.getInstance(con).getSp().getString("Pic_name", MyConstants.DEFAULT_PIC_NAME);
	}

	public static void setCurHintBox(Context con, int curHint) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putInt("Cur_hint_box", curHint);
		e.commit();
	}
	public static int getCurHintBox(Context con) {
		return MySharedPreferences.getInstance(con).getSp().getInt("Cur_hint_box", 1);
	}

	/**
	 * The four display switches and the shake switch below all read as true until they are saved.
	 */
	public static void setIsShowIn(Context con, boolean isShow) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putBoolean("Is_show_in", isShow);
		e.commit();
	}
	public static boolean getIsShowIn(Context con) {
		return MySharedPreferences.getInstance(con).getSp().getBoolean("Is_show_in", true);
	}

	public static void setIsShowOut(Context con, boolean isShow) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putBoolean("Is_show_out", isShow);
		e.commit();
	}
	public static boolean getIsShowOut(Context con) {
		return MySharedPreferences.getInstance(con).getSp().getBoolean("Is_show_out", true);
	}

	public static void setIsShowPic(Context con, boolean isShow) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putBoolean("Is_show_pic", isShow);
		e.commit();
	}
	public static boolean getIsShowPic(Context con) {
		return MySharedPreferences.getInstance(con).getSp().getBoolean("Is_show_pic", true);
	}

	public static void setIsShowBigPh(Context con, boolean isShow) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putBoolean("Is_show_big_ph", isShow);
		e.commit();
	}
	public static boolean getIsShowBigPh(Context con) {
		return MySharedPreferences.getInstance(con).getSp().getBoolean("Is_show_big_ph", true);
	}

	public static void setIsShake(Context con, boolean isShake) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putBoolean("Is_shake", isShake);
		e.commit();
	}
	public static boolean getIsShake(Context con) {
		return MySharedPreferences.getInstance(con).getSp().getBoolean("Is_shake", true);
	}

	public static void saveCurrentBgId(Context context, int currentBgId) {
		Editor temp = MySharedPreferences.getInstance(context).getEditor();
		temp.putInt(CURRENTBGID, currentBgId);
		temp.commit();
	}
	public static int getCurrentBgId(Context context) {
		// When nothing is saved, the default is the drawable resource id bg_location100.
		return MySharedPreferences.getInstance(context).getSp().getInt(CURRENTBGID, R.drawable.bg_location100);
	}


	//显示箱子的数值     preStr为前缀
	public static int getCurrentData(Context con, String key,String preStr) {
		// The key is preStr followed by key, so prefix p with key top reads ptop. The fallback
		// depends only on key, so top falls back to 50 whatever the prefix is.
		int def = getDefault(con, key);
		return MySharedPreferences.getInstance(con).getSp().getInt(  preStr + key, def);
	}
	/**
	 * The value can only be read back by getCurrentData with the same preStr and key.
	 */
	public static void saveCurrentData(Context con, String key, String preStr,int value) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putInt(preStr + key, value);
		e.commit();
	}
	// 是否加粗或斜体
	public static boolean  getTextTheme(Context con, String key,String preStr){
		return MySharedPreferences.getInstance(con).getSp().getBoolean(preStr + key, false);
	}
	public static void saveTextTheme(Context con, String key, String preStr,boolean specName) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putBoolean(preStr + key, specName);
		e.commit();
	}

	//图片。
	public static String   getImageown(Context con, String key,String preStr){
		// Returns the empty string when no image name has been saved under this prefix.
		return MySharedPreferences.getInstance(con).getSp().getString(preStr + key, "");
	}
	public static void saveImageown(Context con, String key, String preStr,String specName) {
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putString(preStr + key, specName);
		e.commit();
	}

//	显示中心
	public static void saveIsCenter(Context con,boolean isCenter,String preStr){
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		// The key is preStr followed by IsCenter; getIsCenter reads it as true until it is saved.
		e.putBoolean(preStr+ISCENTER, isCenter);
		e.commit();
	}
	public static boolean getIsCenter(Context con,String preStr){
		return MySharedPreferences.getInstance(con).getSp().getBoolean(preStr+ISCENTER, true);
	}

	/**
	 * Chooses the default by exact key match: left gives -1, top 50, both text sizes 20, padding
	 * 12 horizontal and 6 vertical, alpha 255, both text colors the white color resource, and both
	 * gravities Gravity.CENTER. data_size and any other key give 0. The context is needed only for
	 * the color lookups.
	 */
	private static int getDefault(Context ctx, String key) {
		int ret = 0;
		if (key.equals(MyConstants.left)) {
			ret = -1;
		} else if (key.equals(MyConstants.top)) {
			ret = 50;
		} else if (key.equals(MyConstants.textSize)){
			ret  = 20;
		}else if (key.equals(MyConstants.textSize2)){
			ret  = 20;
		} else if (key.equals(MyConstants.framePaddingH)) {
			ret = 12;
		} else if (key.equals(MyConstants.framePaddingV)) {
			ret = 6;
		} else if (key.equals(MyConstants.data_size)) {
			ret = 0;
		} else if (key.equals(MyConstants.ALPHA)) {
			ret = 255;
		} else if (key.equals(MyConstants.TEXTCOLOR)) {
			ret = ctx.getResources().getColor(R.color.white);
		} else if (key.equals(MyConstants.TEXTCOLOR2)) {
			ret = ctx.getResources().getColor(R.color.white);
		} else if (key.equals(MyConstants.TEXTGRAVITY)) {
			ret = Gravity.CENTER;
		} else if (key.equals(MyConstants.IMAGEGRAVITY)) {
			ret = Gravity.CENTER;
		}

		return ret;
	}





	/**
	 * Uses the same defaults as getCurrentData but without a prefix, so getDBData(con, top) and
	 * getCurrentData(con, top, "") read the same entry.
	 */
	public static int  getDBData(Context con,String key){
		int def = getDefault(con, key);
		return MySharedPreferences.getInstance(con).getSp().getInt(key, def);
	}
	public static void  saveDBData(Context con,String key,int data){
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putInt(key, data);
		e.commit();
	}

	/**
	 * Returns "-1" when no URL has been saved, so callers can compare the result with
	 * DEFAULTUPDATEURL.
	 */
	public static String DEFAULTUPDATEURL =  "-1";
	public static String UPDATEURL = "UpdateUrl";
	public static String getUpdateUrl(Context context) {
		return MySharedPreferences.getInstance(context).getSp().getString(
				UPDATEURL, DEFAULTUPDATEURL);
	}
	public static void saveUpdateUrl(Context context, String updateUrl) {
		Editor edit = MySharedPreferences.getInstance(context).getEditor();
		edit.putString(UPDATEURL, updateUrl);
		edit.commit();
	}


	public static void saveMyData(Context con,String key ,String dataStr){
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putString(key, dataStr);
		e.commit();
	}
	public static String getMyData(Context con,String key){
		// When nothing is stored, it returns the text of DEFAULTDATASTR ("DefaultDataStr"), so
		// callers detect an unset key by comparing with that constant.
		return MySharedPreferences.getInstance(con).getSp().getString(key, DEFAULTDATASTR);
	}


	// 保存是否自动检测更新数据库
	public static void saveAutoUpdateDBType(Context con,int value){
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putInt(autoUpdateDBType, value);
		e.commit();
	}
	// 获取是否自动检测更新数据库
	public static int getAutoUpdateDBType(Context con){
		return MySharedPreferences.getInstance(con).getSp().getInt(autoUpdateDBType, MyConstants.type_wifi);
	}
	// 保存是否自动检测更新软件
	public static void saveAutoUpdateType(Context con,int value){
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putInt(autoUpdateType, value);
		e.commit();
	}
	//获取	是否自动检测更新软件
	public static int getAutoUpdateType(Context con){
		// The default 0 is the same number as MyConstants.type_wifi.
		return MySharedPreferences.getInstance(con).getSp().getInt(autoUpdateType, 0);
	}


	/**
	 * eName is used directly as the key, so it shares one key space with every other setting in
	 * this store.
	 */
	public static void saveIsOpened(Context con,String eName,boolean isOpened ){
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putBoolean(eName, isOpened);
		e.commit();
	}
	// 除 call_ip 外默认开启
	public static boolean getIsOpened(Context con,String eName ){
		// The call_ip match is exact and case-sensitive, and a saved value always overrides this
		// fallback.
		boolean b = true;
		if (eName.equals("call_ip")) {
			b = false;
		}
		return MySharedPreferences.getInstance(con).getSp().getBoolean(eName, b);
	}

	/**
	 * isFirstIn is a different key from Is_first_run, so the two first-run flags are stored and
	 * read independently.
	 */
	private static final String ISFIRSTIN = "isFirstIn";
	public static void saveIsFirstIn(Context con,boolean isFirstIn){
		Editor e = MySharedPreferences.getInstance(con).getEditor();
		e.putBoolean(ISFIRSTIN, isFirstIn);
		e.commit();
	}
	public static boolean getIsFirstIn(Context con){
		return MySharedPreferences.getInstance(con).getSp().getBoolean(ISFIRSTIN, true);
	}
}
