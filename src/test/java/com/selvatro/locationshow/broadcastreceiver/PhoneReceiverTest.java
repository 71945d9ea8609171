/*
 * Exercises the phone receiver with ordered outgoing-call broadcasts and phone-state broadcasts,
 * and checks the OneService caller window it opens. dial sends the number as the ordered
 * broadcast's initial result data and returns whatever result data is left at the end, which shows
 * how the app rewrote the number. phoneState sets the shadow TelephonyManager state and broadcasts
 * the change. startedActivity polls for the window's intent, and each test then builds the window
 * from it by hand. hangUp sends an idle state after every test, so no call is left active for the
 * next one.
 */
package com.selvatro.locationshow.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.entity.ContactItem;
import com.selvatro.locationshow.myinterface.CallReplyListener;
import com.selvatro.locationshow.service.OneService;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.view.WinView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Outgoing and incoming calls through PhoneReceiver, and the caller window's replies. */
@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {

	private Application app;
	/**
	 * A one-slot array lets the anonymous final receiver in dial hand its result back; dial resets
	 * it to null before each send, so a broadcast that never reaches the final receiver yields
	 * null.
	 */
	private final String[] result = new String[1];

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void hangUp() {
		// Runs after every test, including failed ones, so the receiver always ends in the idle
		// call state.
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
	}

	@Test
	public void outgoingCallGetsChosenPrefixAndOpensCallerWindow() throws Exception {
		// With choice 2 stored, 13800138000 comes back as 1259313800138000, that is, with five
		// digits put in front of it.
		MySpData.setIpcallNum(app, 2);
		assertEquals("1259313800138000", dial("13800138000"));
		assertEquals(OneService.class.getName(), startedActivity().getComponent().getClassName());
	}

	@Test
	public void numberThatAlreadyHasPrefixIsLeftAlone() throws Exception {
		// With choice 5 and the prefix 17909 stored, the plain number gets 17909 in front, but a
		// number that already starts with 17909 comes back unchanged rather than prefixed twice.
		MySpData.setIpcallNum(app, 5);
		MySpData.setSelfIp(app, "17909");
		assertEquals("1790913800138000", dial("13800138000"));
		// An idle state between the two dials ends the first call before the second one starts.
		hangUp();
		assertEquals("1790913800138000", dial("1790913800138000"));
	}

	@Test
	public void ringingShowsNumberAndLocationAndIdleClosesWindow() throws Exception {
		// The number arrives with a country code, spaces and dashes, and the window is expected to
		// show it as +8613800138000.
		phoneState(TelephonyManager.CALL_STATE_RINGING, "+86 138-0013-8000");
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		Activity window = Robolectric.buildActivity(OneService.class, startedActivity()).setup().get();
		String texts = texts(window.getWindow().getDecorView());
		assertTrue(texts, texts.contains("+8613800138000"));
		assertTrue(texts, texts.contains("北京 移动"));
		// the centred box is laid out at the centre
		View box = window.findViewById(R.id.hintbox_visible_box);
		// Integer division gives the centred left edge; for example, a 480-wide display and a
		// 300-wide box give (480 - 300) / 2 = 90.
		assertEquals((window.getWindowManager().getDefaultDisplay().getWidth() - box.getWidth()) / 2, box.getLeft());

		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(window.isFinishing());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void incomingCallIsAnsweredWithTheHeadsetButton() throws Exception {
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		Activity window = Robolectric.buildActivity(OneService.class, startedActivity()).setup().get();
		View slider = window.findViewById(R.id.android_in_slide);
		long now = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A move to x = 5000 lies far past any slider's width, so it carries the slider to its
		// end.
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5000, 0, 0));
		// The count is taken after the first answer, so any broadcast sent by the later move would
		// make it larger.
		int sent = shadowOf(app).getBroadcastIntents().size();
		boolean pressed = false;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Using |= keeps the flag true once any MEDIA_BUTTON broadcast has been seen, whatever
			// order the intents are in.
			pressed |= "android.intent.action.MEDIA_BUTTON".equals(intent.getAction());
		}
		assertTrue(pressed);
		// held at the edge, the slider answers only once
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5100, 0, 0));
		assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void outgoingWindowTurnsSpeakerOnAndHides() throws Exception {
		dial("13800138000");
		Activity window = Robolectric.buildActivity(OneService.class, startedActivity()).setup().get();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The call volume is set to 3 before the speaker is switched on, so the later check can
		// show that this value comes back when the speaker is turned off.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		window.findViewById(R.id.android_out_ky).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		// turning it off again gives back the call volume of before
		window.findViewById(R.id.android_out_ky).performClick();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		window.findViewById(R.id.android_out_hide).performClick();
		assertTrue(window.isFinishing());
	}

	@Test
	public void hangingUpClosesOutgoingWindowWhenIncomingDisplayIsOff() throws Exception {
		// With the incoming display turned off, the outgoing window must still close when the call
		// ends.
		MySpData.setIsShowIn(app, false);
		dial("13800138000");
		Activity window = Robolectric.buildActivity(OneService.class, startedActivity()).setup().get();
		// Going OFFHOOK and then IDLE acts out a call being connected and then hung up.
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(window.isFinishing());
		// the next outgoing call opens its own window
		dial("13800138000");
		assertEquals(OneService.class.getName(), startedActivity().getComponent().getClassName());
	}

	@Test
	public void winStyleButtonsReplyOnlyOnce() {
		final List<String> replies = new ArrayList<String>();
		// The view is built directly with an empty ContactItem, outside any activity, so its
		// listener is the only place its replies go.
		WinView win = new WinView(app, new ContactItem());
		win.replyListen = new CallReplyListener() {
			public void onYesReply() {
				replies.add("yes");
			}
			public void onNoReply() {
				replies.add("no");
			}
			public void onHideReply() {
			}
			public void onKyReply(boolean isky) {
			}
		};
		win.setCallModeView(true);
		// Sliding to -5000 pushes the decline button fully to the left; the answer button is then
		// slid fully to the right.
		slide(win.findViewById(R.id.win_in_no_btn), -5000);
		// the call was declined: the answer button no longer replies
		slide(win.findViewById(R.id.win_in_yes_btn), 5000);
		assertEquals(Arrays.asList("no"), replies);
		win.cancelTime();
	}

	/**
	 * Sends a down at (10, 10), a move to toX and an up at toX, 10 ms apart, all on the same row.
	 */
	private static void slide(View button, float toX) {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	private String dial(String number) {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		call.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		result[0] = null;
		// The final receiver runs after every other receiver of the ordered broadcast. The initial
		// data is the dialled number, so an unchanged result equals the input.
		app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Draining the main looper lets the whole ordered chain, including the final receiver,
		// finish before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	public static void phoneState(int state, String number) {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow's state is set before the broadcast, so a receiver that asks TelephonyManager
		// sees the same state the intent announces.
		shadowOf(tm).setCallState(state, number);
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra("incoming_number", number);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The receiver opens the window from a thread after 500 ms. */
	public static Intent startedActivity() throws InterruptedException {
		// Polls up to 40 times at 50 ms, about 2 seconds, which covers the 500 ms delay; returns
		// null if no activity was started in that time.
		Intent started = null;
		for (int i = 0; i < 40 && started == null; i++) {
			Thread.sleep(50);
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return started;
	}

	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Unlike the screen dump in StartApp, this collects every TextView whether or not it is
		// shown.
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
