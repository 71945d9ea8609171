/*
 * Serializable holder for a NumberInfo list; the setter keeps the given reference without copying,
 * and the getter returns null until set.
 */
package com.selvatro.locationshow.entity;

import com.selvatro.locationshow.utils.NumberInfo;

import java.io.Serializable;
import java.util.List;

public class UpdateErrorInfo implements Serializable {
	private static final long serialVersionUID = 123124798L;
	private List<NumberInfo> numberInfos;

	public List<NumberInfo> getNumberInfos() {
		return numberInfos;
	}

	public void setNumberInfos(List<NumberInfo> numberInfos) {
		this.numberInfos = numberInfos;
	}
}
