/*
 * Shared constants used across the app: key names for the display box settings that MySpData
 * stores, integer codes for update and reminder choices, and path fragments that MyUtils joins
 * into storage paths.
 */
package com.selvatro.locationshow.utils;

import android.os.Environment;

import java.io.File;

public class MyConstants {
	public static final String top = "top";
	public static final String left = "left";
	public static final String DB_EX = ".txt";
	public static final String PACKAGE_EX = ".apk";

	/**
	 * Keys for the box's integer settings; MySpData.getDefault maps each one to its default, and
	 * getCurrentData puts a caller's prefix in front of it.
	 */
	public static final String data_size = "data_size";
	public static final String framePaddingH = "framePaddingH";
	public static final String framePaddingV = "framePaddingV";
	public static final String ALPHA = "Alpha";
	public static final String TEXTCOLOR = "TextColor";
	public static final String TEXTCOLOR2 = "TextColor2";
	public static final String textSize = "textSize";
	public static final String textSize2 = "textSize2";
	public static final String TEXTGRAVITY = "textgravity";
	public static final String IMAGEGRAVITY = "imagegravity";

	public static final String DEFAULT_PIC_NAME = "default_pic";
	/**
	 * Classpath resource path, opened with Class.getResourceAsStream in MyUtils.getCurPicUsing; it
	 * evaluates to /res/drawable-hdpi/default_pic.jpg.
	 */
	public static final String DEFAULT_PIC_PATH = "/res/drawable-hdpi/" + DEFAULT_PIC_NAME
			+ ".jpg";

	/**
	 * type_wifi (0) is the default returned by MySpData.getAutoUpdateDBType.
	 */
	public static final int type_wifi = 0;
	public static final int type_wifi_data = 1;

	public static final int type_goto = 1;
	public static final int type_opened = 2;
	public static final int type_never = 2;

	public static final int type_every_week = 0;// 每周
	public static final int type_every_day = 1;//每天
	public static final int type_every_no = 2;// 不再提醒


	public static final String call_list = "call_list";

	public static  String separator = File.separator;//分隔符
	/**
	 * Each fragment starts with the separator so that fragments can be appended directly:
	 * getFilePath adds ROOT_PATH to the storage root and then DOWNLOAD_PATH, giving
	 * <root>/IncallsLocation/download/ where the separator is "/".
	 */
	public static final String ROOT_PATH = separator
			+ "IncallsLocation";
	public static final String DOWNLOAD_PATH = separator+"download"+separator;
	public static final String DOWNLOAD_FACE_PATH = separator+"download" + separator+"face"+separator;

	public static final String DB_PATH = separator+"DB"+separator;
	/**
	 * Unlike the other paths, this one is absolute, uses fixed "/" separators and is built once
	 * when the class loads, from the external storage directory at that moment.
	 */
	public static final String PACKAGE_PATH = Environment.getExternalStorageDirectory() + "/IncallsLocation/package/";

	public static final String is_show_center = "isShowCenter";
	/**
	 * Boolean style keys read through MySpData.getTextTheme, where an unset flag reads as false.
	 */
	public static final String ISBOLD = "isbold";
	public static final String ISITALICS = "isitalics";
	public static final String ISSMOOTH = "issmooth";
	public static final String IMAGEFILENAME = "imagefilename";
	public static final String IMAGECHECK = "imagecheck";

	public static final String ISBOLD2 = "isbold2";
	public static final String ISITALICS2 = "isitalics2";
	public static final String ISSMOOTH2 = "issmooth2";

	public static final String CURRENT_VER = "20120502";

	public static final int MARGIN_LEFT = 20;
	public static final int MARGIN_RIGHT = 20;
	public static final int MARGIN_TOP = 10;
	public static final int MARGIN_BOTTOM = 18;
}
