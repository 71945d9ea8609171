/*
 * Loads a jpg by base name from the download folder or the face folder. It returns null instead of
 * failing when the name is null or the file is missing.
 */
package com.selvatro.locationshow.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 读取下载目录（炫图、大头贴）和头像目录中的图片，name不含".jpg"。
 */
public class ImageManager {

	public static Bitmap getHeadImageBitmap(String name) {
		return getBitmap(MyConstants.DOWNLOAD_PATH, name);
	}

	public static Bitmap getHeadImageBitmap_Face(String name) {
		return getBitmap(MyConstants.DOWNLOAD_FACE_PATH, name);
	}

	// 名字为空或文件不存在时返回null
	private static Bitmap getBitmap(String folder, String name) {
		if (name == null) {
			return null;
		}
		String path = MyUtils.getFilePath(folder) + name + ".jpg";
		if (!new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
