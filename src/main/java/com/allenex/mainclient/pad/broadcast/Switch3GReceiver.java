/*
 * Reacts to a broadcast by warning the user, at most once while the shared GlobalModel notify flag
 * stays unset, that they are on a 2G/3G connection. onReceive takes the activity GlobalModel
 * reports as current and picks the dialog: over PlayVideoActivity the dialog can close the player,
 * elsewhere it only informs. Both paths show nothing unless NetWorkUtil.is3G is true and the
 * per-user preference '<uid>_3gnotify' in the '3gnotify' file is true, which it is by default and
 * which the settings switch flips.
 */
package com.allenex.mainclient.pad.broadcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.pad.activity.PlayVideoActivity;
import com.allenex.mainclient.util.NetWorkUtil;

/**
 * 3G提示广播接收器
 */
public class Switch3GReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Any failure, including a null current user when the uid key is built, is only logged and
		// no dialog appears.
		try {
			Activity activity = GlobalModel.getInstance().getCurrentActivity();
			if (activity != null) {
				if (activity instanceof PlayVideoActivity) {
					notifySwitch3G(activity);
				} else {
					notifySwitch3GMain(activity);
				}
			}
		} catch (Exception e) {
			Log.e("Switch3GReceiver", e.toString());
		}
	}

	private void notifySwitch3G(final Context context) {
		if (!GlobalModel.getInstance().isNotify()) {// 没有弹出过提示框
			if (NetWorkUtil.is3G(context)) {
				SharedPreferences sp = context.getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
				boolean isCheck = sp.getBoolean(GlobalModel.getInstance().getUser().getUid() + "_3gnotify", true);
				if (isCheck) {
					// The flag is set before the dialog shows, so later broadcasts skip both
					// dialogs until something clears it.
					GlobalModel.getInstance().setNotify(true);
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续听课")
							.setNegativeButton("确定", null)
							.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Activity act = (Activity) context;
									act.finish();
								}
							}).show();
				}
			}
		}
	}

	private void notifySwitch3GMain(final Context context) {
		if (!GlobalModel.getInstance().isNotify()) {// 没有弹出过提示框
			if (NetWorkUtil.is3G(context)) {
				SharedPreferences sp = context.getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
				boolean isCheck = sp.getBoolean(GlobalModel.getInstance().getUser().getUid() + "_3gnotify", true);
				if (isCheck) {
					GlobalModel.getInstance().setNotify(true);
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由移动运营商收取，建议您在WIFI无线网络下使用）")
							.setPositiveButton("确定", null).show();
				}
			}
		}
	}
}
