/*
 * Covers the first-run guide, the hint box style screen, the system hint box editor and the
 * contact pictures screen. The shared helpers work as follows. idle drains the main looper, and
 * tap sends a down and an up. Contacts serves four fixed contact rows, and openContactPictures
 * registers it and waits for the grid's adapter. savePicture writes small solid-colour JPEGs to
 * the download path that PreviewActivity's pager then lists. The last test reuses
 * PhoneReceiverTest's phoneState and startedActivity to ring as Bob and check that his stored
 * picture becomes the call window's background.
 */
package com.selvatro.locationshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.StandInHost;
import com.selvatro.locationshow.broadcastreceiver.PhoneReceiverTest;
import com.selvatro.locationshow.db.UserHeadHelper;
import com.selvatro.locationshow.service.OneService;
import com.selvatro.locationshow.utils.MyConstants;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;
import com.selvatro.locationshow.widget.ColorPickerView;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 首次引导、提示框样式选择、系统提示框编辑、大头贴（任务1、5、7、10）。
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAndPicturesTest {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在view上(x, y)处按下并抬起。 */
	public static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The up comes 50 ms after the down, well inside the system's long-press timeout, so it
		// counts as a plain tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	// 任务1：首次引导
	@Test
	public void guideShowsThreePagesWithVersionAndStartsHomeOnceOnly() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewPager);
		// The guide has exactly three pages.
		assertEquals(3, pager.getAdapter().getCount());
		// On the middle page, ViewPager's default offscreen limit of one keeps both neighbours, so
		// all three pages exist as children and each version label can be checked.
		pager.setCurrentItem(1, false);
		idle();
		assertEquals(3, pager.getChildCount());
		for (int i = 0; i < 3; i++) {
			TextView ver = (TextView) pager.getChildAt(i).findViewById(R.id.welcome_ver);
			assertEquals("当前版本:1.0", ver.getText().toString());
		}

		pager.setCurrentItem(2, false);
		idle();
		pager.findViewById(R.id.welcome_start).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// The start button must also finish the guide, not only open the home screen.
		assertTrue(welcome.isFinishing());

		// 再次启动：不再显示引导，直接进入首页
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The second launch in the same test sees the first-run state stored by the first, so it
		// never inflates the guide and its pager lookup is null.
		assertNull(again.findViewById(R.id.welcome_viewPager));
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	// 任务5：提示框样式选择
	@Test
	public void hintBoxScreenShowsFourPreviewsAndStoresTheChosenStyle() {
		HintBoxActivity screen = Robolectric.buildActivity(HintBoxActivity.class).setup().get();
		int[] previews = { R.id.hintbox_1_iv, R.id.hintbox_2_iv, R.id.hintbox_3_iv, R.id.hintbox_4_iv };
		for (int id : previews) {
			// Each preview container holds exactly one inflated sample.
			assertEquals(1, ((LinearLayout) screen.findViewById(id)).getChildCount());
		}

		screen.findViewById(R.id.hintbox_item_3).performClick();
		assertEquals(3, MySpData.getCurHintBox(screen));
		assertFalse(((CheckBox) screen.findViewById(R.id.hintbox_1_cb)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.hintbox_3_cb)).isChecked());

		// A new instance must restore the choice from storage, which shows the click persisted it
		// rather than only checking the box on screen.
		HintBoxActivity reopened = Robolectric.buildActivity(HintBoxActivity.class).setup().get();
		assertTrue(((CheckBox) reopened.findViewById(R.id.hintbox_3_cb)).isChecked());
		assertFalse(((CheckBox) reopened.findViewById(R.id.hintbox_1_cb)).isChecked());
	}

	// 任务7：系统提示框编辑
	@Test
	public void systemHintBoxEditSavesSizeColourGravityPositionPictureFlagAndAlpha() {
		// The extra "key" is 3, and the saved values are read back below under
		// HintBoxActivity.SYSTEM.
		Intent intent = new Intent().putExtra("key", 3);
		HintBoxEdit01_FaceItemActivity edit = Robolectric
				.buildActivity(HintBoxEdit01_FaceItemActivity.class, intent).setup().get();

		// 号码字号：字号对话框
		edit.contentView.findViewById(R.id.gonum_size_linear).performClick();
		Dialog sizeDialog = ShadowDialog.getLatestDialog();
		// 字号空着确定：不收，对话框还开着
		((EditText) sizeDialog.findViewById(R.id.textsize_edit)).setText("");
		// An empty size is refused, and the dialog stays open.
		sizeDialog.findViewById(R.id.yes).performClick();
		assertTrue(sizeDialog.isShowing());
		((EditText) sizeDialog.findViewById(R.id.textsize_edit)).setText("30");
		sizeDialog.findViewById(R.id.yes).performClick();
		idle();
		assertEquals("30", ((TextView) edit.contentView.findViewById(R.id.gonum_size)).getText().toString());

		// 号码颜色：点圆环右侧取红色
		edit.contentView.findViewById(R.id.gonum_color_linear).performClick();
		Dialog colorDialog = ShadowDialog.getLatestDialog();
		// Draining the looper lets the colour dialog lay out, so the ring has the real size that
		// the tap position is computed from.
		idle();
		ColorPickerView ring = (ColorPickerView) ((ViewGroup) colorDialog.findViewById(R.id.color_linear)).getChildAt(0);
		// The tap lands at 90 percent of the width and half the height, on the ring's right side,
		// which is expected to read FF0000; saved as an int, it becomes Color.RED, 0xFFFF0000,
		// with full alpha.
		tap(ring, ring.getWidth() * 0.9f, ring.getHeight() / 2f);
		assertEquals("FF0000", ((EditText) colorDialog.findViewById(R.id.color_edit)).getText().toString());
		colorDialog.findViewById(R.id.yes).performClick();
		idle();
		assertEquals("FF0000", ((TextView) edit.contentView.findViewById(R.id.gonum_color)).getText().toString());

		// 归属地一行的对话框显示这一行自己的字号和颜色
		edit.contentView.findViewById(R.id.goattribution_size_linear).performClick();
		Dialog sizeDialog2 = ShadowDialog.getLatestDialog();
		// The attribution row's dialogs show that row's own 20 and FFFFFF, not the 30 and FF0000
		// just set on the number row.
		assertEquals("20", ((EditText) sizeDialog2.findViewById(R.id.textsize_edit)).getText().toString());
		sizeDialog2.findViewById(R.id.no).performClick();
		edit.contentView.findViewById(R.id.goattribution_color_linear).performClick();
		Dialog colorDialog2 = ShadowDialog.getLatestDialog();
		assertEquals("FFFFFF", ((EditText) colorDialog2.findViewById(R.id.color_edit)).getText().toString());
		colorDialog2.findViewById(R.id.no).performClick();

		// 位置页：居中、坐标
		edit.addressView.findViewById(R.id.radio_center).performClick();
		((EditText) edit.addressView.findViewById(R.id.targetX_edit)).setText("40");
		((EditText) edit.addressView.findViewById(R.id.targetY_edit)).setText("120");

		// 外观页：使用图片、透明度
		edit.faceView.findViewById(R.id.set_image).performClick();
		((SeekBar) edit.faceView.findViewById(R.id.seekbar)).setProgress(100);

		// The title bar's right button saves every page at once.
		edit.findViewById(R.id.top_bar_right).performClick();
		assertEquals("已保存成功 ", ShadowToast.getTextOfLatestToast());
		String p = HintBoxActivity.SYSTEM;
		assertEquals(30, MySpData.getCurrentData(edit, "textSize", p));
		assertEquals(Color.RED, MySpData.getCurrentData(edit, "TextColor", p));
		// 0x11 is Gravity.CENTER, made of CENTER_HORIZONTAL 0x01 and CENTER_VERTICAL 0x10, and it
		// is stored from the centre radio button.
		assertEquals(0x11, MySpData.getCurrentData(edit, "textgravity", p));
		assertEquals(40, MySpData.getCurrentData(edit, "left", p));
		assertEquals(120, MySpData.getCurrentData(edit, "top", p));
		assertTrue(MySpData.getTextTheme(edit, "imagecheck", p));
		assertEquals(100, MySpData.getCurrentData(edit, "Alpha", p));
	}

	// 任务7：选图期间外观页被重建，回来时图片照样用上
	@Test
	public void facePictureChosenWhileEditScreenIsRecreatedIsUsed() throws Exception {
		ActivityController<HintBoxEdit01_FaceItemActivity> controller = Robolectric
				.buildActivity(HintBoxEdit01_FaceItemActivity.class, new Intent().putExtra("key", 3)).setup();
		controller.get().faceView.findViewById(R.id.set_image).performClick();
		controller.get().faceView.findViewById(R.id.face_image_button).performClick();
		// The crop request carries an "output" Uri, and the test writes an 8 by 8 JPEG to its path
		// as if the picker had produced it.
		Intent crop = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		Bitmap picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath());
		picked.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// recreate destroys and rebuilds the activity, and the result then goes to the new
		// instance with null data. The picture can therefore only come from the output path kept
		// across the rebuild.
		controller.recreate();
		HintBoxEdit01_FaceItemActivity edit = controller.get();
		edit.onActivityResult(1, Activity.RESULT_OK, null);
		ImageView face = (ImageView) edit.faceView.findViewById(R.id.face_pic);
		// A width of 8 shows that the file written above is the one shown.
		assertEquals(8, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());
	}

	/** 宿主的联系人：content://com.android.contacts/data/phones 的三列。 */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Columns follow the caller's projection. Each row gives three values, so a projection
			// of any other length makes addRow throw. Adam's number deliberately contains a space
			// and an underscore.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "Adam", "Adam", "138 0013_1111" });
			c.addRow(new Object[] { "Amy", "Amy", "13800132222" });
			c.addRow(new Object[] { "Bob", "Bob", "13800133333" });
			c.addRow(new Object[] { "Zoe", "Zoe", "13800134444" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 开大头贴页面，等后台的联系人查询回来。 */
	public static BigPhotoActivity openContactPictures() throws InterruptedException {
		// Registers Contacts under the com.android.contacts authority, so the screen's contact
		// query reaches it.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		BigPhotoActivity screen = Robolectric.buildActivity(BigPhotoActivity.class).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.bigphoto_gridView);
		// Polls up to 500 times at 10 ms for the background query to set the adapter.
		for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		// Measuring and laying out the grid at 480 by 800 makes it create its item views; without
		// this, getChildAt would return null.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		return screen;
	}

	static void savePicture(String name, int color) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		// The file is named after the given name with .jpg, inside the download path from MyUtils.
		FileOutputStream out = new FileOutputStream(MyUtils.getFilePath(MyConstants.DOWNLOAD_PATH) + name + ".jpg");
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	// 任务10：大头贴
	@Test
	public void contactPicturesGridOpensPreviewWhereSwipingStoresThePicture() throws Exception {
		// Two pictures are saved, which is why the preview pager later counts exactly 2 pages.
		savePicture("默认炫图", Color.BLUE);
		savePicture("sky", Color.CYAN);
		BigPhotoActivity screen = openContactPictures();
		GridView grid = (GridView) screen.findViewById(R.id.bigphoto_gridView);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("Adam", ((TextView) grid.getChildAt(0).findViewById(R.id.bigphoto_item_name)).getText().toString());

		// Position 2 is Bob, the third of the provider's rows.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent toPreview = shadowOf(screen).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), toPreview.getComponent().getClassName());
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
		ViewPager pictures = (ViewPager) preview.findViewById(R.id.priview_bg);
		assertEquals(2, pictures.getAdapter().getCount());
		// Moving to page 1 stores that page's picture, sky, for Bob.
		pictures.setCurrentItem(1);
		idle();
		assertEquals("sky", UserHeadHelper.queryRecord(preview, "Bob").getFilename());

		// Bob来电（大头贴开着）：来电界面的背景是他的图片
		PhoneReceiverTest.phoneState(TelephonyManager.CALL_STATE_RINGING, "13800133333");
		Activity window = Robolectric.buildActivity(OneService.class, PhoneReceiverTest.startedActivity()).setup().get();
		View background = window.findViewById(R.id.priview_bg);
		// The background bitmap loads off the main thread, so the test waits until it is present.
		StandInHost.waitFor(() -> ((BitmapDrawable) background.getBackground()).getBitmap() != null);
		PhoneReceiverTest.phoneState(TelephonyManager.CALL_STATE_IDLE, null);

		// 再进预览，停在Bob现用的图片上
		PreviewActivity again = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
		// Reopening with the same intent starts on page 1, Bob's current picture.
		assertEquals(1, ((ViewPager) again.findViewById(R.id.priview_bg)).getCurrentItem());
	}
}
