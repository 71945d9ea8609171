/*
 * Checks the home screen, its IP call panel and SetupActivity through Robolectric. Each test
 * builds the screen, acts on it with clicks, a battery broadcast or key events, and then reads the
 * views, the next started intent, the latest toast and the values in MySpData. External storage is
 * marked mounted before every test.
 */
package com.selvatro.locationshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.utils.MyConstants;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 首页（入口、时钟电量、默认炫图、两次返回退出）、IP拨号面板和软件设置的开关。
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

	/**
	 * Marks external storage as mounted before every test, so code that checks the storage state
	 * finds it available.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Runs every task queued on the main looper, so broadcasts and posted UI work are handled
	 * before the next check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a key-down and then a key-up, so the screen sees a whole back press whichever of the
	 * two events it acts on.
	 */
	private static void pressBack(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	// 任务2：首页
	@Test
	public void homeScreenOpensEntriesShowsClockAndBatterySavesDefaultPictureAndExitsOnSecondBack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Setting up the home screen is expected to write the default picture into the download
		// folder; a length above 0 shows the file was written with content.
		File pic = new File(MyUtils.getFilePath(MyConstants.DOWNLOAD_PATH) + "默认炫图.jpg");
		assertTrue(pic.length() > 0);

		// The clock reads HH:mm with two digits each, and the date reads yyyy.MM.dd, a space and
		// at least one more character.
		assertTrue(((TextView) main.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(((TextView) main.findViewById(R.id.day)).getText().toString().matches("\\d{4}\\.\\d\\d\\.\\d\\d .+"));

		// A battery intent with level 45 out of scale 100 should show 45% in the text and 45 in
		// the progress bar.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra("level", 45);
		battery.putExtra("scale", 100);
		// The broadcast goes through the activity's context, and idle lets the screen's receiver
		// handle it.
		main.sendBroadcast(battery);
		idle();
		assertEquals("剩余电量 45%", ((TextView) main.findViewById(R.id.battery)).getText().toString());
		assertEquals(45, ((ProgressBar) main.findViewById(R.id.battery_pro)).getProgress());

		// The two arrays are parallel: each entry must start the screen at the same index.
		// main_item_06 is left out because the tests below use it to open the IP call panel on
		// this screen.
		int[] entries = { R.id.main_item_01, R.id.main_item_02, R.id.main_item_03, R.id.main_item_04,
				R.id.main_item_05, R.id.main_item_07, R.id.main_item_08 };
		Class<?>[] screens = { BigPhotoActivity.class, QueryActivity.class, HintBoxActivity.class,
				PicOnlineActivity.class, CallStyleActivity.class, NumberActivity.class, SetupActivity.class };
		// Each click pushes one intent, and getNextStartedActivity removes it, so every pass
		// checks only the intent its own click produced.
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// The first back shows the press-again toast and keeps the screen; a second back right
		// after it finishes the screen.
		pressBack(main);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	// 任务2：在别处换了大小不同的现用炫图，回到首页时浮动图照样铺满
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homePictureChangedElsewhereStillFillsTheView() throws Exception {
		// NATIVE graphics mode makes drawing produce real pixels, which the alpha check below
		// needs.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// The new file is 120 by 200, half the default picture's width and height, and is saved
		// under the name passed to setPicName.
		Files.copy(new File("stubs/standin/data/callpic/pic06.jpg").toPath(),	// 120x200, the default is 240x400
				new File(MyUtils.getFilePath(MyConstants.DOWNLOAD_PATH) + "蓝色.jpg").toPath());
		MySpData.setPicName(controller.get(), "蓝色");
		// Pausing and resuming makes the screen read the picture setting again, as it would on
		// returning from another screen.
		controller.pause().resume();

		View image = controller.get().findViewById(R.id.main_float_image);
		// The view is drawn into a bitmap. An opaque pixel two pixels from the right edge, at half
		// height, shows the smaller picture still reaches that edge.
		Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(shown));
		assertEquals(255, Color.alpha(shown.getPixel(image.getWidth() - 2, image.getHeight() / 2)));
	}

	// 任务3：IP拨号前缀
	@Test
	public void ipcallPanelStoresChoiceAndRefusesEmptyOwnPrefix() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Entry 6 opens the IP call panel on this screen; idle runs whatever the panel posts as it
		// opens.
		main.findViewById(R.id.main_item_06).performClick();
		idle();

		// Choosing item 3 stores 3 as the IP call choice and unchecks the other choices.
		main.findViewById(R.id.ipcall_item_3).performClick();
		assertEquals(3, MySpData.getIpcallNum(main));
		assertTrue(((CheckBox) main.findViewById(R.id.ipcall_item_3)).isChecked());
		assertFalse(((CheckBox) main.findViewById(R.id.ipcall_item_1)).isChecked());

		// The own-prefix choice is refused while its field is empty, and the earlier choice stays
		// stored.
		main.findViewById(R.id.ipcall_self).performClick();
		assertEquals("请先输入后再选择", ShadowToast.getTextOfLatestToast());
		assertEquals(3, MySpData.getIpcallNum(main));

		((EditText) main.findViewById(R.id.ipcall_self_et)).setText("17909");
		// With a prefix typed in, the own-prefix choice is stored as 5 together with the text, and
		// its checkbox takes over from item 3.
		main.findViewById(R.id.ipcall_self).performClick();
		assertEquals(5, MySpData.getIpcallNum(main));
		assertEquals("17909", MySpData.getSelfIp(main));
		assertTrue(((CheckBox) main.findViewById(R.id.ipcall_self_cb)).isChecked());
		assertFalse(((CheckBox) main.findViewById(R.id.ipcall_item_3)).isChecked());
	}

	// 自定义前缀只在选中自定义时随输入保存
	@Test
	public void ownPrefixFollowsTypingOnlyWhileChosen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText et = (EditText) main.findViewById(R.id.ipcall_self_et);
		// Once the own prefix is chosen, every change to the field is stored, so 17908 replaces
		// 17909 without a further click.
		et.setText("17909");
		main.findViewById(R.id.ipcall_self).performClick();
		et.setText("17908");
		assertEquals("17908", MySpData.getSelfIp(main));

		// After item 2 is chosen, typing no longer changes the stored prefix.
		main.findViewById(R.id.ipcall_item_2).performClick();
		et.setText("1");
		assertEquals("17908", MySpData.getSelfIp(main));
	}

	// 面板打开时返回键先收起面板
	@Test
	public void backClosesIpcallPanelFirst() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the panel open, the first back only closes it. No toast has been shown at all, so
		// that press did not count toward exiting.
		main.findViewById(R.id.main_item_06).performClick();
		pressBack(main);
		assertFalse(main.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
		pressBack(main);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
	}

	// 任务14：设置开关
	@Test
	public void setupTogglesAreStoredAndPictureToggleSetsCallStyle() {
		// Call style 4 is stored before the screen opens, to check that opening does not reset it.
		MySpData.setCallStyle(RuntimeEnvironment.getApplication(), 4);
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		// opening the screen keeps the chosen call style
		assertEquals(4, MySpData.getCallStyle(setup));

		// Each click flips one stored switch. All four read false afterwards, so each one was on
		// before the click, and the first row's checkbox follows its value.
		setup.findViewById(R.id.setup_call_01).performClick();
		setup.findViewById(R.id.setup_call_02).performClick();
		setup.findViewById(R.id.setup_call_04).performClick();
		setup.findViewById(R.id.setup_call_05).performClick();
		assertFalse(MySpData.getIsShowIn(setup));
		assertFalse(MySpData.getIsShowOut(setup));
		assertFalse(MySpData.getIsShowBigPh(setup));
		assertFalse(MySpData.getIsShake(setup));
		assertFalse(((CheckBox) setup.findViewById(R.id.setup_cb01)).isChecked());

		// Turning the picture switch off sets call style 1; turning it back on sets call style 2.
		// Each change shows a toast.
		setup.findViewById(R.id.setup_call_03).performClick();
		assertFalse(MySpData.getIsShowPic(setup));
		assertEquals(1, MySpData.getCallStyle(setup));
		assertEquals("接听样式已改为默认样式", ShadowToast.getTextOfLatestToast());

		setup.findViewById(R.id.setup_call_03).performClick();
		assertTrue(MySpData.getIsShowPic(setup));
		assertEquals(2, MySpData.getCallStyle(setup));
		assertEquals("接听样式已改为滑动接听", ShadowToast.getTextOfLatestToast());
	}

	// 炫图关闭时大头贴一行停用并显示未选，但保存的值不变，重新开启后恢复
	@Test
	public void bigPhotoRowIsOffWhilePictureIsOffButKeepsItsValue() {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		CheckBox bigPhoto = (CheckBox) setup.findViewById(R.id.setup_cb04);

		// With the picture switch off, the big photo row is disabled and shown unchecked, while
		// its stored value stays true; turning pictures on again re-enables and re-checks it.
		setup.findViewById(R.id.setup_call_03).performClick();
		assertFalse(setup.findViewById(R.id.setup_call_04).isEnabled());
		assertFalse(bigPhoto.isChecked());
		assertTrue(MySpData.getIsShowBigPh(setup));

		setup.findViewById(R.id.setup_call_03).performClick();
		assertTrue(setup.findViewById(R.id.setup_call_04).isEnabled());
		assertTrue(bigPhoto.isChecked());
	}
}
