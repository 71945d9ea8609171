/*
 * Wraps one HTTP GET into an HttpEntity holding the response stream, length and type. It also
 * answers two device questions: whether any network is connected and whether Wi-Fi is switched on.
 * Callers read and close the entity's stream themselves.
 */
package com.selvatro.locationshow.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;

/**
 * 网络工具：取网页内容，查网络状态
 */
public class Tools {

	/**
	 * 连接 url，返回 200 时的内容（流、长度、类型），否则返回 null。
	 * 用 HttpURLConnection，所以走 JVM 的代理设置（http.proxyHost/http.proxyPort）。
	 */
	public static HttpEntity connectToURL(Context context, String url) {
		try {
			// openConnection does not send anything yet; getResponseCode below sends the request
			// and waits for the status.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200, such as 206 or 304, closes the connection and yields
			// null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			BasicHttpEntity entity = new BasicHttpEntity();
			// The connection is left open, and the caller owns this stream and closes it after
			// reading.
			entity.setContent(conn.getInputStream());
			// This is -1 when the response gives no length.
			entity.setContentLength(conn.getContentLength());
			entity.setContentType(conn.getContentType());
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 是否有可用的网络连接 */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that counts as
		// not connected.
		return info != null && info.isConnected();
	}

	/** Wi-Fi 是否打开 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager manager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// This reports only whether the radio is on, not whether it has joined a network.
		return manager.isWifiEnabled();
	}
}
