package com.selvatro.locationshow.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selvatro.locationshow.StandInHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.selvatro.locationshow.StandInHost;
import com.selvatro.locationshow.R;
import com.selvatro.locationshow.ui.SetupActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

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

/** Database update, unknown numbers and package download against the stand-in servers, reached as the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		StandInHost.start();
	}

	@After
	public void tearDown() {
		StandInHost.stop();
	}

	/** Setup finds the newer version, updates on confirm, and stores the auto-update mode. */
	@Test
	public void databaseUpdateFromSetup() throws Exception {
		wifiOff(); // the default mode updates on Wi-Fi by itself; here the user does it
		assertEquals("", LocalUtil.getLocation(app, "18800001234", true));
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		waitFor(() -> "有更新，点击即可自动更新".equals(SetupActivity.database_ver.getText().toString()));

		setup.findViewById(R.id.setup_update_01).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "数据已更新到最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("20120601", LocalUtil.getCurrentDbVer());
		assertFalse(new File(MyUtils.getFilePath(MyConstants.DB_PATH), "20120502.txt").exists());
		assertEquals("18800001234 广东深圳 移动", LocalUtil.getLocation(app, "18800001234", true));
		assertEquals("13800138000 北京 移动", LocalUtil.getLocation(app, "13800138000", true));

		setup.findViewById(R.id.setup_update_02).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, MySpData.getAutoUpdateDBType(app));
		assertEquals("有网络时自动更新", SetupActivity.autoupdate_text.getText().toString());
	}

	@Test
	public void noUpdateOfferedWhenVersionsMatch() throws Exception {
		wifiOff();
		LocalUtil.getLocation(app, "13800138000", true);
		assertTrue(OnlineUtil.updateData(app, null));
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		waitFor(() -> "数据库:v20120601(已最新)".equals(SetupActivity.database_ver.getText().toString()));

		setup.findViewById(R.id.setup_update_01).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("数据已更新到最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedAnswerLeavesDatabase() throws Exception {
		LocalUtil.getLocation(app, "13800138000", true);
		File db = new File(LocalUtil.getCurrentDbFile());
		long length = db.length();
		assertFalse(OnlineUtil.updateData(app, "20990101")); // the server has no such version
		assertEquals(length, db.length());
		assertEquals(MyConstants.CURRENT_VER, LocalUtil.getCurrentDbVer());

		StandInServer.stop();
		assertNull(OnlineUtil.getNewestDbVer(app));
	}

	/** A caller missing from the local database is looked up online, stored and reported. */
	@Test
	public void unknownNumberLearned() throws Exception {
		assertEquals("未知归属地", LocalUtil.getFinalLocation(app, "139 1234 5678"));
		waitFor(() -> StandInServer.reports().size() == 1);
		assertEquals("浙江杭州 移动", LocalUtil.getFinalLocation(app, "139 1234 5678"));
		Map<String, String> report = StandInServer.reports().get(0);
		assertEquals("update.example", report.get("host"));
		assertEquals("13912345678", report.get("number"));
		assertEquals("浙江", report.get("province"));
		assertEquals("杭州", report.get("city"));
		assertEquals("移动", report.get("vender"));
		assertEquals("移动动感地带卡", report.get("type"));
	}

	@Test
	public void numberUnknownToLookupSiteStaysUnknown() throws Exception {
		LocalUtil.getLocation(app, "13800138000", true);
		OnlineUtil.replyUnknown(app, "13712345678");
		assertTrue(StandInServer.requests().contains("www.ip138.com /search.asp?action=mobile&mobile=13712345678"));
		assertEquals("", LocalUtil.getLocation(app, "13712345678", true));
		assertTrue(StandInServer.reports().isEmpty());
	}

	/** The package at the saved update URL is written to storage. */
	@Test
	public void packageDownload() throws Exception {
		assertNull(OnlineUtil.downloadPackage(app)); // no update URL saved yet
		MySpData.saveUpdateUrl(app, "http://update.example/soft/locationshow.apk");
		String path = OnlineUtil.downloadPackage(app);
		assertNotNull(path);
		assertEquals(new File(MyConstants.PACKAGE_PATH, "来电归属地.apk").getAbsolutePath(), path);
		assertArrayEquals(Files.readAllBytes(new File("stubs/standin/data/soft/locationshow.apk").toPath()),
				Files.readAllBytes(new File(path).toPath()));
	}

	private void wifiOff() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
	}
}
