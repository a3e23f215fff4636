/*
 * Static helpers for starting activities, showing long toasts, logging behind the LOG_ENABLE
 * switch, and driving one shared progress dialog. showProgressDialog creates or reuses that
 * dialog, and closeProgressDialog dismisses and releases it, so the two calls are meant to be used
 * as a pair.
 */
package com.allenex.mainclient.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class CommonUtils {

	/**
	 * Shared by every caller, and keeps the dialog, which is bound to its creating context, until
	 * closeProgressDialog sets it back to null.
	 */
	private static ProgressDialog mProgressDialog;

	public static final boolean LOG_ENABLE = true;
	
	public static void starActivity(Context context,Class ac){
		Intent intent=new Intent(context,ac);
		context.startActivity(intent);
	}
	
	public static void starActivity(Context context,Class ac,Bundle extras){
		Intent intent=new Intent(context,ac).putExtras(extras);
		context.startActivity(intent);
	}
	
	public static void log(String tag, String msg) {
		if (LOG_ENABLE) {
			Log.i(tag, msg);
		}

	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showToastInHandler(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showProgressDialog(Context context, String msg) {
		// An existing dialog is reused, so the context argument has no effect until
		// closeProgressDialog has cleared the field.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		
	}

	public static void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a fresh dialog for its
			// own context.
			mProgressDialog = null;
		}
	}

	public static void log_i(String tag, String msg) {
		if (LOG_ENABLE) {
			Log.i(tag, msg);
		}

	}

	public static void log_e(String tag, String msg) {
		if (LOG_ENABLE) {
			Log.e(tag, msg);
		}

	}

	public static void log_d(String tag, String msg) {
		if (LOG_ENABLE) {
			Log.d(tag, msg);
		}

	}

	public static void log_v(String tag, String msg) {
		if (LOG_ENABLE) {
			Log.v(tag, msg);
		}

	}

	public static void log_w(String tag, String msg) {
		if (LOG_ENABLE) {
			Log.w(tag, msg);
		}

	}

	public static boolean logEnabled() {
		return LOG_ENABLE;
	}

}
