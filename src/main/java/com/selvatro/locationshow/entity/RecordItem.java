/*
 * One head-picture record: the contact name it belongs to and the base file name of its image.
 * ImageManager turns that name into a path by adding ".jpg".
 */
package com.selvatro.locationshow.entity;

/**
 * 大头贴记录：联系人姓名和所用图片的文件名（不含".jpg"）。
 */
public class RecordItem {
	private int id;
	private String name;
	private String filename;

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

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
