/*
 * Process-wide crash reporter. The first getInstance call installs it as the default
 * uncaught-exception handler and remembers the previous handler. On a crash it logs the stack
 * trace, sends it together with the uuid from GlobalModel, waits, and then passes the crash on.
 */
package com.allenex.mainclient.exception;

import android.util.Log;

import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.network.NetWork;
import com.loopj.android.http.RequestParams;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常的处理：把堆栈发给服务器（saveExceptionLog.html），再交给原来的默认处理器结束进程
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler mInstance;

	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
		// Captured before replacing it, so the earlier handler still runs and the process ends as
		// it otherwise would.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Everything is inside try, so a failure while reporting, even another Throwable, still
		// reaches the default handler below.
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			Log.e("CrashHandler", sw.toString());
			RequestParams params = new RequestParams();
			params.put("exception", sw.toString());
			params.put("machineSign", GlobalModel.getInstance().getUuid());
			NetWork.getInstance().sendException(params, null);
			// 请求在后台线程里发送，稍等再结束进程
			Thread.sleep(2000);
		} catch (Throwable t) {
			Log.e("CrashHandler", t.toString());
		}
		// With no previous handler, this method just returns once reporting is done.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
