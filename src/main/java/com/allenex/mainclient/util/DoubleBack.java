package com.allenex.mainclient.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.service.TempDownloadService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class DoubleBack {
private static Boolean isExit = false;
	
	
	private static Timer tExit = new Timer();
	
	/**
	 * 返回键处理：第一次按下提示再按一次退出，
	 * 再次按下时关闭所有activity，保存下载任务后退出程序
	 * @param context 当前activity
	 * @param keyCode 按键
	 * @return 始终返回false
	 */
	public static boolean doubleBackHanlder(Activity context, int keyCode){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (!isExit) {
				isExit = true;
				Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// The exit window is 2000 ms from the first press. A TimerTask can be scheduled
				// only once, so each first press schedules a new one.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			}else{
				ActivityTaskManager.getInstance().closeAllActivity();
				DownloadTask task = GlobalModel.getInstance().getDownloadRunable().getTask();
				LinkedBlockingQueue<DownloadTask> tasks = GlobalModel.getInstance().getDownloadRunable().getTasks();
				// Running and queued tasks are saved before System.exit, since ending the process
				// would lose them.
				TempDownloadService.download(context, task);
				TempDownloadService.cacheDownload(context, tasks);
				
				System.exit(0);
			}
		}
		return false;
	}
}
