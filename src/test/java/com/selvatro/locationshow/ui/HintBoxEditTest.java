/*
 * Drives the hint box editing screens through Robolectric. openEdit clicks an edit button on
 * HintBoxActivity, checks which screen the started intent names and builds that screen from the
 * intent. drag and pressBack then feed input the way the window would. The position tests check
 * the prompt shown on leaving and what MySpData holds after the user saves or gives up. The
 * dialog-box tests go through the size and colour dialogs, the alpha seek bar and the background
 * pager, then save from the top bar and read every stored value back under the MYDIALOG key.
 */
package com.selvatro.locationshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.utils.MySpData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Moving a hint box on the current picture, and editing the dialog hint box. */
@RunWith(RobolectricTestRunner.class)
public class HintBoxEditTest {

	/**
	 * Runs before every test and marks external storage as mounted, so any code that checks the
	 * storage state finds it available.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Runs every task queued on the main looper, so posted work such as dialog button handlers has
	 * finished before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the edit screen of one style through the hint box settings screen's edit button. */
	private static <T extends Activity> T openEdit(int editButton, Class<T> screen) {
		// setup() drives the activity through create, start and resume and makes it visible, so
		// its edit buttons can be clicked at once.
		HintBoxActivity hintBox = Robolectric.buildActivity(HintBoxActivity.class).setup().get();
		hintBox.findViewById(editButton).performClick();
		// The click only records the intent. getNextStartedActivity removes it from the queue, so
		// the edit screen has to be built from it by hand.
		Intent it = shadowOf(hintBox).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		// the host gives the new window the focus, and time passes
		T edit = Robolectric.buildActivity(screen, it).setup().windowFocusChanged(true).get();
		// Advancing the main clock by 100 ms runs any task the screen posted with a delay after
		// gaining focus, so the box is placed before the caller measures or touches it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return edit;
	}

