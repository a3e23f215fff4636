package com.allenex.mainclient.util;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	/**
	 * text 的 MD5（小写十六进制）；key 不为空时为以 key 为密钥的 HMAC-MD5
	 */
	public static String md5HexDigest(String text, String key) {
		try {
			byte[] data = text.getBytes("UTF-8");
			byte[] digest;
			if (StringUtils.isEmpty(key)) {
				digest = MessageDigest.getInstance("MD5").digest(data);
			} else {
				Mac mac = Mac.getInstance("HmacMD5");
				mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
				digest = mac.doFinal(data);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
