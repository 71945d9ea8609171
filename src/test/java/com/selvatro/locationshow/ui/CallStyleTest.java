/*
 * Checks CallStyleActivity's style rows and check boxes against the values MySpData stores, and
 * the PreviewActivity that a row opens. The first test follows a row click into the preview, where
 * it checks the incoming-call view and the centred hint box. It then answers with a slide gesture
 * sent through the activity's window and hides the preview. The second test checks the full-screen
 * picture flag and toast for style 1, and for a style chosen by its check box.
 */
package com.selvatro.locationshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.utils.MySpData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing the call screen style and previewing it. */
@RunWith(RobolectricTestRunner.class)
public class CallStyleTest {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// The style 2 row stores the style and opens the preview of its call screen with the hint box
	@Test
	public void styleRowStoresStyleAndPreviewShowsCallScreenAndHintBox() {
		CallStyleActivity callStyle = Robolectric.buildActivity(CallStyleActivity.class).setup().get();
		ViewGroup sample = (ViewGroup) callStyle.findViewById(R.id.callstyle_1_hintbox);
		// The sample container holds exactly one child, the hint box view put into it.
		assertEquals(1, sample.getChildCount());

		callStyle.findViewById(R.id.callstyle_2_item).performClick();
		assertEquals(2, MySpData.getCallStyle(callStyle));
		assertTrue(((CheckBox) callStyle.findViewById(R.id.callstyle_2_cb)).isChecked());
		// The start is only recorded, so the preview is built from this intent to receive the
		// row's extras.
		Intent it = shadowOf(callStyle).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), it.getComponent().getClassName());

		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, it).setup().get();
		// Draining the looper runs any work the preview posts during setup before its views are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, preview.findViewById(R.id.tips_2).getVisibility());
		assertTrue(preview.findViewById(R.id.android_in_view).isShown());
		assertFalse(preview.findViewById(R.id.android_out_view).isShown());
		ViewGroup box = (ViewGroup) preview.findViewById(R.id.hintbox_visible_box);
		assertEquals(1, box.getChildCount());
		assertEquals("用户姓名", ((TextView) box.findViewById(R.id.hintbox_style01_name)).getText().toString());
		// the centred box is laid out at the centre
		assertEquals((preview.getWindowManager().getDefaultDisplay().getWidth() - box.getWidth()) / 2, box.getLeft());

		// sliding to answer turns it into the call in progress, whose hide button closes the preview
		View slider = preview.findViewById(R.id.android_in_slide);
		// The slider's centre in window coordinates is needed because events sent to the activity
		// are routed from the window root by position, which also exercises the window's own hit
		// testing.
		int[] at = new int[2];
		slider.getLocationInWindow(at);
		float x = at[0] + slider.getWidth() / 2f, y = at[1] + slider.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 150 pixel move to the right is taken as sliding to answer.
		preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 150, y, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 150, y, 0));
		assertTrue(preview.findViewById(R.id.android_out_view).isShown());
		preview.findViewById(R.id.android_out_hide).performClick();
		assertTrue(preview.isFinishing());
	}

	// style 1 turns the full-screen picture off; a style chosen by its box turns it on and opens no preview
	@Test
	public void styleOneTurnsPictureOffAndCheckboxChoiceTurnsItOn() {
		CallStyleActivity callStyle = Robolectric.buildActivity(CallStyleActivity.class).setup().get();

		// Clicking a whole row stores its style; the second half of the test uses a check box
		// instead.
		callStyle.findViewById(R.id.callstyle_1_item).performClick();
		assertEquals(1, MySpData.getCallStyle(callStyle));
		assertFalse(MySpData.getIsShowPic(callStyle));
		assertEquals("全屏炫图功能已关闭", ShadowToast.getTextOfLatestToast());

		callStyle.findViewById(R.id.callstyle_4_cb).performClick();
		assertEquals(4, MySpData.getCallStyle(callStyle));
		assertTrue(MySpData.getIsShowPic(callStyle));
		assertEquals("全屏炫图功能已开启", ShadowToast.getTextOfLatestToast());
		// The style 1 box is cleared, so only the newly chosen style stays checked.
		assertFalse(((CheckBox) callStyle.findViewById(R.id.callstyle_1_cb)).isChecked());
		// Choosing by the check box records no activity start, so no preview opens.
		assertNull(shadowOf(callStyle).getNextStartedActivity());
	}
}