	/** A finger put on the box, moved by (dx, dy) and lifted, as the window delivers it. */
	private static void drag(Activity screen, View box, int dx, int dy) {
		// The touch point is the box centre in window coordinates; for example, a box at (100, 50)
		// that is 200 by 80 is touched at (200, 90).
		int[] at = new int[2];
		box.getLocationInWindow(at);
		float x = at[0] + box.getWidth() / 2f, y = at[1] + box.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The three events share down time t and are 10 ms apart. Dispatching them through the
		// activity lets the window route them to the box, as it would a real gesture.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	/**
	 * Only a key-down is sent, so the screens under test must react to the press itself and not
	 * wait for the release.
	 */
	private static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	// The box is dragged down while centred; leaving asks, and saving stores left, top and centre
	@Test
	public void positionEditDragsCentredBoxAndAsksToSaveOnLeaving() {
		// hintbox_1_edit edits the style stored under SKYONE, which is read back below.
		HintBoxEditViewActivity edit = openEdit(R.id.hintbox_1_edit, HintBoxEditViewActivity.class);
		View box = edit.findViewById(R.id.hintbox_visible_box);
		// The movable box holds exactly one child view.
		assertEquals(1, ((android.view.ViewGroup) box).getChildCount());

		// Moves the box 40 px right and 60 px down while centring is on.
		drag(edit, box, 40, 60);
		pressBack(edit);

		// Leaving with a changed position shows a prompt instead of finishing, so isFinishing
		// stays false until the user answers.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("提示框位置已修改，是否保存？", shadowOf(ask).getMessage().toString());
		assertFalse(edit.isFinishing());
		// The positive button saves and closes; idle lets the toast and the finish run.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// While centring is on, the 40 px sideways move is not kept and left is stored centred. On
		// a 480 px display with a 200 px box, for example, left is (480 - 200) / 2 = 140.
		int screenWidth = edit.getWindowManager().getDefaultDisplay().getWidth();
		assertTrue(MySpData.getIsCenter(edit, HintBoxActivity.SKYONE));
		assertEquals((screenWidth - box.getWidth()) / 2,
				MySpData.getCurrentData(edit, "left", HintBoxActivity.SKYONE));
		// The stored top starts at 50 and the drag adds its dy of 60, giving 110.
		assertEquals(50 + 60, MySpData.getCurrentData(edit, "top", HintBoxActivity.SKYONE));
		assertEquals("已保存成功 ", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
	}

	// off centre the box also moves sideways but stays on the screen; giving up keeps what was stored
	@Test
	public void uncentredBoxStopsAtScreenEdgeAndGivingUpKeepsStoredPosition() {
		// hintbox_2_edit edits the style stored under SKYTWO.
		HintBoxEditViewActivity edit = openEdit(R.id.hintbox_2_edit, HintBoxEditViewActivity.class);
		View box = edit.findViewById(R.id.hintbox_visible_box);
		// Clicking the checkbox turns centring off, so the next drag can also move the box
		// sideways.
		edit.findViewById(R.id.checkbox).performClick();
		idle();

		// A move of -2000 px goes past any screen edge, and the box stops at left 0 rather than
		// going off screen.
		drag(edit, box, -2000, 30);
		assertEquals(0, box.getLeft());

		// The screen's own back button brings up the same prompt as the back key.
		edit.findViewById(R.id.hitbox_edit_back).performClick();
		// The negative button discards the edit. The stored centre flag stays true and top stays
		// 50, even though the checkbox and the drag changed both on screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		assertTrue(MySpData.getIsCenter(edit, HintBoxActivity.SKYTWO));
		assertEquals(50, MySpData.getCurrentData(edit, "top", HintBoxActivity.SKYTWO));

		// without a change, back leaves at once
		HintBoxEditViewActivity again = openEdit(R.id.hintbox_2_edit, HintBoxEditViewActivity.class);
		// A fresh screen starts from the stored values with nothing changed, so back finishes at
		// once and shows no prompt.
		again.findViewById(R.id.hitbox_edit_back).performClick();
		assertTrue(again.isFinishing());
	}

	// Size and bold, colour, alpha and the next of the ten backgrounds are saved for the dialog box
	@Test
	public void dialogBoxEditSavesSizeColourAlphaAndSwipedBackground() {
		// hintbox_4_edit opens HintBoxEdit02Activity, which stores its values under
		// HintBoxActivity.MYDIALOG.
		HintBoxEdit02Activity edit = openEdit(R.id.hintbox_4_edit, HintBoxEdit02Activity.class);
		TextView preview = (TextView) edit.findViewById(R.id.button_view);

		edit.findViewById(R.id.size_linear).performClick();
		Dialog sizeDialog = ShadowDialog.getLatestDialog();
		// The size dialog opens holding 20, the size in force before this test changes it.
		assertEquals("20", ((EditText) sizeDialog.findViewById(R.id.textsize_edit)).getText().toString());
		((EditText) sizeDialog.findViewById(R.id.textsize_edit)).setText("28");
		// The bold row toggles bold on, and yes applies both the size and bold to the screen
		// before anything is saved.
		sizeDialog.findViewById(R.id.isbold_rel).performClick();
		sizeDialog.findViewById(R.id.yes).performClick();
		idle();
		assertEquals("28", ((TextView) edit.findViewById(R.id.size)).getText().toString());

		edit.findViewById(R.id.color_linear).performClick();
		// The colour is typed in lower case. The label shows it in upper case, and the preview
		// text takes it as an opaque RGB colour.
		Dialog colorDialog = ShadowDialog.getLatestDialog();
		((EditText) colorDialog.findViewById(R.id.color_edit)).setText("ff8000");
		colorDialog.findViewById(R.id.yes).performClick();
		idle();
		assertEquals("FF8000", ((TextView) edit.findViewById(R.id.color)).getText().toString());
		assertEquals(Color.rgb(0xFF, 0x80, 0x00), preview.getCurrentTextColor());

		((SeekBar) edit.findViewById(R.id.seekbar)).setProgress(128);
		// The seek bar was just set to 128, which is saved as Alpha. The pager starts on the first
		// background, and moving it to item 1 makes bg_location101 the one that is saved.
		ViewPager backgrounds = (ViewPager) edit.findViewById(R.id.viewpager);
		assertEquals(0, backgrounds.getCurrentItem());
		backgrounds.setCurrentItem(1);
		idle();

		// The top bar's right button saves every value at once and shows the success toast.
		edit.findViewById(R.id.top_bar_right).performClick();
		assertEquals("已保存成功 ", ShadowToast.getTextOfLatestToast());
		String p = HintBoxActivity.MYDIALOG;
		assertEquals(28, MySpData.getCurrentData(edit, "textSize", p));
		assertTrue(MySpData.getTextTheme(edit, "isbold", p));
		assertEquals(Color.rgb(0xFF, 0x80, 0x00), MySpData.getCurrentData(edit, "TextColor", p));
		assertEquals(128, MySpData.getCurrentData(edit, "Alpha", p));
		// The background id is read without a style key, unlike the values above, so it is stored
		// once for the whole app.
		assertEquals(R.drawable.bg_location101, MySpData.getCurrentBgId(edit));
	}

	// a colour that is not six hex digits is refused and nothing changes
	@Test
	public void colourDialogRefusesNonHexColour() {
		HintBoxEdit02Activity edit = openEdit(R.id.hintbox_4_edit, HintBoxEdit02Activity.class);
		edit.findViewById(R.id.color_linear).performClick();
		// G is not a hex digit, so this six-character value is not a valid colour.
		Dialog colorDialog = ShadowDialog.getLatestDialog();
		((EditText) colorDialog.findViewById(R.id.color_edit)).setText("12345G");
		// Typing a bad value neither closes nor replaces the colour dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Yes is refused: a toast tells the user how to enter a colour, the dialog stays open and
		// the colour label keeps FFFFFF.
		colorDialog.findViewById(R.id.yes).performClick();
		assertEquals("颜色请点击圆环或填写16进制的RGB颜色", ShadowToast.getTextOfLatestToast());
		assertTrue(colorDialog.isShowing());
		assertEquals("FFFFFF", ((TextView) edit.findViewById(R.id.color)).getText().toString());
	}
}
