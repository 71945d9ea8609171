/*
 * Stand-in for the analytics SDK's MobclickAgent. No analytics service is rebuilt here: the
 * screens report their resume and pause, and nothing is recorded or sent.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
