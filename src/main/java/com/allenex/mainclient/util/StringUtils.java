/*
 * Small string helpers: an empty check, a random alphanumeric string, and truncation with an
 * ellipsis.
 */
package com.allenex.mainclient.util;

import java.util.Random;

public class StringUtils {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random RANDOM = new Random();

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 由字母和数字组成的随机字符串
	 */
	public static String getRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 62 in CHARS. Length 0 gives "", and a
			// negative length throws from the StringBuilder constructor.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 超过 max 个字符时截断并加 "..."
	 */
	public static String subString(String str, int max) {
		if (str == null || str.length() <= max) {
			return str;
		}
		// The result can be max + 3 characters long. For example, "abcdef" with max 4 gives
		// "abcd...".
		return str.substring(0, max) + "...";
	}
}
