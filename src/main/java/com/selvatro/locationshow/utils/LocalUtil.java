/*
 * Finds where a phone number is registered using a local text database, and builds contact,
 * message and call-log lists with locations. Each lookup re-reads the current database file into a
 * map from prefix to {carrier, place, city}. The current file is the one with the largest version
 * name in the DB folder, and if there is none, the bundled copy is installed first. Numbers are
 * reduced to digits and stripped of country or dial prefixes, then matched on their first seven
 * digits or, when they start with 0, on a three- or four-digit area code. Unknown numbers can
 * trigger an online lookup on a background thread.
 */
package com.selvatro.locationshow.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.selvatro.locationshow.download.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地号码库。库是 sd 卡 DB 目录下以版本号命名的文本文件（如 20120502.txt），每行
 * "号段 运营商 省.市"：号段是手机号前7位或固话区号（010、0755……）。纠错和更新都追加在文件末尾，
 * 所以同一号段以最后一行为准。文件由 OnlineUtil/UpdateErrorService 以默认编码写入，这里也以默认编码读。
 */
public class LocalUtil {

	/**
	 * 随软件发布的初始号码库（assets 里），DB 目录没有库时拷过去。和默认图片一样按类路径从安装包里读，
	 * 所以不需要 Context，更新和纠错在任何查询之前写库时也先有初始库。
	 */
	private static final String DB_ASSET = "/assets/location_db.txt";

	/**
	 * Returned by getFinalLocation and stored by newInfo when no prefix matches.
	 */
	private static final String UNKNOWN = "未知归属地";

