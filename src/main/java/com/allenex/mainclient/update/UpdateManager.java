/*
 * Asks the server for the latest version through NetWork.getLatestVersion and compares its
 * versionCode with the installed one. If it is newer, the flow goes through a confirm dialog, then
 * a progress dialog, then DownloadApkThread, then the install intent. The worker thread reaches
 * the UI only through mHandler messages, and it shares progress and cancelUpdate with the UI
 * thread. Every path that ends the flow calls done, which re-enables the trigger view. mApkUrl is
 * set in the check callback before the download dialog can be opened.
 */
package com.allenex.mainclient.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.allenex.mainclient.R;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件更新：向服务器查询最新版本，有新版本时提示下载并安装
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static final String APK_NAME = "mainclient_update.apk";
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = 3;

	private Context mContext;
	private boolean mUserAsked;
	private View mTrigger;
	private String mApkUrl;
	private File mApkFile;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private int progress;
	/**
	 * Volatile because the cancel button writes it on the UI thread while the download thread
	 * reads it on every loop pass.
	 */
	private volatile boolean cancelUpdate = false;

	/**
	 * A Handler built without a Looper binds to the thread that creates it, so this object must be
	 * created on the UI thread for the dialog and progress updates to work.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// Reads the latest value written by the worker. Several sends may collapse into
				// one visible update.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				done();
				break;
			case DOWNLOAD_ERROR:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载更新失败", Toast.LENGTH_SHORT).show();
				done();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新
	 * 
	 * @param userAsked
	 *            用户主动检查时才提示“已是最新版本”和网络错误
	 * @param trigger
	 *            结束后重新启用的控件，可为 null
	 */
	public void checkUpdate(boolean userAsked, View trigger) {
		mUserAsked = userAsked;
		mTrigger = trigger;
		NetWork.getInstance().getLatestVersion(new CallBackListener() {
			@Override
			public void onComplete(Object object, String requestUrl) {
				try {
					// The response must be a JSON string with versionCode, apkUrl and versionName.
					// A missing key throws JSONException and goes to onError, which logs, shows a
					// toast only when the user asked, and calls done.
					JSONObject jo = new JSONObject((String) object);
					int versionCode = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// Only a strictly higher server versionCode counts as an update. Equal or
					// lower is treated as up to date.
					if (jo.getInt("versionCode") > versionCode) {
						mApkUrl = jo.getString("apkUrl");
						showNoticeDialog(jo.getString("versionName"));
					} else {
						if (mUserAsked) {
							Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
						}
						done();
					}
				} catch (JSONException e) {
					onError(e);
				} catch (NameNotFoundException e) {
					onError(e);
				}
			}

			@Override
			public void onError(Object object) {
				Log.e(TAG, String.valueOf(object));
				if (mUserAsked) {
					Toast.makeText(mContext, "网络异常，检查更新失败", Toast.LENGTH_SHORT).show();
				}
				done();
			}
		});
	}

	private void showNoticeDialog(String versionName) {
		// The dialog cannot be cancelled, so the user must pick a button. Choosing later ends the
		// flow with done. Choosing update opens the download dialog, and done is called later when
		// the download ends.
		new AlertDialog.Builder(mContext).setTitle("软件更新")
				.setMessage("发现新版本" + versionName + "，是否下载更新？")
				.setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						done();
					}
				}).show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle("正在更新").setView(v)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download thread sees the flag at its next loop check and stops. No
						// finish or error message follows, because both sends check the flag. The
						// partial file is left on disk.
						cancelUpdate = true;
						done();
					}
				}).show();
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
				// The length is -1 when the server does not send it. The length > 0 guard then
				// skips progress updates and avoids dividing by zero.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				mApkFile = new File(FileUtil.getDownloadPath(mContext), APK_NAME);
				FileOutputStream fos = new FileOutputStream(mApkFile);
				byte[] buf = new byte[4096];
				long count = 0;
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					// A message is sent only when the whole-number percent changes. For a
					// 1,000,000-byte file, 40960 bytes read gives 4, so there is about one message
					// per percent instead of one per 4096-byte read. count is a long because count
					// * 100 would overflow an int above about 21 MB.
					if (length > 0 && (int) (count * 100 / length) != progress) {
						progress = (int) (count * 100 / length);
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				// Install is started only when the loop ended at end of stream rather than by
				// cancellation.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				// An error after cancellation is not reported, so no toast appears after the user
				// has already cancelled.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				}
			}
		}
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		// FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity.
		i.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	/**
	 * Dismisses nothing; it only re-enables the trigger view, if one was given.
	 */
	private void done() {
		if (mTrigger != null) {
			mTrigger.setEnabled(true);
		}
	}
}
