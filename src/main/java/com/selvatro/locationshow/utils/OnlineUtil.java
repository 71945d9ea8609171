/*
 * Static network helpers for a phone-number location feature: finding the newest data version,
 * downloading a data file or an app package to external storage, and looking up a caller's number
 * online. replyUnknown drives the lookup: it normalizes the number, updateNumberInfo queries a web
 * page and parses it into a NumberInfo, and a changed result is saved to preferences, appended to
 * the local data file and reported by backToServer. Network and file errors are printed and turned
 * into null or false results rather than thrown.
 */
package com.selvatro.locationshow.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selvatro.locationshow.download.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class OnlineUtil {

	
	/**
	 * Prefix for data files; updateData appends the version and ".txt" to it.
	 */
	static final String UPDATE_URL_HEAD = "http://update.example/mobile/";
	/**
	 * Page whose body getNewestDbVer scans for the version marker.
	 */
	static final String TEST_UPDATE_URL = "http://update.example/xml/mobile/update.jsp";
	
	/**
	 * Lookup prefix; updateNumberInfo appends the normalized number to it.
	 */
	private static final String QUERY_URL = "http://www.ip138.com:8080/search.asp?action=mobile&mobile=";
	/**
	 * These three patterns are run by PatternUtil.parseString over the lookup page, each capturing
	 * one field: province, city and card type.
	 */
	private static final String PROVINCE_REG = "卡号归属地(.+?)&nbsp;.+?</TD>";
	private static final String CITY_REG = "卡号归属地.+?&nbsp;(.+?)</TD>";
	private static final String TYPE_REG = "卡&nbsp;类&nbsp;型(.+?)</TD>";
	/**
	 * Returns the newest data version, or null when there is no response, no marker, or the body
	 * is too short.
	 */
	public static String getNewestDbVer(Context context) {
		String url = TEST_UPDATE_URL;
		String result = null;
		HttpEntity entity = Tools.connectToURL(context, url);
		if(entity != null) {
			try {
				String backStr = EntityUtils.toString(entity, "UTF-8");
				int p = backStr.indexOf("ver=");
				if(p > 0) {
					// Skips the four marker characters plus one more and keeps the next eight
					// characters: in `<a ver="12345678"/>`, p is 3 and the result is characters 8
					// through 15, "12345678".
					result = backStr.substring((p+5), (p+5+8));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Downloads the data file for updateVer, or for the newest version when updateVer is null or
	 * empty, and returns true once it is written.
	 */
	public static boolean updateData(Context context, String updateVer) {
		boolean isSucceed = false;
		String currentVer = LocalUtil.getCurrentDbVer();
		if(updateVer == null || updateVer.equals("")) updateVer = getNewestDbVer(context);
		// The version becomes part of a file name, so anything with a path separator or a dot name
		// is refused.
		if(updateVer == null || !isPlainFileName(updateVer)) {
			return isSucceed;
		}
		String url = UPDATE_URL_HEAD + updateVer + ".txt";
		HttpEntity entity = Tools.connectToURL(context, url);
		if(entity != null) {
			try {
				String result = EntityUtils.toString(entity, "GBK");
				if(result != null && result.length() > 0) {
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						String path = MyUtils.getFilePath(MyConstants.DB_PATH);
						File dir = new File(path);
						if(!dir.exists()) {
							dir.mkdirs();
						}
						// The text is appended to the file of the current version, which is then
						// renamed to the new version.
						File file = new File(path + currentVer + ".txt");
						if(!file.exists())
							file.createNewFile();
						FileOutputStream out = new FileOutputStream(file, true);
						try {
							out.write(result.getBytes());
						} finally {
							out.close();
						}
						file.renameTo(new File(path + updateVer +".txt"));
						isSucceed = true;
						// Stores the number of characters, not bytes.
						MySpData.saveDBData(context, "data_size", result.length());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSucceed;
	}
	
	/**
	 * Downloads the package from the stored update URL to a temporary file and returns the final
	 * ".apk" path, or null when no URL is set, the URL is the default, or storage is not mounted.
	 */
	public static String downloadPackage(Context context) {
		String result = null;
		String url = MySpData.getUpdateUrl(context);
		if(url == null || url.equals("") || url.equals(MySpData.DEFAULTUPDATEURL)) {
			return null;
		}
		HttpEntity entity = Tools.connectToURL(context, url);
		try {
			if(entity != null) {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String path = MyConstants.PACKAGE_PATH;
					File file = new File(path);
					if(!file.exists()) {
						file.mkdirs();
					}
					String allName = "来电归属地";
					File tempFile = new File(path + allName + ".temp");
					// Writing to a ".temp" file first means a partial download never takes the
					// final name.
					if(!tempFile.exists()) tempFile.createNewFile();
					InputStream input = entity.getContent();
					OutputStream output = new FileOutputStream(tempFile);
					try {
						byte[] buffer = new byte[1024];
						int readOut = 0;
						while((readOut = input.read(buffer)) != -1) {
							output.write(buffer, 0, readOut);
						}
						output.flush();
					} finally {
						output.close();
						input.close();
					}
					File successFile = new File(path + allName + ".apk");
					// Any earlier package is deleted so the rename can take its name.
					if(successFile.exists()) successFile.delete();
					tempFile.renameTo(new File(successFile.getAbsolutePath()));
					result = successFile.getAbsolutePath();		
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Looks up a number online and records and reports its location when it differs from what
	 * preferences hold; numbers shorter than seven characters are ignored.
	 */
	public static final void replyUnknown(Context context, String number) {
		String normallyNumber = LocalUtil.getRealCallNumber(number);
		if(normallyNumber == null || normallyNumber.length() < 7) {
			return;
		}
		// Short numbers are padded, so "1381234" becomes "13812340000".
		while(normallyNumber.length() < 11) { //11到13位都是有效的，其中 真实移动手机号为11位
			normallyNumber += "0";
		}
		String temp = normallyNumber;
		// Country prefixes are stripped: "8613812345678", thirteen characters long, becomes
		// "13812345678".
		if(temp.substring(0, 3).equals("+86"))  
			normallyNumber = temp.substring(3);
		else if(temp.subSequence(0, 2).equals("86") && temp.length() == 13)
			normallyNumber = temp.substring(2);
		else if (temp.length() >= 16) {
			// a number without "+86" or "86" prefix and length >= 16:
			// drop its first five digits
			normallyNumber = temp.substring(5);
		}
		
		// Mobile numbers are cut to eleven digits, except that seventeen-digit ones lose their
		// first five.
		if(normallyNumber.startsWith("1")) {  //移动手机号17位的处理
			if(normallyNumber.length() == 17) {
				normallyNumber = normallyNumber.substring(5);
			} else {
				normallyNumber = normallyNumber.substring(0, 11);
			}
		}
		
		NumberInfo info = updateNumberInfo(context, normallyNumber);
		if(info != null) {
			String givenLocation = info.getLocation() + "";
			// 获取的归属地是有前缀，显示时没有所以需要处理
			if(givenLocation.contains(" ")) {
				// Keeps the text from the first space onward, so the carrier label is dropped but
				// the space stays.
				givenLocation = givenLocation.substring(givenLocation.indexOf(" "));
			}
			// 比较本地库和服务器返回的号码归属地是否一样，不一样则更新本地库
			if(!MySpData.getMyData(context, normallyNumber).equals(givenLocation)) {
				MySpData.saveMyData(context, normallyNumber, givenLocation);
				// Only the first seven digits are stored as the key of the new line.
				String text = normallyNumber.substring(0, 7);  //利用前7位号码作为存储的号
				//吧数据新写进本地数据库
				text += (" " + info.getLocation() + "\r\n");
				String path = LocalUtil.getCurrentDbFile();
				try {
					File file = new File(path);
					if(!file.exists()) 
						file.createNewFile();
					FileOutputStream out = new FileOutputStream(file, true);
					try {
						out.write(text.getBytes());
					} finally {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On a write failure the result is not reported to the server.
					return;
				}
			}
			backToServer(context, info);
		}
	}
	
	/**
	 * Queries the lookup page and builds a NumberInfo, or returns null when the number is too
	 * short, a field is missing, or an error occurs.
	 */
	private static final NumberInfo updateNumberInfo(Context context, String number){
		 NumberInfo info = null;
		if(number == null || number.length() < 7) {
			return info;
		}
		String url = QUERY_URL + number;
		HttpEntity entity = Tools.connectToURL(context, url);
		if(entity != null) {
			try {
				String result = EntityUtils.toString(entity, "GBK");
				// Joins the page into a single line before the patterns run.
				if(result != null && result.contains("\r\n"))
					result = result.replaceAll("\r\n", "");
				if(result != null && result.length() > 0) {
					String province = PatternUtil.parseString(PROVINCE_REG, result);
					String city = PatternUtil.parseString(CITY_REG, result);
					String cardStyle = PatternUtil.parseString(TYPE_REG, result);
					// Keeps only the text after the last '>', removing leftover markup.
					if(province != null && province.contains(">"))
						province = province.substring(province.lastIndexOf(">") + 1);
					if(cardStyle != null && cardStyle.contains(">"))
						cardStyle = cardStyle.substring(cardStyle.lastIndexOf(">") + 1);
					// A blank type still lets the result through.
					if(cardStyle == null || cardStyle.length() <= 0) cardStyle = " ";
					if(province != null && province.length() > 0 && city != null && city.length() > 0
							&& cardStyle != null && cardStyle.length() > 0) {
						String temp = cardStyle;
						String[] strs = new String[]{"移动","电信","联通"};
						// Reduces the type to the first of the three labels it contains; the full
						// text is kept as the card style.
						for(int i = 0; i < strs.length; i ++) {
							if(cardStyle.contains(strs[i])) {
								cardStyle = strs[i];
								break;
							}
						}
						
						info = new NumberInfo();
						info.setNumber(number);
						// Location has the form "label province.city", for example "L P.C"; with a
						// blank type the leading spaces are trimmed.
						info.setLocation((cardStyle + " " + province + "." + city).trim());
						info.setCardStyle(temp);
	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				info = null;
			}
		}
		return info;
	}
	
	/**
	 * Reports a lookup result by splitting its location back into parts and sending them as UTF-8
	 * encoded query parameters.
	 */
	private static void backToServer(Context context, NumberInfo info) {
		if(info == null) return;
		try {
			String url = "http://update.example/xml/sms_manage/add_phone_num.jsp?";
			if(info.getNumber() != null && info.getNumber().length() > 0) {
				url += "number=" + URLEncoder.encode(info.getNumber(), "UTF-8") + "&";
			}
			if(info.getLocation() != null && info.getLocation().length() > 0) {
				String vender = null, province = null, city = null;
				if(info.getLocation().contains(" "))
					vender = info.getLocation().substring(0, info.getLocation().indexOf(" "));
				if(info.getLocation().contains(" ") && info.getLocation().contains(".")) {
					// For "L P.C", vender is "L", province "P" and city "C".
					province = info.getLocation().substring(info.getLocation().indexOf(" ") + 1, info.getLocation().indexOf("."));
					city = info.getLocation().substring(info.getLocation().indexOf(".") + 1, info.getLocation().length());
				}
				if(province != null && province.length() > 0) {
					url += "province=" + URLEncoder.encode(province, "UTF-8") + "&";
				}
				if(city != null && city.length() > 0) {
					url += "city=" + URLEncoder.encode(city, "UTF-8") + "&";
				}
				if(vender != null && vender.length() > 0) {
					url += "vender=" + URLEncoder.encode(vender, "UTF-8") + "&";
				}
			}
			if(info.getCardStyle() != null && info.getCardStyle().length() > 0) {
				url += "type=" + URLEncoder.encode(info.getCardStyle(), "UTF-8");
			}
			Log.e("location", "update url = " + url);
			HttpEntity entity = Tools.connectToURL(context, url);
			if(entity != null) {
				// The response body is read and discarded.
				EntityUtils.toString(entity, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0
				&& !name.equals(".") && !name.equals("..");
	}
	
	/**
	 * Percent-encodes each character above 255 as its UTF-8 bytes, so '€' becomes "%E2%82%AC",
	 * while characters 0 to 255 are copied unchanged.
	 */
	private static String toUTF8(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0 && c <= 255) {
				sb.append(c);
			} else {
				byte[] b;
				try {
					b = Character.toString(c).getBytes("UTF-8");
				} catch (Exception ex) {
					ex.printStackTrace();
					b = new byte[0];
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					// Turns the signed byte into 0 to 255, so -30 becomes 226, "E2".
					if (k < 0)
						k += 256;
					sb.append("%" + Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return sb.toString();
	}
}
