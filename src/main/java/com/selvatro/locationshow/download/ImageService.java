/*
 * A bound service that downloads full-size images to local storage, one new thread per request,
 * and reports progress to a single listener through its handler. Images being downloaded are
 * tracked by id in PicOnlineActivity's downloadList, so a repeat request for the same image is
 * ignored until the first one ends. Bytes go to a temp file that is renamed to the final path only
 * after the copy completes. Completion removes the entry, shows a toast and notifies the listener.
 */
package com.selvatro.locationshow.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.entity.PicMarket;
import com.selvatro.locationshow.ui.PicOnlineActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

/**
 * 炫图下载服务（由 PicOnlineActivity 绑定）
 */
public class ImageService extends Service {

	private final IBinder mBinder = new ImageServerBinder();
	private OnImageDownloadListener mListener;
	// 下载线程通过它回到主线程报告进度
	private Handler handler = new Handler();

	public class ImageServerBinder extends Binder {
		public ImageService getService() {
			return ImageService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setImageDownloadListener(OnImageDownloadListener listener) {
		mListener = listener;
	}

	/**
	 * 下载图片并保存到 WallpaperImageManager.getImageFilePath，正在下载的图片不重复下载
	 */
	public void downloadWallpaper(final PicMarket image) {
		// The activity provides the shared in-progress map and the toast, and both are used again
		// when the download ends.
		final PicOnlineActivity activity = PicOnlineActivity.getInstance();
		if (activity.downloadList.containsKey(image.getId())) {
			return;
		}
		// The id is marked before the thread starts, so a repeated tap during the download returns
		// at the check above.
		activity.downloadList.put(image.getId(), image);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onStartDownload(image);
				}
			}
		});
		new Thread() {
			@Override
			public void run() {
				// saveImage runs off the main thread because it does network and file I/O.
				final boolean ok = saveImage(image);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Removed whether or not the download succeeded, so the same image can be
						// downloaded again.
						activity.downloadList.remove(image.getId());
						activity.showToast(ok ? R.string.down_succeed : R.string.down_fail);
						if (mListener != null) {
							mListener.onDownloadCompleted(image, ok);
						}
					}
				});
			}
		}.start();
	}

	// 先写到临时文件，完成后改名，本地图片页不会列出下了一半的图片
	private boolean saveImage(final PicMarket image) {
		HttpEntity entity = Tools.connectToURL(this, image.getBmp_url());
		if (entity == null) {
			return false;
		}
		String path = WallpaperImageManager.getImageFilePath(image);
		File tempFile = new File(path + ".temp");
		try {
			// This is -1 when the server sends no length, and it is passed to onDownloading
			// unchanged.
			final long size = entity.getContentLength();
			long received = 0;
			InputStream input = entity.getContent();
			OutputStream output = new FileOutputStream(tempFile);
			byte[] buffer = new byte[4096];
			int readOut = 0;
			while ((readOut = input.read(buffer)) != -1) {
				output.write(buffer, 0, readOut);
				received += readOut;
				// Copied into a final local because the posted Runnable cannot capture the
				// changing counter.
				final long now = received;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onDownloading(image, size, now);
						}
					}
				});
			}
			output.close();
			input.close();
			// Success depends on the rename as well as the copy, and a false rename result makes
			// the whole download count as failed.
			return tempFile.renameTo(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
			// Only the partial temp file is removed, and any file already at the final path is
			// left untouched.
			tempFile.delete();
		}
		return false;
	}
}
