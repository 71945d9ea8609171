package com.selvatro.locationshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.selvatro.locationshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings rows for software update, share, rate, about, feedback and recommend. */
@RunWith(RobolectricTestRunner.class)
public class SetupRowsTest {

	@Test
	public void rowsReachTheSdkOrTheHostsIntents() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();

		setup.findViewById(R.id.setup_update_04).performClick();
		assertEquals("没有新版本", ShadowToast.getTextOfLatestToast());

		setup.findViewById(R.id.setup_share).performClick();
		Intent chooser = shadowOf(setup).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());

		setup.findViewById(R.id.setup_comment).performClick();
		assertEquals("market://details?id=com.selvatro.locationshow",
				shadowOf(setup).getNextStartedActivity().getDataString());

		setup.findViewById(R.id.setup_about).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setup.getString(R.string.about_text), shadowOf(about).getMessage().toString());

		setup.findViewById(R.id.setup_feedback).performClick();
		assertEquals("反馈服务暂不可用", ShadowToast.getTextOfLatestToast());

		// The ad stand-in shows no ads, so the recommend row is hidden.
		assertEquals(View.GONE, setup.findViewById(R.id.setup_recommend).getVisibility());
	}
}
