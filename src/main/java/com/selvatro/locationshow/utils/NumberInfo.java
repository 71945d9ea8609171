/*
 * Serializable record for one phone number in lists and error reports: number, location text, card
 * type, display name, a content line, a source type and a selection flag. LocalUtil's list
 * builders fill everything except card type and selection.
 */
package com.selvatro.locationshow.utils;

import java.io.Serializable;

/**
 * 一个号码的信息：号码、归属地（"运营商 省.市"）、卡类型、姓名、内容、来源类型，以及是否被选中报错。
 */
public class NumberInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String number;
	/**
	 * LocalUtil stores "place carrier" here, or "未知归属地" when nothing matched.
	 */
	private String location;
	private String cardStyle;
	private String name;
	private String content;
	/**
	 * LocalUtil sets 6 for contacts, 7 for messages, and the raw call-log type for calls.
	 */
	private int type;
	private boolean selected;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCardStyle() {
		return cardStyle;
	}

	public void setCardStyle(String cardStyle) {
		this.cardStyle = cardStyle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
