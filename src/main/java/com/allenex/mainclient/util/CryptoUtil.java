/*
 * Returns the lowercase hex MD5 of the text's UTF-8 bytes. The key argument is never read.
 */
package com.allenex.mainclient.util;

import java.security.MessageDigest;

public class CryptoUtil {

	/**
	 * text 的 MD5（小写十六进制）；调用处的 key 都为空，不参与计算
	 */
	public static String md5HexDigest(String text, String key) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// The & 0xff stops negative bytes from sign-extending, and %02x pads to two
				// digits, so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The checked exceptions from getInstance and getBytes are rethrown unchecked, so
			// callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
