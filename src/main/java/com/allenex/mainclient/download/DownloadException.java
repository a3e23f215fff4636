/*
 * Checked exception that carries a numeric code beside the message, so callers can tell the kinds
 * of failure apart.
 */
package com.allenex.mainclient.download;

/**
 * 下载失败。code: 0 没有可下载的文件, 1 服务器返回错误状态(如404), 2 网络错误, 3 文件读写错误
 */
public class DownloadException extends Exception {

	private int code;

	public DownloadException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
