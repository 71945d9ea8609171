/*
 * Helpers for the activities: toasts, the top bar, paths on external storage, picture loading,
 * color conversion and hiding the keyboard. getSDCardPath gives the storage root, getFilePath adds
 * a fragment and creates the directories, and getLocImageNames lists the .jpg files in the
 * download folder. getCurPicUsing combines MySpData.getPicName with that folder and falls back to
 * the bundled picture. setColor turns a color into six uppercase hex characters, hexToColor parses
 * such text back, and compare checks whether text has exactly six hex digits.
 */
package com.selvatro.locationshow.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatro.locationshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyUtils {
	public static void showMsg(Context con, String msg) {
		Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The activity's layout must contain a top_bar_title TextView and a top_bar_left Button;
	 * otherwise findViewById returns null and the calls below throw. Tapping the left button
	 * finishes the activity.
	 */
	public static void setTopView(final Activity context, String title) {
		TextView top_bar_title = (TextView) context.findViewById(R.id.top_bar_title);
		Button top_bar_left = (Button) context
				.findViewById(R.id.top_bar_left);
		top_bar_title.setText(title);
		top_bar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				context.finish();
			}
		});
	}

	/**
	 * Returns null when external storage is not mounted; otherwise it returns the storage root
	 * followed by ROOT_PATH.
	 */
	private static String getSDCardPath() {
		String rootPath = null;
		// 判断SDCard是否存在
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// 得到SDCard的目录
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

			if (path != null) {
				rootPath = path + MyConstants.ROOT_PATH;
			}
		}
		return rootPath;
	}

	/**
	 * check if sdcard is ready to be used
	 *
	 * @param fileName
	 * @return if success return filePath，else return null
	 */
	public static String getFilePath(String fileName) {
		String rootPath = getSDCardPath();
		if (rootPath != null) {
			String path = rootPath + fileName;
			File file = new File(path);
			// mkdirs creates every missing directory along the path, so callers pass directory
			// fragments such as DOWNLOAD_PATH. The returned path keeps its trailing separator.
			if (!file.exists()) {
				file.mkdirs();
			}
			return path;
		} else {
			return null;
		}
	}

	// 下载文件夹本地图片名数组
	public static List<String> getLocImageNames() {
		List<String> names = new ArrayList<String>();
		String path = getFilePath(MyConstants.DOWNLOAD_PATH);
		if (path != null) {
			File folder = new File(path);
			if (!folder.exists()) {
				folder.mkdirs();
			}

			File[] files = folder.listFiles();
			// null when the folder could not be made or read: then there are no pictures.
			if (files == null) {
				return names;
			}
			for (File file : files) {
				// The extension is cut at the last dot, so sky.JPG is listed as sky.
				if (isJpg(file.getName())) {
					names.add(file.getName().substring(0,
							file.getName().lastIndexOf(".")));
				}
			}
			return names;
		} else {
			return names;
		}
	}

	// 判断是否是jpg
	private static boolean isJpg(String name) {
		// Compares the text from the last dot onward, ignoring case: a.b.jpg passes, and a name
		// with no dot fails because lastIndexOf returns -1.
		int index = name.lastIndexOf(".");
		return index >= 0
				&& name.substring(index, name.length()).equalsIgnoreCase(
						".jpg");
	}

	// 从本地文件中取得当前使用的图片bitmap
	public static Bitmap getCurPicUsing(Context con) {
		Bitmap tempPic;
		// Names are saved without an extension, so .jpg is appended below.
		if (MySpData.getPicName(con).equals(MyConstants.DEFAULT_PIC_NAME)) {
			tempPic = BitmapFactory.decodeStream(con.getClass()
					.getResourceAsStream(MyConstants.DEFAULT_PIC_PATH));
		} else {

			final String filePath = MyUtils.getFilePath(MyConstants.DOWNLOAD_PATH);
			String oPath = filePath
					+ MySpData.getPicName(con) + ".jpg";
			File oFile = new File(oPath);
			if (oFile.exists()) {
				tempPic = BitmapFactory.decodeFile(oPath);
			} else {
				tempPic = BitmapFactory.decodeStream(con.getClass()
						.getResourceAsStream(MyConstants.DEFAULT_PIC_PATH));
			}
		}

		// decodeFile returns null for a file it cannot decode, so the bundled picture is loaded as
		// a final fallback; the result is still null if that resource cannot be opened.
		if (tempPic == null) {
			tempPic = BitmapFactory.decodeStream(con.getClass()
					.getResourceAsStream(MyConstants.DEFAULT_PIC_PATH));
		}
		return tempPic;
	}



	/**
	 * 返回一个十进制表示的整数(Color类中的整数)的颜色的16进制的表示。
	 */
	public static String setColor(int color) {
		// Only the low 24 bits are used, so alpha is dropped: 0xFF12AB05 gives r 0x12, g 0xAB and
		// b 0x05, and the method returns "12AB05".
		int r = (color & 0xff0000) >> 16;
		int g = (color & 0x00ff00) >> 8;
		int b = (color & 0x0000ff);

		return "" + changenum(Integer.toHexString(r), 1, true)
				+ changenum(Integer.toHexString(g), 1, true)
				+ changenum(Integer.toHexString(b), 1, true);
	}

	static final String[][] digits = { { "a", "A" }, { "b", "B" },
			{ "c", "C" }, { "d", "D" }, { "e", "E" }, { "f", "F" } };

	/**
	 * 当其中参数flag表示0时，将参数转为小写，1将参数转为大写。
	 */
	public static String changenum(String sql, int flag, boolean addZero) {
		// Only the letters a to f are swapped, and other characters pass through unchanged.
		// addZero pads shorter text to two characters, so "5" becomes "05" and "" becomes "0".
		int i = 0;
		if (flag == 0) {
			for (i = 0; i < digits.length; i++) {
				sql = sql.replace(digits[i][1], digits[i][0]);
			}
		} else {
			for (i = 0; i < digits.length; i++) {
				sql = sql.replace(digits[i][0], digits[i][1]);
			}
		}
		if (sql.length() < 2 && addZero) {
			return "0" + sql;
		}
		return sql;
	}

	/**
	 * Expects at least six hex characters with no # in front. Shorter text throws
	 * StringIndexOutOfBoundsException, and a pair that is not hex throws NumberFormatException.
	 * For example, "12AB05" parses to 18, 171 and 5 and gives an opaque color.
	 */
	public static int hexToColor(String RGBcolor) {
		String color1 = RGBcolor.substring(0, 2);
		String color2 = RGBcolor.substring(2, 4);
		String color3 = RGBcolor.substring(4, 6);
		int first = Integer.parseInt(color1, 16);
		int second = Integer.parseInt(color2, 16);
		int third = Integer.parseInt(color3, 16);
		return Color.rgb(first, second, third);

	}

	/***************************************************************************
	 * 功能: 判断是否颜色的值 参数: str---判断的字符串 返回: true---是 false---否
	 ***************************************************************************/
	final static String[] number = { "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "a", "b", "c", "d", "e", "f" };

	public static boolean compare(String str) {
		// 判断是否颜色的值：恰好含有6个十六进制字符
		boolean compare = false;
		int count = 0;
		// Each character is lowercased and counted if it is a hex digit. Other characters are not
		// counted and do not reject the string, so "12ab05x" passes and "12ab0" fails.
		char[] inRed = str.toCharArray();
		for (int l = 0; l < str.length(); l++) {
			String red = changenum(new StringBuilder().append(inRed[l])
					.toString(), 0, false);
			for (int k = 0; k < MyUtils.number.length; k++) {
				if (red.equals(MyUtils.number[k])) {
					count++;
				}
			}
		}
		if (count == 6) {
			compare = true;
		}
		return compare;

	}

	// 隐藏软键盘
	public static void closeKeyboard(Context context, EditText et) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the EditText, so that view must be attached to a window.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
}
