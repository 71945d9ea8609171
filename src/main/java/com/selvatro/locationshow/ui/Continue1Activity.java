/*
 * Has no screen of its own: on creation it starts UpdateErrorService with CONTINUE_ set to true,
 * then finishes at once.
 */
package com.selvatro.locationshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvatro.locationshow.service.UpdateErrorService;

/**
 * 点击"网络不可用"的通知后到这里：让 UpdateErrorService 从暂停处继续提交错误号码，然后关闭
 */
public class Continue1Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, UpdateErrorService.class);
		intent.putExtra(UpdateErrorService.CONTINUE_, true);
		startService(intent);
		// The service keeps running after this activity closes.
		finish();
	}
}
