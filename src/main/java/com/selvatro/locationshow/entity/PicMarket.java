/*
 * Plain data holder for one image entry, filled through setters. Local entries use the name and
 * bitmap, while online entries also carry an id, URLs and a size.
 */
package com.selvatro.locationshow.entity;

import android.graphics.Bitmap;

/**
 * 炫图超市的一张图片：本地的有名字和图片，在线的有服务器给的编号、地址、大小等。
 */
public class PicMarket {
	/**
	 * ImageService keys in-progress downloads on this value, so two entries with the same id count
	 * as one download.
	 */
	private int id;
	/**
	 * This also becomes the local file name through WallpaperImageManager, so it must be usable as
	 * a file name.
	 */
	private String name;
	private Bitmap bmp;
	/**
	 * The full-size image URL that ImageService downloads.
	 */
	private String bmp_url;
	private String size;
	private String downloadCount;
	private String thumb_Url;
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public String getBmp_url() {
		return bmp_url;
	}

	public void setBmp_url(String bmp_url) {
		this.bmp_url = bmp_url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	public void setThumb_Url(String thumb_Url) {
		this.thumb_Url = thumb_Url;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
