/*
 * Thin helpers over ConnectivityManager's active network, plus a per-user preference check and a
 * confirm dialog.
 */
package com.allenex.mainclient.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allenex.mainclient.domain.GlobalModel;

public class NetWorkUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// With no active network, getActiveNetworkInfo gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否为移动网络（2G/3G）
	 */
	public static boolean is3G(Context context) {
		NetworkInfo info = activeNetwork(context);
		// True for any active network of TYPE_MOBILE, whatever its generation.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 移动网络且当前用户开启了 2G/3G 提醒（设置中的开关，默认开启）
	 */
	public static boolean is3GNotify(Context context) {
		// The switch is read from the "3gnotify" preferences under the key "<uid>_3gnotify" and
		// defaults to true when never set. It needs a user in GlobalModel; getUser is only called
		// when the network is mobile.
		return is3G(context) && context.getSharedPreferences("3gnotify", Context.MODE_PRIVATE)
				.getBoolean(GlobalModel.getInstance().getUser().getUid() + "_3gnotify", true);
	}

	/**
	 * 当前网络类型（ConnectivityManager.TYPE_*，1 为 WIFI），无网络时为 -1
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// The value comes straight from getType, or -1 when there is no active network.
		return info == null ? -1 : info.getType();
	}

	/**
	 * 确认对话框：“确定”执行 okListener，“取消”执行 cancelListener（可为 null）
	 */
	public static void alertDialog(Context context, String message,
			DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
		// cancelListener is set on the positive button and okListener on the negative one, so each
		// label stays paired with its own listener. A null listener just closes the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("取消", cancelListener).setNegativeButton("确定", okListener).show();
	}
}