	/**
	 * 当前库的版本号，即 DB 目录里库文件的名字；没有库文件（或没有 sd 卡）时是 CURRENT_VER。
	 */
	public static String getCurrentDbVer() {
		String ver = null;
		String path = MyUtils.getFilePath(MyConstants.DB_PATH);
		// A null path (no storage) skips both the loop and the install, and CURRENT_VER is
		// returned.
		File[] files = path == null ? null : new File(path).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (name.endsWith(MyConstants.DB_EX)) {
				// DB_EX is removed, so only the version part of the name is compared.
				name = name.substring(0, name.length() - MyConstants.DB_EX.length());
				// 有多个时取版本号最大的
				if (ver == null || name.compareTo(ver) > 0) {
					// This is string order, which matches numeric order for equal-length names:
					// "20121001" beats "20120502".
					ver = name;
				}
			}
		}
		// The install runs only when the folder exists but holds no database, and the returned
		// CURRENT_VER then names the file just written.
		if (ver == null && path != null) {
			installDb(path + MyConstants.CURRENT_VER + MyConstants.DB_EX);
		}
		return ver == null ? MyConstants.CURRENT_VER : ver;
	}

	/**
	 * Copies the bundled database byte for byte into file. The class lock, shared with readDb,
	 * keeps an install and a read from overlapping. Errors are printed and swallowed.
	 */
	private static synchronized void installDb(String file) {
		try {
			InputStream in = LocalUtil.class.getResourceAsStream(DB_ASSET);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 当前库文件的完整路径，没有 sd 卡时为 null */
	public static String getCurrentDbFile() {
		String path = MyUtils.getFilePath(MyConstants.DB_PATH);
		if (path == null) {
			return null;
		}
		// getCurrentDbVer is called here, so asking for the path can install the bundled database
		// as a side effect.
		return path + getCurrentDbVer() + MyConstants.DB_EX;
	}

	/** 去掉号码里的分隔符（空格、-、括号等），只留数字和开头的 "+" */
	public static String getRealCallNumber(String number) {
		if (number == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			} else if (c == '+' && sb.length() == 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 查号码归属地。withNumber 为 true 时返回 "号码或区号 归属地 运营商"（查询界面按空格拆开），
	 * 否则 "归属地 运营商"；查不到返回 ""。先按前7位号段查，再按区号查（号码以0开头时）。
	 */
	public static String getLocation(Context context, String number, boolean withNumber) {
		// The number is used as given, so separators or a country code in it stop a match.
		// getFinalLocation and the list builders clean numbers first.
		return findLocation(readDb(), number, withNumber);
	}

	/**
	 * Tries the seven-digit prefix first, then area codes of length 3 and 4, stopping at the first
	 * hit. first ends up as the matched area code, or as the whole number when the seven-digit
	 * prefix matched. For example, "01012345678" missing on "0101234" but hitting "010" gives "010
	 * place carrier" when withNumber is true.
	 */
	private static String findLocation(Map<String, String[]> db, String number, boolean withNumber) {
		String first = number;
		String[] info = null;
		if (number.length() >= 7) {
			info = db.get(number.substring(0, 7));
		}
		if (info == null && number.startsWith("0")) {
			// 区号三位（010、02x）或四位，互不为前缀
			for (int len = 3; len <= 4 && len <= number.length() && info == null; len++) {
				// The length bound protects short input: "05" tries no code at all and returns "".
				first = number.substring(0, len);
				info = db.get(first);
			}
		}
		if (info == null) {
			return "";
		}
		// Place comes before carrier. When the carrier is empty, trim removes the trailing space,
		// so {"", "广东深圳", "深圳"} gives "广东深圳".
		String result = info[1] + " " + info[0];
		if (withNumber) {
			result = first + " " + result;
		}
		return result.trim();
	}

	/** 按城市名查区号，返回 "区号 归属地"，查不到返回 "" */
	public static String getAreano(Context context, String placeName) {
		Map<String, String[]> db = readDb();
		// Returns the first area code, in the order prefixes first appeared in the file, whose
		// place or city equals the name exactly. The length test skips seven-digit prefixes. "深圳"
		// matches the city, "广东深圳" matches the place, but "广东" alone matches neither for a "广东.深圳"
		// line.
		for (Map.Entry<String, String[]> entry : db.entrySet()) {
			String prefix = entry.getKey();
			String[] info = entry.getValue();
			if (prefix.startsWith("0") && prefix.length() <= 4
					&& (placeName.equals(info[1]) || placeName.equals(info[2]))) {
				return prefix + " " + info[1];
			}
		}
		return "";
	}

	/**
	 * 来电/去电界面显示的归属地："归属地 运营商"。本地库没有的号码显示"未知归属地"，
	 * 有网时在后台交给 OnlineUtil.replyUnknown 到网上查并写进本地库，下次就能显示。
	 */
	public static String getFinalLocation(final Context context, final String number) {
		String location = getNormalLocation(readDb(), number);
		if (location.length() > 0) {
			return location;
		}
		// The online lookup starts only when a network is connected. Its result is not awaited, so
		// this call still returns UNKNOWN, and each such call starts its own thread.
		if (Tools.isConnect(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					OnlineUtil.replyUnknown(context, number);
				}
			}).start();
		}
		return UNKNOWN;
	}

	/** 联系人列表（type 6，内容行是号码），归属地按当前库重新查 */
	public static List<NumberInfo> getAllContactInfos(Context context) {
		List<NumberInfo> infos = new ArrayList<NumberInfo>();
		// Each phone row is one entry, so a contact with two numbers appears twice. Rows come
		// sorted by the contacts' sort key.
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null,
				"sort_key COLLATE LOCALIZED asc");
		// A null cursor gives an empty list.
		if (cursor == null) {
			return infos;
		}
		// The database is read once here and reused for every row.
		Map<String, String[]> db = readDb();
		while (cursor.moveToNext()) {
			// A null number column gives a null number, and newInfo then stores UNKNOWN as the
			// location.
			String number = getRealCallNumber(cursor.getString(1));
			NumberInfo info = newInfo(db, number, cursor.getString(0), 6);
			info.setContent(number);
			infos.add(info);
		}
		cursor.close();
		return infos;
	}

	public static List<NumberInfo> getNumbersFromContactor(Context context) {
		return getAllContactInfos(context);
	}

	/** 短信列表（type 7），每个号码一条，取最新一条短信做内容行 */
	public static List<NumberInfo> getNumbersFromMessage(Context context) {
		List<NumberInfo> infos = new ArrayList<NumberInfo>();
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"),
				new String[] { "address", "body" }, null, null, "date desc");
		if (cursor == null) {
			return infos;
		}
		// Names are keyed by cleaned number, so an address matches a contact only if both clean to
		// the same string. "+8613800138000" does not match "13800138000".
		Map<String, String> names = new HashMap<String, String>();
		for (NumberInfo contact : getAllContactInfos(context)) {
			names.put(contact.getNumber(), contact.getName());
		}
		Map<String, String[]> db = readDb();
		Map<String, NumberInfo> seen = new LinkedHashMap<String, NumberInfo>();
		while (cursor.moveToNext()) {
			String number = getRealCallNumber(cursor.getString(0));
			// Empty and already-seen numbers are skipped. The LinkedHashMap keeps the newest-first
			// order of first appearance.
			if (number == null || number.length() == 0 || seen.containsKey(number)) {
				continue;
			}
			String name = names.get(number);
			// Senders with no matching contact show their number as the name.
			NumberInfo info = newInfo(db, number, name == null ? number : name, 7);
			info.setContent(cursor.getString(1));
			seen.put(number, info);
		}
		cursor.close();
		infos.addAll(seen.values());
		return infos;
	}

	/** 通话记录（type 为通话类型 1来电 2去电 3未接），每个号码一条，内容行是最近一次的类型和时间 */
	public static List<NumberInfo> getNumbersFromCalllog(Context context) {
		List<NumberInfo> infos = new ArrayList<NumberInfo>();
		// DEFAULT_SORT_ORDER puts the newest calls first, so the first row per number is its
		// latest call.
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
						CallLog.Calls.TYPE, CallLog.Calls.DATE }, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
		if (cursor == null) {
			return infos;
		}
		// Times are formatted in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Map<String, String[]> db = readDb();
		Map<String, NumberInfo> seen = new LinkedHashMap<String, NumberInfo>();
		while (cursor.moveToNext()) {
			String number = getRealCallNumber(cursor.getString(0));
			if (number == null || number.length() == 0 || seen.containsKey(number)) {
				continue;
			}
			String name = cursor.getString(1);
			int type = cursor.getInt(2);
			// The raw call type becomes the entry's type, whatever value the provider stores.
			NumberInfo info = newInfo(db, number, name == null ? number : name, type);
			// Any type other than incoming or outgoing gets the "未接来电" label, not only missed
			// calls.
			String typeText = type == CallLog.Calls.INCOMING_TYPE ? "来电"
					: type == CallLog.Calls.OUTGOING_TYPE ? "去电" : "未接来电";
			info.setContent(typeText + " " + format.format(new Date(cursor.getLong(3))));
			seen.put(number, info);
		}
		cursor.close();
		infos.addAll(seen.values());
		return infos;
	}

	/**
	 * Builds one list entry. The location is looked up after cleaning the number and falls back to
	 * UNKNOWN.
	 */
	private static NumberInfo newInfo(Map<String, String[]> db, String number, String name, int type) {
		NumberInfo info = new NumberInfo();
		info.setNumber(number);
		info.setName(name);
		info.setType(type);
		String location = getNormalLocation(db, number);
		info.setLocation(location.length() > 0 ? location : UNKNOWN);
		return info;
	}

	/**
	 * 先去掉 +86/86 国家码和号码前的 IP 拨号前缀（与 OnlineUtil.replyUnknown 的处理相同），
	 * 再查 "归属地 运营商"，查不到返回 ""
	 */
	private static String getNormalLocation(Map<String, String[]> db, String number) {
		String real = getRealCallNumber(number);
		if (real == null) {
			return "";
		}
		// "+8613800138000" loses "+86", and a 13-digit "8613800138000" loses "86", both giving
		// "13800138000". A 12-digit number starting with 86 is kept whole.
		if (real.startsWith("+86")) {
			real = real.substring(3);
		} else if (real.startsWith("86") && real.length() == 13) {
			real = real.substring(2);
		} else if (real.length() >= 16) {
			real = real.substring(5);
		}
		return findLocation(db, real, false);
	}

	/**
	 * 读当前库：号段 -> {运营商, 归属地, 城市}，后出现的行覆盖前面的。
	 */
	private static synchronized Map<String, String[]> readDb() {
		Map<String, String[]> db = new LinkedHashMap<String, String[]>();
		// getCurrentDbFile may install the bundled database first. A null path (no storage) gives
		// an empty map, so every lookup misses.
		String path = getCurrentDbFile();
		if (path == null) {
			return db;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(path)));
			String line;
			while ((line = reader.readLine()) != null) {
				// "号段 运营商 省.市"；网上查不到卡类型时写进来的行没有运营商："号段 省.市"
				String[] fields = line.trim().split(" ");
				if (fields.length < 2) {
					continue;
				}
				// With three or more fields, the second is the carrier and the last is the place;
				// extra middle fields are ignored. For example, "1380013 移动 广东.深圳" gives {"移动",
				// "广东深圳", "深圳"}, and "010 北京.北京" gives {"", "北京", "北京"}.
				String carrier = fields.length > 2 ? fields[1] : "";
				String place = fields[fields.length - 1];
				String province = place;
				String city = place;
				int dot = place.indexOf(".");
				if (dot >= 0) {
					province = place.substring(0, dot);
					city = place.substring(dot + 1);
				}
				// 直辖市省市同名，只显示一次：北京.北京 -> 北京，广东.深圳 -> 广东深圳
				place = province.equals(city) ? city : province + city;
				// put replaces an earlier line for the same prefix, so later lines win, while the
				// prefix keeps its first position in iteration order.
				db.put(fields[0], new String[] { carrier, place, city });
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}
}
