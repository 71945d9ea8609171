/*
 * Serializable settings bean for a hint box's look: two independent sets of text style values
 * (size, color, bold, italics, smooth), plus alpha, a background id, text and image gravity, an
 * image flag and an image file name. Each setter stores its value as given, with no range or null
 * checks, and each getter returns it; after the no-arg constructor every int is 0, every boolean
 * false and the file name null.
 */
package com.selvatro.locationshow.entity;

import java.io.Serializable;

public class HintBoxEditTheme implements Serializable {

	/**
	 * Changing this number makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 4L;
	private int textsize;
	private int textcolor;
	private boolean isbold;
	private boolean isitalics;
	private boolean issmooth;
	private int alpha;
	private int backgroundId;

	/**
	 * Second set of text style values, kept separate from the first set; setting one set never
	 * changes the other.
	 */
	private int textsize2;
	private int textcolor2;
	private boolean isbold2;
	private boolean isitalics2;
	private boolean issmooth2;

	private int textgravity;
	private int imagegravity;
	/**
	 * The flag and the file name are stored independently; nothing here keeps them in step, so the
	 * name can be null while the flag is true.
	 */
	private boolean image_filecheck;
	private String image_filename;

	public HintBoxEditTheme() {
	}

	public void setTextSize(int textsize) {
		this.textsize = textsize;
	}

	public int getTextSize() {
		return textsize;
	}

	public void setTextColor(int textcolor) {
		this.textcolor = textcolor;
	}

	public int getTextColor() {
		return textcolor;
	}

	public void setTextBold(boolean isbold) {
		this.isbold = isbold;
	}

	public boolean getTextBold() {
		return isbold;
	}

	public void setTextItalics(boolean isitalics) {
		this.isitalics = isitalics;
	}

	public boolean getTextItalics() {
		return isitalics;
	}

	public void setTextSmooth(boolean issmooth) {
		this.issmooth = issmooth;
	}

	public boolean getTextSmooth() {
		return issmooth;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setBackgroundId(int backgroundId) {
		this.backgroundId = backgroundId;
	}

	public int getBackgroundId() {
		return backgroundId;
	}

	public void setTextSize2(int textsize2) {
		this.textsize2 = textsize2;
	}

	public int getTextSize2() {
		return textsize2;
	}

	public void setTextColor2(int textcolor2) {
		this.textcolor2 = textcolor2;
	}

	public int getTextColor2() {
		return textcolor2;
	}

	public void setTextBold2(boolean isbold2) {
		this.isbold2 = isbold2;
	}

	public boolean getTextBold2() {
		return isbold2;
	}

	public void setTextItalics2(boolean isitalics2) {
		this.isitalics2 = isitalics2;
	}

	public boolean getTextItalics2() {
		return isitalics2;
	}

	public void setTextSmooth2(boolean issmooth2) {
		this.issmooth2 = issmooth2;
	}

	public boolean getTextSmooth2() {
		return issmooth2;
	}

	public void setTextGravity(int textgravity) {
		this.textgravity = textgravity;
	}

	public int getTextGravity() {
		return textgravity;
	}

	public void setImageGravity(int imagegravity) {
		this.imagegravity = imagegravity;
	}

	public int getImageGravity() {
		return imagegravity;
	}

	public void setImage_FileCheck(boolean image_filecheck) {
		this.image_filecheck = image_filecheck;
	}

	public boolean getImage_FileCheck() {
		return image_filecheck;
	}

	public void setImage_FileName(String filename) {
		this.image_filename = filename;
	}

	public String getImage_FileName() {
		return image_filename;
	}
}
