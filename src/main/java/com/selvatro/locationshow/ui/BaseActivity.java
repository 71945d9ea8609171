/*
 * Shared base for screens: a message helper that forwards to MyUtils.showMsg, and settuijian,
 * which shows or hides the recommendation view according to MainActivity.isShowAD.
 */
package com.selvatro.locationshow.ui;

import android.app.Activity;
import android.view.View;

import com.nono.TheConnect;
import com.selvatro.locationshow.R;
import com.selvatro.locationshow.utils.MyUtils;

/**
 * 各界面的基类：提示信息和标题栏上的"推荐"入口。
 */
public class BaseActivity extends Activity {

	public void showMsg(String msg) {
		MyUtils.showMsg(this, msg);
	}

	/**
	 * 界面有推荐入口时，只在MainActivity.isShowAD时显示，点击打开应用推荐墙。
	 */
	public void settuijian(final Activity activity) {
		// The view is looked up in the activity passed in, not in this one, so the argument
		// decides which layout is searched.
		View tuijian = activity.findViewById(R.id.tuijian);
		// Screens without this view are left untouched.
		if (tuijian == null) {
			return;
		}
		if (MainActivity.isShowAD) {
			tuijian.setVisibility(View.VISIBLE);
			tuijian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TheConnect.getInstance(activity).showAppOffers(activity, false);
				}
			});
		} else {
			tuijian.setVisibility(View.GONE);
		}
	}
}
