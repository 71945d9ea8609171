/*
 * Checks the picture market, opened from home entry 4, against the picture server that StandInHost
 * starts, with a real ImageService bound. setUp starts the host and registers the binder of an
 * ImageService built by Robolectric, so the screen's bindService reaches that instance. Tests seed
 * the download folder with store, open the market, and poll the grids with waitFor, because
 * content arrives after the screen is up. They then act through row buttons, confirm, swipeUp and
 * item clicks, and check the files on disk, MySpData, the image cache, the server's request log
 * and the toasts.
 */
package com.selvatro.locationshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.selvatro.locationshow.StandInHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selvatro.locationshow.StandInHost;
import com.selvatro.locationshow.R;
import com.selvatro.locationshow.download.CacheImageManager;
import com.selvatro.locationshow.download.ImageService;
import com.selvatro.locationshow.entity.PicMarket;
import com.selvatro.locationshow.utils.MyConstants;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.MyUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Local and online pictures: home entry 4 opens PicOnlineActivity, with
 * the stand-in picture server behind the proxy settings and the host running ImageService.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureMarketTest {

	/**
	 * Folder of source pictures, as a path relative to the working directory; store and the
	 * download length check read from it.
	 */
	private static final String PICTURES = "stubs/standin/data/callpic/";
	private Context app;
	/**
	 * Where the app keeps downloaded pictures. The tests append a name and .jpg directly to this
	 * path.
	 */
	private String downloadDir;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandInHost.start();
		app = RuntimeEnvironment.getApplication();
		downloadDir = MyUtils.getFilePath(MyConstants.DOWNLOAD_PATH);
		// The host runs the bound download service.
		ImageService service = Robolectric.buildService(ImageService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, ImageService.class), service.onBind(null));
	}

	@After
	public void tearDown() {
		// Stops the host started in setUp, so every test starts it afresh.
		StandInHost.stop();
	}

	@Test
	public void localPictures() throws Exception {
		// Two stored pictures plus the default picture make three cells.
		store("pic06", "蓝色");
		store("pic07", "紫色");
		PicOnlineActivity market = openMarket();
		GridView loc = (GridView) market.findViewById(R.id.loc_gridView);
		// waitFor polls until the adapter is set and all three cells exist, because the local grid
		// is filled after the screen is built.
		waitFor(() -> loc.getAdapter() != null && loc.getChildCount() == 3);
		// the default picture comes first and is never deletable
		assertEquals("默认炫图", name(loc, 0));
		// The default picture's cell hides its delete control, while a stored picture's cell shows
		// it.
		assertEquals(View.GONE, loc.getChildAt(0).findViewById(R.id.locdelete_linear).getVisibility());
		assertEquals(View.VISIBLE, loc.getChildAt(1).findViewById(R.id.locdelete_linear).getVisibility());

		// The set button stores the picture name, and the cell's in-use flag shows once the grid
		// refreshes.
		item(loc, "蓝色").findViewById(R.id.loc_pic_set).performClick();
		assertEquals("蓝色", MySpData.getPicName(app));
		waitFor(() -> item(loc, "蓝色").findViewById(R.id.loc_item_flag).getVisibility() == View.VISIBLE);
		// the call screens' picture is now that file
		Bitmap current = MyUtils.getCurPicUsing(app);
		// The picture the call screens use must have the same width and height as the chosen file.
		Bitmap stored = BitmapFactory.decodeFile(downloadDir + "蓝色.jpg");
		assertEquals(stored.getWidth(), current.getWidth());
		assertEquals(stored.getHeight(), current.getHeight());

		// Delete asks first. Once confirmed, the file is gone and the grid drops to the default
		// picture and the remaining one.
		item(loc, "紫色").findViewById(R.id.loc_pic_delete).performClick();
		confirm();
		assertFalse(new File(downloadDir + "紫色.jpg").exists());
		waitFor(() -> loc.getAdapter() != null && loc.getCount() == 2 && loc.getChildCount() == 2);
		assertEquals("默认炫图", name(loc, 0));
		assertEquals("蓝色", name(loc, 1));

		// a market opened later marks it as in use, and only it
		GridView again = (GridView) openMarket().findViewById(R.id.loc_gridView);
		// A market opened later reads the stored name, so only that cell's flag is visible.
		waitFor(() -> again.getAdapter() != null && again.getChildCount() == 2);
		assertEquals(View.VISIBLE, item(again, "蓝色").findViewById(R.id.loc_item_flag).getVisibility());
		assertEquals(View.GONE, item(again, "默认炫图").findViewById(R.id.loc_item_flag).getVisibility());
	}

	@Test
	public void onlinePictures() throws Exception {
		PicOnlineActivity market = openMarket();
		GridView onl = (GridView) market.findViewById(R.id.online_gridView);
		GridView loc = (GridView) market.findViewById(R.id.loc_gridView);
		// The first page holds 12 items, and the server log must show the page 1 request with size
		// 12.
		waitFor(() -> onl.getAdapter() != null && onl.getCount() == 12 && onl.getChildCount() > 0);
		assertTrue(StandInServer.requests().contains("api.example /json/callpic/callpic_list.jsp?type=1&p=1&size=12"));
		PicMarket first = (PicMarket) onl.getItemAtPosition(0);
		// The server returns the newest picture first.
		assertEquals("银色", first.getName());	// newest first
		View row = onl.getChildAt(0);
		// The size label is the size value followed by KB.
		assertEquals(first.getSize() + "KB", ((TextView) row.findViewById(R.id.onl_pic_size)).getText().toString());
		// the thumbnail arrives from the server and is kept by url
		waitFor(() -> CacheImageManager.getImageManager(app).getBitmapFromCache(first.getBmp_url()) != null
				&& ((BitmapDrawable) row.findViewById(R.id.onl_item_iv).getBackground()).getBitmap()
						== CacheImageManager.getImageManager(app).getBitmapFromCache(first.getBmp_url()));

		// download with progress into the local page
		TextView down = (TextView) row.findViewById(R.id.onl_pic_down);
		// The listener is added before the click, so every label the download sets is captured in
		// order. The first label is 0%, 100% appears along the way, and the label ends as 删除.
		List<String> labels = record(down);
		down.performClick();
		waitFor(() -> "删除".equals(down.getText().toString()));
		assertEquals("0%", labels.get(0));
		assertTrue(labels.toString(), labels.contains("100%"));
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		File file = new File(downloadDir + "银色.jpg");
		// The saved file has the same length as pic14.jpg, the source the server uses for this
		// item.
		assertEquals(new File(PICTURES + "pic14.jpg").length(), file.length());
		// The local grid then holds the default picture and the new one, in that order.
		waitFor(() -> loc.getCount() == 2 && loc.getChildCount() == 2);
		assertEquals("银色", name(loc, 1));

		// delete from the online page
		down.performClick();
		// The same button now deletes, after confirmation. The file is removed, the label returns
		// to 下载 and the local grid drops back to one cell.
		confirm();
		assertFalse(file.exists());
		assertEquals("下载", down.getText().toString());
		waitFor(() -> loc.getAdapter() != null && loc.getCount() == 1 && loc.getChildCount() == 1);

		// preview shows the cached picture
		onl.performItemClick(row, 0, 0);
		// Clicking the row opens PreviewActivity, whose background must be the very bitmap cached
		// for this item's URL, not a copy.
		Intent intent = shadowOf(market).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		assertSame(CacheImageManager.getImageManager(app).getBitmapFromCache(first.getBmp_url()),
				((BitmapDrawable) preview.findViewById(R.id.priview_bg).getBackground()).getBitmap());
	}

	@Test
	public void secondPageIsAppendedAtTheEnd() throws Exception {
		GridView onl = (GridView) openMarket().findViewById(R.id.online_gridView);
		waitFor(() -> onl.getAdapter() != null && onl.getCount() == 12 && onl.getChildCount() > 0);
		// Dragging to the end asks for page 2. The count of 14 means its two items were appended:
		// the first item is unchanged and the last one sits at index 13.
		swipeUp(onl);
		waitFor(() -> onl.getCount() == 14);
		assertTrue(StandInServer.requests().contains("api.example /json/callpic/callpic_list.jsp?type=1&p=2&size=12"));
		assertEquals("银色", ((PicMarket) onl.getItemAtPosition(0)).getName());
		assertEquals("红色", ((PicMarket) onl.getItemAtPosition(13)).getName());
	}

	@Test
	public void pageThatFailedIsAskedForAgain() throws Exception {
		GridView onl = (GridView) openMarket().findViewById(R.id.online_gridView);
		waitFor(() -> onl.getAdapter() != null && onl.getCount() == 12 && onl.getChildCount() > 0);
		// A one-element array, so the anonymous observer can count onChanged calls on the adapter.
		final int[] loads = new int[1];
		onl.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				loads[0]++;
			}
		});
		// With the server stopped, the page 2 request fails, and the test waits for one adapter
		// change caused by that attempt.
		StandInServer.stop();	// the picture server is gone while page 2 is asked for
		swipeUp(onl);
		waitFor(() -> loads[0] == 1);

		// After the host restarts, the next swipe asks for page 2 again instead of moving on to
		// page 3, and the grid reaches 14 items.
		StandInHost.start();
		swipeUp(onl);
		waitFor(() -> onl.getCount() == 14);
		assertTrue(StandInServer.requests().contains("api.example /json/callpic/callpic_list.jsp?type=1&p=2&size=12"));
	}

	@Test
	public void failedDownloadSavesNothing() throws Exception {
		PicOnlineActivity market = openMarket();
		GridView onl = (GridView) market.findViewById(R.id.online_gridView);
		GridView loc = (GridView) market.findViewById(R.id.loc_gridView);
		waitFor(() -> onl.getAdapter() != null && onl.getCount() == 12 && onl.getChildCount() > 0);
		// With the server stopped before the click, the download fails. The label goes back to 下载,
		// downloadList is empty, and the folder holds only the default picture.
		StandInServer.stop();	// the picture server is gone

		TextView down = (TextView) onl.getChildAt(0).findViewById(R.id.onl_pic_down);
		down.performClick();
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下载", down.getText().toString());
		assertTrue(market.downloadList.isEmpty());
		assertEquals(1, new File(downloadDir).list().length);	// only the default picture
		waitFor(() -> loc.getAdapter() != null && loc.getCount() == 1);
	}

	@Test
	public void unreadableDownloadFolderListsNoPictures() throws Exception {
		// The download folder is emptied and deleted, and an ordinary file is created at its path.
		// The local picture list must then come back empty.
		File folder = new File(downloadDir);
		for (File file : folder.listFiles()) {
			file.delete();
		}
		folder.delete();
		assertTrue(folder.createNewFile());	// a file where the folder should be
		assertTrue(MyUtils.getLocImageNames().isEmpty());
	}

	/** Home entry 4, as the user opens it. */
	private PicOnlineActivity openMarket() {
		// Opens the market through the home screen's entry, so it starts from the same intent the
		// user's click produces.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_item_04).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(PicOnlineActivity.class, intent).setup().get();
	}

	/** A picture kept in storage from an earlier download. */
	private void store(String file, String name) throws Exception {
		// Files.copy throws if the target already exists, so each name can be stored only once per
		// test.
		Files.copy(new File(PICTURES + file + ".jpg").toPath(), new File(downloadDir + name + ".jpg").toPath());
	}

	/** The user drags the grid up its whole height and lets go. */
	private static void swipeUp(View view) {
		// Starts 5 px above the bottom and makes ten moves 50 ms apart, each moving up by a tenth
		// of (bottom - 5), ending at y = 5. For example, with a height of 805, bottom is 800 and
		// each step is 79.5 px. A last move at the same point 500 ms later means the finger has
		// rested before it lifts.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float bottom = view.getHeight() - 5;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, bottom - i * (bottom - 5) / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 5, 0));
	}

	private static void confirm() {
		// Presses the positive button of the latest alert dialog and runs the main looper so its
		// handler finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String name(GridView grid, int position) {
		return ((PicMarket) grid.getItemAtPosition(position)).getName();
	}

	/**
	 * Turns an adapter position into a child index by subtracting the first visible position; a
	 * name not in the adapter throws an AssertionError carrying that name.
	 */
	private static View item(GridView grid, String name) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (name(grid, i).equals(name)) {
				return grid.getChildAt(i - grid.getFirstVisiblePosition());
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Collects the text after each change, in order; the caller reads the list later.
	 */
	private static List<String> record(TextView view) {
		final List<String> texts = new ArrayList<String>();
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				texts.add(s.toString());
			}
			public void afterTextChanged(Editable s) {
			}
		});
		return texts;
	}
}
