/*
 * Fetches a single image over HTTP and decodes it into a bitmap, returning null when the request
 * fails or decoding throws. It also declares the callback through which CacheImageManager hands
 * over loaded images.
 */
package com.selvatro.locationshow.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 线上图片的获取
 */
public class ImageOnlineManager {

	/** 图片取到后的回调 */
	public interface ImageDownloaderCallback {
		/**
		 * itemId receives the position given to CacheImageManager.loadImage.
		 */
		void imageLoaded(View view, Bitmap bitmap, String imageUrl, int itemId);
	}

	/** 从网络取一张图片，失败返回null */
	public static Bitmap loadImageFromUrl(Context context, String url) {
		HttpEntity entity = Tools.connectToURL(context, url);
		if (entity == null) {
			return null;
		}
		try {
			InputStream input = entity.getContent();
			// decodeStream returns null for bytes it cannot decode, which callers treat like a
			// failed download.
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
