package com.selvatro.locationshow.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.ui.BigPhotoActivity;
import com.selvatro.locationshow.ui.GuideAndPicturesTest;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 字母条的触摸到联系人格子的位置。
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** 在字母条上第index个字母的格子里按下并抬起。 */
	private static void touchLetter(MyLetterListView bar, int index) {
		float slot = bar.getHeight() / (float) bar.letters.length;
		GuideAndPicturesTest.tap(bar, bar.getWidth() / 2f, slot * index + slot / 2);
	}

	@Test
	public void letterBarTouchJumpsGridToThatLettersFirstContact() throws Exception {
		BigPhotoActivity screen = GuideAndPicturesTest.openContactPictures();
		GridView grid = (GridView) screen.findViewById(R.id.bigphoto_gridView);
		MyLetterListView bar = (MyLetterListView) screen.findViewById(R.id.bigphoto_letterView);
		TextView overlay = (TextView) screen.findViewById(R.id.bigphoto_overlay);

		// 联系人 Adam、Amy、Bob、Zoe：B 是第3个（位置2），Z 是位置3
		touchLetter(bar, 2);
		assertEquals(2, grid.getSelectedItemPosition());
		assertEquals("B", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());

		// 没有联系人的字母不动
		touchLetter(bar, 3);
		assertEquals(2, grid.getSelectedItemPosition());
		assertEquals("B", overlay.getText().toString());

		// 手指滑出字母条下边算最后一个字母 Z
		GuideAndPicturesTest.tap(bar, bar.getWidth() / 2f, bar.getHeight() + 40);
		assertEquals(3, grid.getSelectedItemPosition());
		assertEquals("Z", overlay.getText().toString());

		// 抬起半秒后提示字母消失
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.GONE, overlay.getVisibility());
	}
}
