/*
 * ImageService invokes these once at the start, again after every chunk it reads, and once at the
 * end with a success flag.
 */
package com.selvatro.locationshow.download;

import com.selvatro.locationshow.entity.PicMarket;

/**
 * 图片下载的进度回调（在主线程中调用）
 */
public interface OnImageDownloadListener {

	void onStartDownload(PicMarket image);

	void onDownloading(PicMarket image, long size, long received);

	void onDownloadCompleted(PicMarket image, boolean ok);
}
