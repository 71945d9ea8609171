/*
 * Serializable holder for one caller's name, phone number, number location and sort key. The field
 * defaults carry meaning, so a fresh instance reads as an unmatched contact with no number.
 */
package com.selvatro.locationshow.entity;

import java.io.Serializable;

/**
 * 联系人（来电）对象。默认姓名"用户姓名"表示没有匹配到联系人，默认号码""表示没有号码，
 * 这时不查归属地。
 */
public class ContactItem implements Serializable {
	/**
	 * Kept fixed so that serialized instances stay readable while the fields do not change.
	 */
	private static final long serialVersionUID = 1L;
	private String name = "用户姓名";
	private String telephone_num = "";
	private String telephone_resource = ""; // 归属地
	/**
	 * Left null until it is set.
	 */
	private String sortKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone_num() {
		return telephone_num;
	}

	public void setTelephone_num(String telephone_num) {
		this.telephone_num = telephone_num;
	}

	public String getTelephone_resource() {
		return telephone_resource;
	}

	public void setTelephone_resource(String telephone_resource) {
		this.telephone_resource = telephone_resource;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
}
