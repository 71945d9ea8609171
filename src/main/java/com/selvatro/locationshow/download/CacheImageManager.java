/*
 * Keeps downloaded bitmaps in memory by URL and fetches missing ones on one background thread,
 * handing each result back on the main thread. One app-wide instance holds the cache. loadImage
 * queues a task that checks the cache, downloads through ImageOnlineManager on a miss, stores the
 * result, then posts the callback. Tasks run one at a time, so a second request for the same URL
 * finds the first one's bitmap already cached.
 */
package com.selvatro.locationshow.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线上图片的缓存：按url保存，每张只取一次
 */
public class CacheImageManager {

	/**
	 * Created lazily under the class lock in getImageManager.
	 */
	private static CacheImageManager instance;

	private Context context;
	private ConcurrentHashMap<String, Bitmap> imageCache = new ConcurrentHashMap<String, Bitmap>();
	// 单线程依次取图，同一url的后来请求直接用缓存
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Handler handler = new Handler(Looper.getMainLooper());

	private CacheImageManager(Context _context) {
		context = _context;
	}

	public static synchronized CacheImageManager getImageManager(Context context) {
		if (instance == null) {
			// Only the application context is kept, so the instance never holds on to whichever
			// activity asked first.
			instance = new CacheImageManager(context.getApplicationContext());
		}
		return instance;
	}

	public Bitmap getBitmapFromCache(String url) {
		return imageCache.get(url);
	}

	/**
	 * 在后台取图并缓存，取到后在主线程回调；取不到则不回调
	 */
	public void loadImage(final View view, final String url, final int position,
			final ImageOnlineManager.ImageDownloaderCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = imageCache.get(url);
				if (bitmap == null) {
					bitmap = ImageOnlineManager.loadImageFromUrl(context, url);
					// A failed download is not cached, so a later call for the same URL tries
					// again, and the callback is skipped.
					if (bitmap == null) {
						return;
					}
					imageCache.put(url, bitmap);
				}
				final Bitmap result = bitmap;
				// Posting to the main looper lets the callback change views directly.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(view, result, url, position);
					}
				});
			}
		});
	}
}
