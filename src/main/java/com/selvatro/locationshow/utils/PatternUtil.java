/*
 * Extracts one captured piece of text with a regular expression compiled fresh on each call.
 */
package com.selvatro.locationshow.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtil {
	/**
	 * 返回text中第一个匹配处的第一组，没有匹配时返回null。
	 */
	public static String parseString(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (m.find()) {
			// The regex needs at least one group, otherwise group(1) throws.
			return m.group(1);
		}
		return null;
	}
}
