/*
 * Converts density-independent values into pixel counts for the current screen density.
 */
package com.selvatro.locationshow.utils;

import android.content.Context;

public class DisplayUtil {
	/**
	 * dip转为像素，四舍五入。
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
