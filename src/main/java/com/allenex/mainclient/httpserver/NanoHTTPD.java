/*
 * Loopback file server for offline playback, built on the NanoHTTPD library. Each request path is
 * resolved under wwwroot and checked to stay inside it. The file is then read whole into memory
 * and returned, with .ts segments passed through FileJNILib.videoCrypt and playlists given the HLS
 * MIME type.
 */
package com.allenex.mainclient.httpserver;

import com.allenex.mainclient.jni.FileJNILib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 本地HTTP服务：在本机回环地址上提供下载目录中的文件，供离线播放。
 * .ts 分段按下载时的加密还原后返回。构造后立即开始服务。
 */
public class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

	private File wwwroot;

	public NanoHTTPD(int port, File wwwroot) throws IOException {
		super("localhost", port);
		this.wwwroot = wwwroot;
		// Serving starts inside the constructor, so the server is listening once construction
		// returns; true runs its thread as a daemon.
		start(SOCKET_READ_TIMEOUT, true);
	}

	@Override
	public Response serve(IHTTPSession session) {
		File file = new File(wwwroot, session.getUri());
		try {
			// 只提供下载目录之内的文件
			if (!file.isFile() || !file.getCanonicalPath().startsWith(wwwroot.getCanonicalPath() + File.separator)) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "404 Not Found");
			}
			// The whole file is buffered, because the .ts transform works on the complete byte
			// array.
			byte[] b = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(b);
			} finally {
				in.close();
			}
			String name = file.getName();
			// With no dot, lastIndexOf gives -1 and the whole name becomes the suffix.
			String suffix = name.substring(name.lastIndexOf(".") + 1);
			String mime = getMimeTypeForFile(name);
			if (suffix.equals("ts")) {
				b = FileJNILib.videoCrypt(b);
			} else if (suffix.equals("m3u8")) {
				mime = "application/vnd.apple.mpegurl";
			}
			return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(b), b.length);
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
	}
}
