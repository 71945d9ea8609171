/*
 * Stand-in for the ad and app-update SDK. No ad or update service is rebuilt here: it shows no
 * ads, answers every update check with "nothing new", never asks to bind, and has no download
 * address to hand out.
 */
package com.nono;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class TheConnect {

	private static TheConnect instance;

	public static class UpdateMsg {
		public String softUrl = "";
	}

	private final UpdateMsg updateMsg = new UpdateMsg();

	public static synchronized TheConnect getInstance(Context context) {
		if (instance == null) {
			instance = new TheConnect();
		}
		return instance;
	}

	public boolean isShowAd() {
		return false;
	}

	public void update(Context context, IUpdateListener listener) {
		listener.onUpdateReturned(1);
	}

	public void showUpdateDialog(Activity activity) {
	}

	public boolean isBindEnable() {
		return false;
	}

	public void showBindDialog(Activity activity) {
	}

	public void showAppOffers(Activity activity, boolean flag) {
		Toast.makeText(activity, "暂无推荐应用", Toast.LENGTH_SHORT).show();
	}

	public UpdateMsg getUpdateMsg() {
		return updateMsg;
	}
}
