/*
 * Runs one worker loop that takes download tasks one at a time from a blocking queue and hands
 * each to CourseWareDLExecutor, while other threads add, pause and remove tasks through the public
 * methods. A task is WAITING when queued and DOWNLOADING when taken. It becomes PAUSE when
 * removed, and ERROR or ERROR_404 when the executor throws; a failed task is also put on a fail
 * list and a broadcast announces the change. Adding a task again drops it from that fail list,
 * matched by uid. run needs its own thread, because take() blocks while the queue is empty.
 */
package com.allenex.mainclient.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadRunable implements Runnable {
	private Context mContext;
	private LinkedBlockingQueue<DownloadTask> tasks;
	private CourseWareDLExecutor executor;
	/**
	 * Tasks whose download threw DownloadException with code 1 or 2; a CopyOnWriteArrayList, so
	 * the worker can append while other threads read or remove entries.
	 */
	private List<DownloadTask> failTasks;
	private boolean runFlag = true;
	/**
	 * Task currently handed to the executor; other threads read and clear it, so run works on its
	 * own local copy.
	 */
	private DownloadTask task = null;
	private String tag = "DownloadRunable";
	private static final long DOWNLOAD_INTERVAL = 2000;
	private static final String UPDATE_ACTION = "com.allenex.action.dlchange";

	public DownloadRunable(Context context) {
		this.mContext = context;
		tasks = new LinkedBlockingQueue<DownloadTask>();
		failTasks = new CopyOnWriteArrayList<DownloadTask>();
		executor = new CourseWareDLExecutor(mContext);
	}

	@Override
	public void run() {
		// runFlag is re-read only after take() returns or is interrupted, so stopThread on an
		// empty queue leaves the loop waiting in take().
		while (runFlag) {
			// 本线程只用局部变量：removeTask 可能在界面线程把 this.task 置为 null
			DownloadTask task = null;
			try {
				task = this.task = tasks.take();
				if (task != null) {
					task.setDownloadState(DownloadTask.DOWNLOADING);
					Log.i("test","begin download task id=" + task.getUId());
					executor.download(task);
					Log.i("test","finish download task id=" + task.getUId());
				}
			} catch (DownloadException e) {
				Log.i("test","task error  id=" + task.getUId());
				e.printStackTrace();
				// Code 2 gives ERROR and code 1 gives ERROR_404, and both put the task in
				// failTasks; any other code leaves the state at DOWNLOADING, and the broadcast
				// below is still sent.
				if (e.getCode() == 2) {
					task.setDownloadState(DownloadTask.ERROR); // 设置错误状态
					// 存入错误列表
					failTasks.add(task);
					Log.i("test","redownload task  id=" + task.getUId());
				} else if (e.getCode() == 1) { //404等错误状态
					task.setDownloadState(DownloadTask.ERROR_404); // 设置错误状态
					// 存入错误列表
					failTasks.add(task);
				} 

				// Sent only when DownloadException is caught, never after a successful download.
				Intent intent = new Intent(UPDATE_ACTION);
				mContext.sendBroadcast(intent);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.i("test","hava " + tasks.size() + " tasks waiting for download!!");
		}

	}

	/**
	 * 初始化测试任务
	 */
	private void initTestData() {
		// Builds ten tasks whose CourseWare gets userId, examId, subjectId, courseId and uid all
		// equal to i, so the ten uids differ; setCw runs after the URL setters and replaces both
		// URLs with the CourseWare's own values.
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		for (int i = 0; i < 10; i++) {
			String videoUrl = "http://video.example/2013jxjy/ydb/hzs/kjkmhbqkjxjdndjj/wk/13cedu_hzsxqy_001_1_yd/upload/media/hzs_jxjy_kjzz_13_580x435_180kbps.m3u8";
			String cwUrl = "http://video.example/2013jxjy/ydb/hzs/kjkmhbqkjxjdndjj/wk/13cedu_hzsxqy_001_1_yd/lecture.htm";
			
			String toPath = FileUtil.getDownloadPath(mContext);
			DownloadTask task = new DownloadTask();

			task.setVideoUrl(videoUrl);
			task.setCwUrl(cwUrl);
			task.setToPath(toPath);
			CourseWare cw = new CourseWare();
			cw.setCourseId(i);
			cw.setExamId(i);
			cw.setSubjectId(i);
			cw.setUid(i);
			cw.setUserId(i);
			task.setCw(cw);
			tasks.add(task);
		}
		addTasks(tasks);
	}

	/**
	 * 往队列中添加下载任务
	 * 
	 * @param task
	 *            DownloadTask
	 */
	public void addTask(DownloadTask task) {

		// Null is ignored; the queue is unbounded, so add never fails for capacity, and any
		// failTasks entry with the same uid is dropped.
		if (task != null) {
			task.setDownloadState(DownloadTask.WAITING);
			tasks.add(task);
			removeFailTask(task);
			Log.i(tag, "" + tasks.size());
		}
		return;
	}

	/**
	 * 往队列中批量添加下载任务
	 * 
	 * @param tasks
	 *            List<DownloadTask>
	 */
	public void addTasks(List<DownloadTask> tasks) {
		if (tasks == null || tasks.size() == 0) {
			return;
		}
		for (int i = 0; i < tasks.size(); i++) {
			addTask(tasks.get(i));
			//重新加入的任务从错误列表移除
			removeFailTask(tasks.get(i));
		}
	}

	
	
	
	/**
	 * 从错误列表中移除
	 * @param task
	 */
	public void removeFailTask(DownloadTask task){
		// Index loop with i-- after each removal, so the element shifted into slot i is checked
		// too; with [A, B, A] and A's uid, i=0 removes A and steps back to -1, then slot 0 is B,
		// slot 1 is A and is removed, leaving [B].
		for (int i = 0; i< failTasks.size(); i++) { 
            DownloadTask t = failTasks.get(i);
            if (t.getUId().equals(task.getUId())) {
            	failTasks.remove(i--); 
            }
        }
	}
	
	
	/**
	 * 删除指定队列中下载任务
	 * 
	 * @param task
	 *            DownloadTask
	 */
	public void removeTask(DownloadTask task) {
		// equals compares uids, so a different DownloadTask object for the same courseware also
		// matches; clearing this.task makes getTask return null while run still holds its own
		// reference.
		if (this.task != null && this.task.equals(task)) {
			this.task.setDownloadState(DownloadTask.PAUSE);
			this.task = null;
			Log.i("test","remove task id = " + task.getUId());
		}
		// The queue's iterator allows removal during the loop, and every queued entry with the
		// same uid is paused and dropped.
		for (DownloadTask t : tasks) {
			if (t.equals(task)) {
				t.setDownloadState(DownloadTask.PAUSE);
				tasks.remove(t);
				Log.i("test","remove task id = " + task.getUId());
			}
		}
	}

	/**
	 * 删除指定队列中下载任务
	 * 
	 * @param cw
	 */
	public void removeTask(CourseWare cw) {
		// Rebuilds the uid in the same underscore format as DownloadTask.setCw; unlike
		// removeTask(DownloadTask), the current task is only paused and stays in the task field.
		String mUid = cw.getUserId() + "_" + cw.getExamId() + "_"
				+ cw.getSubjectId() + "_" + cw.getCourseId() + "_"
				+ cw.getSectionId() + "_" + cw.getUid();
		if (task != null && task.getUId().equals(mUid)) {
			task.setDownloadState(DownloadTask.PAUSE);
			Log.i("test","remove task id = " + task.getUId());
		}
		for (DownloadTask t : tasks) {
			if (t.getUId().equals(mUid)) {
				t.setDownloadState(DownloadTask.PAUSE);
				tasks.remove(t);
				Log.i("test","remove task id = " + t.getUId());
			}
		}
	}

	/**
	 * 删除指定队列中下载任务
	 * 
	 * @param cws
	 *            List<CourseWare>
	 */
	public void removeTasks(List<CourseWare> cws) {
		// cws must not be null.
		for (CourseWare courseWare : cws) {
			removeTask(courseWare);
		}
	}

	/**
	 * 取所有下载任务
	 * 
	 * @return LinkedBlockingQueue<DownloadTask>
	 */

	public LinkedBlockingQueue<DownloadTask> getTasks() {
		Log.i(tag, "" + tasks.size());
		// Returns the live queue, so changes made by the caller affect what the worker takes next.
		return tasks;
	}

	/**
	 * 获得当前正在执行的任务
	 * 
	 * @return
	 */
	public DownloadTask getTask() {
		return task;
	}

	public void setTask(DownloadTask task) {
		this.task = task;
	}

	/**
	 * 获得所有错误任务
	 * 
	 * @return
	 */
	public List<DownloadTask> getFailTasks() {
		// The live list, not a copy.
		return failTasks;
	}

	

	/**
	 * 停止下载
	 */
	public void stopThread() {
		// The flag drops first and the queued tasks are then paused and cleared; the task already
		// in progress is only marked PAUSE.
		runFlag = false;
		removeAllTask();
	}

	/**
	 * 脱离开一个下载列表
	 */
	public void removeAllTask() {
		if(task != null){
			task.setDownloadState(DownloadTask.PAUSE);
		}
		for (DownloadTask task : tasks) {
			task.setDownloadState(DownloadTask.PAUSE);
		}
		if (tasks != null) {
			tasks.clear();
		}
	}

}
