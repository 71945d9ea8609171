/*
 * Maps an image to its local file path: the download folder, the image name, then ".jpg".
 * ImageService saves to this path.
 */
package com.selvatro.locationshow.download;

import com.selvatro.locationshow.entity.PicMarket;
import com.selvatro.locationshow.utils.MyConstants;
import com.selvatro.locationshow.utils.MyUtils;

/**
 * 炫图在本地的存放位置：下载文件夹下 图片名.jpg（本地图片页列出的就是这个文件夹）
 */
public class WallpaperImageManager {

	public static String getImageFilePath(PicMarket image) {
		return MyUtils.getFilePath(MyConstants.DOWNLOAD_PATH) + image.getName() + ".jpg";
	}
}
