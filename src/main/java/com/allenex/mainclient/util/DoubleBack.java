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
	
	
	private static Boolean hasTask = false;
	
	private static Timer tExit = new Timer();
	
	/**
	 * There is only one TimerTask instance. A java.util.TimerTask can be scheduled only once, and
	 * hasTask keeps it from being scheduled again.
	 */
	private static TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};
	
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
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(context, "再按一次退出程序", 0).show();
				if(!hasTask){
					// The exit window is 2000 ms from the first press.
					tExit.schedule(task, 2000);
				}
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
