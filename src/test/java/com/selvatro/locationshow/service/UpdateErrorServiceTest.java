package com.selvatro.locationshow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.selvatro.locationshow.StandInHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.selvatro.locationshow.StandInHost;
import com.selvatro.locationshow.R;
import com.selvatro.locationshow.entity.UpdateErrorInfo;
import com.selvatro.locationshow.ui.ChooseActivity;
import com.selvatro.locationshow.ui.Continue1Activity;
import com.selvatro.locationshow.ui.SetupActivity;
import com.selvatro.locationshow.utils.LocalUtil;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.NumberInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** Wrong-number reports, against the stand-in lookup and report servers. */
@RunWith(RobolectricTestRunner.class)
public class UpdateErrorServiceTest {

	private Application app;
	private ServiceController<UpdateErrorService> service;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		StandInHost.start();
		// This is the baseline location before any report; both report tests expect the corrected
		// one afterwards.
		assertEquals("13800138000 北京 移动", LocalUtil.getLocation(app, "13800138000", true));
	}

	@After
	public void tearDown() {
		// The field is null when no service was built, or when the test already destroyed the
		// service itself.
		if (service != null) {
			service.destroy();
		}
		StandInHost.stop();
	}

	@Test
	public void reportedNumberIsCorrectedAndReportedBack() throws Exception {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		setup.findViewById(R.id.setup_update_03).performClick();
		// The latest dialog is the one the click just opened, with its number field R.id.et.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et)).setText("13800138000");
		dialog.findViewById(R.id.button_yes).performClick();

		// The dialog's yes button only records a service start, so that intent is taken and the
		// service is created and started by hand with start id 1.
		service = Robolectric.buildService(UpdateErrorService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> "提交完成 100%".equals(title()));
		assertEquals("13800138000 广东深圳 移动", LocalUtil.getLocation(app, "13800138000", true));
		Map<String, String> report = StandInServer.reports().get(0);
		assertEquals("numbers.example", report.get("host"));
		assertEquals("13800138000", report.get("number"));
		assertEquals("广东", report.get("province"));
		assertEquals("深圳", report.get("city"));
		assertEquals("移动", report.get("vender"));
		assertEquals("移动全球通卡", report.get("type"));
	}

	@Test
	public void pausesWhenNetworkIsLostAndContinues() throws Exception {
		List<NumberInfo> numbers = new ArrayList<NumberInfo>();
		numbers.add(number("13800138000"));
		numbers.add(number("13912345678"));
		UpdateErrorInfo info = new UpdateErrorInfo();
		info.setNumberInfos(numbers);
		Bundle bundle = new Bundle();
		bundle.putSerializable("UpdateErrorInfo", info);
		Intent start = new Intent(app, UpdateErrorService.class).putExtras(bundle);

		// the network goes while the first number is looked up: its connection gets no answer, then drops
		ServerSocket lostNetwork = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The 10 second timeout bounds accept, so a service that never connects makes the test
		// fail instead of hang.
		lostNetwork.setSoTimeout(10000);
		String standIn = System.getProperty("http.proxyPort");
		// Pointing the proxy at this listener, which accepts on a free loopback port but never
		// replies, leaves the first lookup blocked as if the network had stalled.
		System.setProperty("http.proxyPort", String.valueOf(lostNetwork.getLocalPort()));
		service = Robolectric.buildService(UpdateErrorService.class, start).create().startCommand(0, 1);
		Socket lookup = lostNetwork.accept();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Clearing the active network makes the service find no connection when it handles the
		// change broadcast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(UpdateErrorService.CONNECTIVITY_CHANGE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		System.setProperty("http.proxyPort", standIn);
		// Closing the listener and the accepted socket drops the blocked lookup with an error,
		// which ends the worker's run.
		lostNetwork.close();
		lookup.close();
		// Waits while the main looper has nothing queued, up to about 10 seconds; the loop stops
		// once the worker has posted its final message.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20); // until the worker stops: its last act is a message to the service
		}
		assertTrue(title().startsWith("网络不可用"));
		// The second number was never requested, so the worker stopped after the first.
		assertFalse(StandInServer.requests().toString().contains("mobile=13912345678"));

		// The network comes back before Continue1Activity runs, so the continued service finds a
		// connection.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The paused notification's content intent is a PendingIntent, and its saved intent opens
		// Continue1Activity.
		Intent next = shadowOf(notification().contentIntent).getSavedIntent();
		ActivityController<Continue1Activity> cont = Robolectric.buildActivity(Continue1Activity.class, next).setup();
		assertTrue(cont.get().isFinishing());
		// The same controller receives start id 2, so the running instance handles the resumed
		// work instead of a new one.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		waitFor(() -> "提交完成 100%".equals(title()));
		assertEquals("13912345678 浙江杭州 移动", LocalUtil.getLocation(app, "13912345678", true));
		assertEquals("13800138000 广东深圳 移动", LocalUtil.getLocation(app, "13800138000", true));
		// one network receiver for both starts, gone with the service
		Intent change = new Intent(UpdateErrorService.CONNECTIVITY_CHANGE_ACTION);
		// Even after two starts, exactly one connectivity receiver is registered.
		assertEquals(1, shadowOf(app).getReceiversForIntent(change).size());
		service.destroy();
		service = null;
		assertEquals(0, shadowOf(app).getReceiversForIntent(change).size());
	}

	@Test
	public void choosingOnFirstLaunchLeavesNoLoadingDialog() throws Exception {
		ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		// 25 rounds of 20 ms of real time, each followed by an idle, let the three background
		// loads finish and deliver their results.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20); // the three loads end before the first-launch step, 100 ms in
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Advancing the looper clock by 200 ms then runs the delayed first-launch step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(MySpData.getIsFirstIn(choose));
		Dialog loading = ShadowDialog.getLatestDialog();
		// Passes whether no dialog was ever created or the last one has been dismissed.
		assertTrue(loading == null || !loading.isShowing());
	}

	private static NumberInfo number(String number) {
		NumberInfo info = new NumberInfo();
		info.setNumber(number);
		return info;
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(R.drawable.ic_launcher);
	}

	private String title() {
		Notification n = notification();
		// String.valueOf turns a null ticker into the text "null", so only a missing notification
		// gives null here.
		return n == null ? null : String.valueOf(n.tickerText);
	}
}
