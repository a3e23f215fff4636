/*
 * Resolves the download directory and keeps small JSON caches in the internal files directory: one
 * course-list file per user, cources_<uid>.json, and one free-listening list. write logs and
 * swallows I/O errors, while read returns the whole file as UTF-8 and throws. getCacheCources
 * reports its result to the listener on the caller's thread before it returns.
 */
package com.allenex.mainclient.util;

import android.content.Context;
import android.os.Environment;

import com.allenex.mainclient.network.CacheCourceListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {

	private static final String FREE_CACHE = "free_cources.json";

	/**
	 * 下载目录：外部存储中应用的目录（不可用时为应用内部 files 目录）下的 download/，以 "/" 结尾
	 */
	public static String getDownloadPath(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files directory is used instead.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, "download");
		// Called on every lookup. When the directory already exists, mkdirs returns false and
		// nothing changes.
		dir.mkdirs();
		// Callers such as DownLoadService.delete add a name straight onto this string and rely on
		// the trailing slash.
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 外部存储的可用空间（字节）
	 */
	public static long getAvailableExternalMemorySize() {
		// Measures the public external storage root, not the directory getDownloadPath may choose.
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * 缓存用户的课程列表，供离线登录时使用
	 */
	public static void cacheCources(Context context, int uid, String json) {
		write(courceCache(context, uid), json);
	}

	public static void getCacheCources(Context context, int uid, CacheCourceListener listener) {
		try {
			// A missing file throws FileNotFoundException, an IOException; unparsable text throws
			// JSONException. Both go to onLoadCacheError.
			listener.onLoadCacheComplete(new JSONObject(read(courceCache(context, uid))));
		} catch (IOException e) {
			listener.onLoadCacheError(e);
		} catch (JSONException e) {
			listener.onLoadCacheError(e);
		}
	}

	/**
	 * 缓存免费视听列表
	 */
	public static void cacheFree(Context context, String json) {
		write(new File(context.getFilesDir(), FREE_CACHE), json);
	}

	/**
	 * 缓存的免费视听列表，没有时返回 null
	 */
	public static JSONArray getCacheFree(Context context) {
		try {
			return new JSONArray(read(new File(context.getFilesDir(), FREE_CACHE)));
		} catch (Exception e) {
			return null;
		}
	}

	private static File courceCache(Context context, int uid) {
		return new File(context.getFilesDir(), "cources_" + uid + ".json");
	}

	private static void write(File file, String text) {
		try {
			// FileOutputStream truncates, so each write replaces the whole cache file.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			CommonUtils.log("FileUtil", e.toString());
		}
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
