/*
 * Looks up phone numbers from the start intent on a web page and reports corrected locations. The
 * records go into a shared static queue, and a worker thread parses each page with regexes to get
 * carrier, province and city. When a found location differs from the one kept in preferences, the
 * service saves it, appends a line to the current database file, and reports the record to a
 * server with a GET request. One notification shows progress. A connectivity receiver sets a pause
 * flag when the network drops, which ends the loop; the completion message posts a final
 * notification, refreshes the call list when that is enabled, and stops the service.
 */
package com.selvatro.locationshow.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selvatro.locationshow.R;
import com.selvatro.locationshow.download.Tools;
import com.selvatro.locationshow.entity.UpdateErrorInfo;
import com.selvatro.locationshow.ui.Continue1Activity;
import com.selvatro.locationshow.utils.LocalUtil;
import com.selvatro.locationshow.utils.MySpData;
import com.selvatro.locationshow.utils.NumberInfo;
import com.selvatro.locationshow.utils.PatternUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class UpdateErrorService extends Service {

	private UpdateErrorInfo updateErrorInfo;

	/**
	 * Records from the latest start intent; they are copied into updateInfos only when the start
	 * is not a continue start.
	 */
	private List<NumberInfo> numberInfos;

	/**
	 * Static guard so only one worker thread runs at a time; it is cleared on completion, on a
	 * network pause and in onDestroy.
	 */
	private static boolean isUpdating = false;

	private static NotificationManager mNotificationManager;

	/**
	 * The three patterns run on the page text after CRLF pairs are removed; the province pattern
	 * captures the text before the &nbsp; separator, the city pattern the text after it.
	 */
	private static final String CITY_REG = "卡号归属地.+?&nbsp;(.+?)</TD>";

	private static final String PROVINCE_REG = "卡号归属地(.+?)&nbsp;.+?</TD>";

	private static final String TYPE_REG = "卡&nbsp;类&nbsp;型(.+?)</TD>";

	// Synchronized: a later start appends here while the worker thread reads it.
	private static List<NumberInfo> updateInfos = Collections.synchronizedList(new ArrayList<NumberInfo>());

	private static final String QUERY_URL = "http://www.ip138.com:8080/search.asp?action=mobile&mobile=";

	/**
	 * Index of the record in progress, written by the worker thread and read by the receiver for
	 * the percentage and by a continue start, which resumes at currentCount - 1 (paused at index
	 * 4, the next run starts at 3).
	 */
	private static int currentCount = 0;

	public static final String CONTINUE_ = "continue";

	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	private static boolean isContinue = false;

	/**
	 * Set by the receiver when connectivity is lost; the worker checks it after each record.
	 */
	private static boolean isPaused = false;

	private static final int PAUSED = 436;

	private NetworkChangedReceiver networkChangedReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private static final int UPDATE_ALL_END = 434;
	private static final int UPDATE_SINGLE_END = 435;

	@Override
	public void onStart(Intent intent, int startId) {
		// Runs on every start, but the helper returns early once a receiver exists, so only one is
		// registered.
		registerReceiver();
		super.onStart(intent, startId);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				updateErrorInfo = (UpdateErrorInfo) bundle
						.getSerializable(UpdateErrorInfo.class.getSimpleName());
				isContinue = bundle.getBoolean(CONTINUE_, false);
				if (updateErrorInfo != null) {
					numberInfos = updateErrorInfo.getNumberInfos();
				}
			}
		}
		// A normal start with no records stops at once; a continue start goes on without new
		// records and reuses what is still in updateInfos.
		if (!isContinue && (numberInfos == null || numberInfos.size() <= 0)) {
			stopSelf();
			return;
		}
		// Records from repeated starts pile up in the shared queue; a running loop re-reads size()
		// on every pass, so it also picks up records added while it works.
		if (numberInfos != null && !isContinue) {
			updateInfos.addAll(numberInfos);
		}
		// Without a connection the records stay queued and only a toast is shown; a later start
		// has to launch the worker.
		if(!Tools.isConnect(this)){
			showToast("请连接网络,再重试");
		}else {
			doUpdateError();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created when the service is constructed, so handleMessage runs on the main thread; the
	 * worker thread only posts message codes here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_ALL_END:
				isUpdating = false;
				int totalCount = 0;
				if (updateInfos != null) {
					totalCount = updateInfos.size();
				}
				showNotification("提交完成 100%", "错误号码数据已成功更改完毕", totalCount, false);
				doUpdateContactorList();
				stopSelf();
				break;
			}
		};
	};

	private void doUpdateError() {
		// The new records are already in updateInfos, and the running loop will reach them, so
		// only a toast is needed here.
		if (isUpdating) {
			showToast("已成功添加到提交队列中");
			return;
		}
		isUpdating = true;
		// Cleared before the thread starts so that a resumed run does not stop after its first
		// record.
		isPaused = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The call blocks until the queue is done or a pause ends it; isPaused then
				// decides which message is posted.
				updateErrorData(UpdateErrorService.this, updateInfos);
				if(isPaused){
					handler.sendEmptyMessage(PAUSED);
				}else {
					handler.sendEmptyMessage(UPDATE_ALL_END);
				}
			}
		}).start();
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Static state outlives the instance, so it is reset here, and the queue is replaced, so
		// the next start of the service begins from empty.
		currentCount = 0;
		isUpdating = false;
		isContinue = false;
		numberInfos = null;
		updateInfos = Collections.synchronizedList(new ArrayList<NumberInfo>());
		if (networkChangedReceiver != null) {
			unregisterReceiver(networkChangedReceiver);
		}
	}

	/**
	 * Every call posts under the same id, the icon resource, so each progress update replaces the
	 * previous notification.
	 */
	public void showNotification(String title, String msg, int currentCount,
			boolean isCanClick) {
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = String.valueOf(title);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		CharSequence contentTitle = String.valueOf(title);
		CharSequence contentText = msg;

		// Only clickable notifications lead back to the continue screen
		Intent notificationIntent;
		if (isCanClick) {
			notificationIntent = new Intent(this, Continue1Activity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			notificationIntent = new Intent();
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it in place
		// on each call.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);
		notification.contentIntent = contentIntent;
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (mNotificationManager != null) {
			mNotificationManager
					.notify(R.drawable.ic_launcher, notification);
		}
	}

	/**
	 * The result is truncated, not rounded: total 8 and target 3 give 300 / 8 = 37.5, shown as
	 * "37%".
	 */
	private String getPercent(int totalCount, int targetNumber) {
		int percent = (int) (targetNumber * 100.0 / totalCount);
		return percent + "%";
	}

	/**
	 * Returns null for inputs shorter than 7 characters, for a failed request, when any field
	 * fails to parse, or on an exception.
	 */
	private final NumberInfo updateNumberInfo(Context context, String number) {
		NumberInfo info = null;
		if (number == null || number.length() < 7) {
			return info;
		}
		HttpEntity entity = Tools.connectToURL(context, QUERY_URL + number);
		if (entity != null) {
			try {
				String inputStr = EntityUtils.toString(entity, "GBK");
				// The regexes use .+?, which does not cross line breaks, so CRLF pairs are removed
				// before matching.
				if (inputStr != null && inputStr.contains("\r\n")) {
					inputStr = inputStr.replaceAll("\r\n", "");
				}
				if (inputStr != null && inputStr.length() > 0) {
					String provinceStr = PatternUtil.parseString(PROVINCE_REG,
							inputStr);
					String cityStr = PatternUtil
							.parseString(CITY_REG, inputStr);
					String typeStr = PatternUtil.parseString(TYPE_REG, inputStr);
					// Keeps only the text after the last '>', which drops any markup the capture
					// picked up.
					if (provinceStr != null && provinceStr.contains(">")) {
						provinceStr = provinceStr.substring(provinceStr
								.lastIndexOf(">") + 1);
					}
					if (typeStr != null && typeStr.contains(">")) {
						typeStr = typeStr
								.substring(typeStr.lastIndexOf(">") + 1);
					}
					// A missing type becomes a single space so the record still passes the check
					// below; the final trim then removes the leading blanks.
					if (typeStr == null || typeStr.length() <= 0) {
						typeStr = " ";
					}
					if (provinceStr != null && provinceStr.length() > 0
							&& cityStr != null && cityStr.length() > 0
							&& typeStr != null && typeStr.length() > 0) {

						String cardStyle = typeStr;
						// typeStr is narrowed to the first of the three carrier names it contains,
						// while cardStyle keeps the full type text.
						String[] types = { "移动", "电信", "联通" };
						for (int i = 0; i < types.length; i++) {
							if (typeStr.contains(types[i])) {
								typeStr = types[i];
								break;
							}
						}

						info = new NumberInfo();
						info.setNumber(number);
						// The location has the form "type province.city": type X, province P and
						// city C give "X P.C"; backToServer splits it on the same space and dot.
						info.setLocation(new StringBuilder(typeStr)
								.append(" ").append(provinceStr).append(".")
								.append(cityStr).toString().trim());
						info.setCardStyle(cardStyle);
						return info;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void updateErrorData(Context context,
			List<NumberInfo> updateErrorInfos) {
		if (updateErrorInfos == null || updateErrorInfos.size() <= 0) {
			return;
		}
		int startIndex = 0;
		if (isContinue) {
			startIndex = currentCount -1;
		}
		if (startIndex < 0) {
			startIndex = 0;
		}
		Log.e("location", "startIndex==" + startIndex);
		for (int i = startIndex; i < updateErrorInfos.size(); i++) {
			currentCount = i;
			showNotification(
					"正在提交错误号码数据  "
							+ getPercent(updateErrorInfos.size(), (i + 1)),
					"当前号码：" + updateErrorInfos.get(i).getNumber() + "("
							+ updateErrorInfos.get(i).getLocation() + ")", i,true);
			String realNumber = LocalUtil.getRealCallNumber(updateErrorInfos
					.get(i).getNumber());
			// Numbers shorter than 7 characters are skipped but still count toward progress.
			if (realNumber != null && realNumber.length() >= 7) {
				// 补位为11位
				while (realNumber.length() < 11) {
					realNumber += "0";
				}
				// Country prefixes are removed: "+86" at any length, "86" only when the number has
				// exactly 13 characters, and otherwise the first five characters when there are 16
				// or more.
				if (realNumber.substring(0, 3).equals("+86")) {
					realNumber = realNumber.substring(3);
				} else if (realNumber.subSequence(0, 2).equals("86")
						&& realNumber.length() == 13) {
					realNumber = realNumber.substring(2);
				} else if (realNumber.length() >= 16) {
					realNumber = realNumber.substring(5);
				}
				// For numbers that start with 1, a 17-character value loses its first five
				// characters; any other length keeps only its first 11.
				if (realNumber.startsWith("1")) {
					if (realNumber.length() == 17) {
						realNumber = realNumber.substring(5);
					} else {
						realNumber = realNumber.substring(0, 11);
					}
				}

				NumberInfo info = updateNumberInfo(context, realNumber);
				if (info != null) {
					// Only store the location when it differs from the saved one
					String givenLocation = ""+info.getLocation();
					if(givenLocation.contains(" ")){
						givenLocation = givenLocation.substring(givenLocation.indexOf(" "));
					}
					if(!MySpData.getMyData(context, realNumber).equals(givenLocation)){
						MySpData.saveMyData(context, realNumber,givenLocation);
						String location = info.getLocation();
						// Appended line: the first seven digits, a space, the full location and
						// CRLF.
						String initialInfo = new StringBuilder(
								realNumber.substring(0, 7)).append(" ")
								.append(location).append("\r\n").toString();
						String realPath = getCurrentDbFile();
						try {
							File file = new File(realPath);
							if (!file.exists()) {
								file.createNewFile();
							}
							// Opened in append mode so earlier entries are kept.
							FileOutputStream os = new FileOutputStream(file, true);
							try {
								os.write(initialInfo.getBytes());
							} finally {
								os.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// On a write failure, the server report and the pause check are
							// skipped for this record.
							continue;
						}
					}
					// The report is sent for every successful lookup, whether or not the stored
					// location changed.
					backToServer(context, info);
				}
			}
			if(isPaused){
				return;
			}
		}
	}

	/**
	 * Builds the query from the number, the location parts and cardStyle, each UTF-8 encoded and
	 * left out when empty. The carrier is the text before the first space, the province the text
	 * between that space and the first '.', and the city the text after the '.'.
	 */
	private void backToServer(Context context, NumberInfo info) {
		if (info == null) {
			return;
		}
		try {
			String url = "http://numbers.example/xml/sms_manage/add_phone_num.jsp?";
			if (info.getNumber() != null && info.getNumber().length() > 0) {
				url += "number="
						+ URLEncoder.encode(info.getNumber(), "UTF-8") + "&";
			}
			if (info.getLocation() != null && info.getLocation().length() > 0) {
				String vender = null;
				String province = null;
				String city = null;
				if (info.getLocation().contains(" ")) {
					vender = info.getLocation().substring(0,
							info.getLocation().indexOf(" "));
				}
				if (info.getLocation().contains(" ")
						&& info.getLocation().contains(".")) {
					province = info.getLocation().substring(
							info.getLocation().indexOf(" ") + 1,
							info.getLocation().indexOf("."));
					city = info.getLocation().substring(
							info.getLocation().indexOf(".") + 1,
							info.getLocation().length());
				}
				if (province != null && province.length() > 0) {
					url += "province="
							+ URLEncoder.encode(province, "UTF-8") + "&";
				}
				if (city != null && city.length() > 0) {
					url += "city=" + URLEncoder.encode(city, "UTF-8") + "&";
				}
				if (vender != null && vender.length() > 0) {
					url += "vender=" + URLEncoder.encode(vender, "UTF-8") + "&";
				}
			}
			if (info.getCardStyle() != null && info.getCardStyle().length() > 0) {
				url += "type="
						+ URLEncoder.encode(info.getCardStyle(), "UTF-8");
			}
			Log.e("location", "update url = " + url);
			HttpEntity updateEntity = Tools.connectToURL(context, url);
			if (updateEntity != null) {
				// The response body is read and then discarded.
				EntityUtils.toString(updateEntity, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getCurrentDbFile() {
		return LocalUtil.getCurrentDbFile();
	}

	// One receiver for the service's life: registered on the first start, unregistered in onDestroy.
	private void registerReceiver() {
		if (networkChangedReceiver != null) {
			return;
		}
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
		// Priority 1000 places this receiver early among ordered receivers of the connectivity
		// broadcast.
		mFilter.setPriority(1000);
		networkChangedReceiver = new NetworkChangedReceiver();
		registerReceiver(networkChangedReceiver, mFilter);
	}

	/**
	 * do update the call_list
	 */
	private void doUpdateContactorList() {
		// The contact refresh runs only when the "call_list" option is on, and it runs on its own
		// thread.
		if (MySpData.getIsOpened(this, "call_list")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 更新记录
					LocalUtil.getAllContactInfos(UpdateErrorService.this);
				}
			}).start();
		}
	}

	/**
	 * Reacts only to loss of connectivity; connectivity broadcasts that find the network still
	 * connected are ignored.
	 */
	private class NetworkChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null
					|| !TextUtils.equals(intent.getAction(),
							CONNECTIVITY_CHANGE_ACTION)) {
				return;
			}
			if(Tools.isConnect(context)){
				return;
			}
			int totalNumber = 0;
			if(updateInfos != null){
				totalNumber = updateInfos.size();
			}
			if(totalNumber <= currentCount){
				totalNumber = 0;
			}
			// The worker returns after its current record. Clearing isUpdating lets a later start
			// launch a new worker, and the clickable notification leads to the continue screen.
			isPaused = true;
			showNotification("网络不可用,当前已经提交 "+getPercent(totalNumber, currentCount), "请开启网络，点击重试",currentCount, true);
			isUpdating = false;
		}
	}

}
