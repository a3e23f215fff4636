/*
 * Bound service whose binder offers no methods. Binding keeps the service alive, and onCreate
 * makes sure the shared download runner exists and its thread is running.
 */
package com.allenex.mainclient.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.allenex.mainclient.domain.GlobalModel;

/**
 * 下载服务：保证进程中只有一个下载执行器(DownloadRunable)并启动它的线程。
 * 执行器在进程结束前一直存在（退出登录只清空它的任务），解绑服务不会停止它。
 */
public class DownloadService extends Service {

	private final IBinder binder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		getRunable(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 取下载执行器，没有时创建并启动。须在主线程调用：执行器的Handler绑定调用线程的Looper。
	 */
	public static synchronized DownloadRunable getRunable(Context context) {
		// GlobalModel holds the runner; the null check inside this synchronized method makes every
		// caller share one instance.
		DownloadRunable runable = GlobalModel.getInstance().getDownloadRunable();
		if (runable == null) {
			runable = new DownloadRunable(context.getApplicationContext());
			GlobalModel.getInstance().setDownloadRunable(runable);
			Thread thread = new Thread(runable, "DownloadRunable");
			// A daemon thread does not by itself keep the process's JVM from exiting.
			thread.setDaemon(true);
			thread.start();
		}
		return runable;
	}
}
