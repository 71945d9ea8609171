/*
 * Drives the app under Robolectric along a first launch and dumps each screen it reaches. The
 * welcome activity is built and its pager is jumped to the last page. That page's start button
 * records an intent, and MainActivity is built from that intent by hand. A battery-changed
 * broadcast is sent and the looper drained before the home screen is shown. show prints the
 * visible texts found by the recursive printTexts walk, then draws the decor view into a PNG under
 * target/screens, so each activity must already be set up and laid out before show is called.
 */
package com.selvatro.locationshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvatro.locationshow.ui.MainActivity;
import com.selvatro.locationshow.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command (see README): starts the app under Robolectric as a phone's launcher would,
 * goes through the first-run guide's start button to the home screen, and prints each shown
 * screen's visible texts and writes its screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewPager);
		// Index 2 is the third and last guide page; passing false skips the scroll animation, so
		// one idle is enough for that page and its start button to exist.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		show("welcome", welcome);

		pager.findViewById(R.id.welcome_start).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// Robolectric only records the start, so the home screen is built from that recorded
		// intent, carrying over whatever extras the click put in it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// Level 80 over scale 100 makes a battery reading of 80 percent.
		battery.putExtra("level", 80);
		battery.putExtra("scale", 100);
		main.sendBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		show("main", main);
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		printTexts(root);
		// The decor view must already have a non-zero size from setup and layout, since
		// Bitmap.createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot: " + png.getPath());
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped as a whole.
		if (!view.isShown()) {
			return;
		}
		// getGlobalVisibleRect returns false for a view clipped fully out of sight, such as text
		// on a pager page that is kept but not on screen.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& view.getGlobalVisibleRect(new Rect())) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
