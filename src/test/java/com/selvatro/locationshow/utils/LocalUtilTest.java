package com.selvatro.locationshow.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.selvatro.locationshow.StandInHost;

/** The rules of the local number database. */
@RunWith(RobolectricTestRunner.class)
public class LocalUtilTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
		StandInHost.start();
	}

	@After
	public void tearDown() {
		StandInHost.stop();
	}

	@Test
	public void mobilePrefixOrAreaCode() {
		assertEquals("13800138000 北京 移动", LocalUtil.getLocation(context, "13800138000", true));
		assertEquals("021 上海 固定电话", LocalUtil.getLocation(context, "02187654321", true));
		assertEquals("0755 广东深圳 固定电话", LocalUtil.getLocation(context, "0755", true));
		assertEquals("", LocalUtil.getLocation(context, "075", true));
		assertEquals("0755 广东深圳", LocalUtil.getAreano(context, "深圳"));
		assertEquals("", LocalUtil.getAreano(context, "火星"));
	}

	@Test
	public void countryCodeAndSeparatorsAreDropped() {
		assertEquals("北京 移动", LocalUtil.getFinalLocation(context, "+8613800138000"));
		assertEquals("北京 移动", LocalUtil.getFinalLocation(context, "8613800138000"));
		assertEquals("北京 移动", LocalUtil.getFinalLocation(context, "138-0013 8000"));
		assertEquals("广东深圳 固定电话", LocalUtil.getFinalLocation(context, "+86 0755-8888 1234"));
	}

	@Test
	public void newestLineForAPrefixWins() throws Exception {
		FileOutputStream out = new FileOutputStream(LocalUtil.getCurrentDbFile(), true);
		out.write("1380013 联通 天津.天津\r\n".getBytes());
		out.close();
		assertEquals("天津 联通", LocalUtil.getFinalLocation(context, "13800138000"));
		assertEquals("13800138000 天津 联通", LocalUtil.getLocation(context, "13800138000", true));
	}

	// an update, even before any lookup, appends to the shipped database and renames it to the new
	// version; old and new lines both count
	@Test
	public void updateRenamesToTheNewVersion() {
		assertEquals(MyConstants.CURRENT_VER, LocalUtil.getCurrentDbVer());
		assertTrue(OnlineUtil.updateData(context, null));
		assertEquals("20120601", LocalUtil.getCurrentDbVer());
		assertTrue(LocalUtil.getCurrentDbFile().endsWith(File.separator + "20120601.txt"));
		assertEquals(1, new File(LocalUtil.getCurrentDbFile()).getParentFile().list().length);
		assertEquals("天津 移动", LocalUtil.getFinalLocation(context, "15201001234"));
		assertEquals("北京 移动", LocalUtil.getFinalLocation(context, "13800138000"));
	}
}
