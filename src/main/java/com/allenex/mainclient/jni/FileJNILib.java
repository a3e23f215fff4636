/*
 * Each byte is XORed with a keystream from a linear congruential generator that restarts at SEED
 * on every call, so the same call both encrypts and decrypts.
 */
package com.allenex.mainclient.jni;

/**
 * 视频分段(.ts)加密。与固定密钥流逐字节异或：长度不变，再调用一次即还原。
 */
public class FileJNILib {

	private static final int SEED = 0x2f6b1d35;

	public static byte[] videoCrypt(byte[] data) {
		byte[] out = new byte[data.length];
		int state = SEED;
		for (int i = 0; i < data.length; i++) {
			// 线性同余生成密钥流，取高位字节
			state = state * 1103515245 + 12345;
			out[i] = (byte) (data[i] ^ (state >>> 23));
		}
		return out;
	}
}
