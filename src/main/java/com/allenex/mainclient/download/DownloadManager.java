/*
 * Defines operations for courseware download tasks: adding, starting and stopping single tasks,
 * starting a batch and stopping all of them. It also reports the task count and each task's
 * percentage and state as integers.
 */
package com.allenex.mainclient.download;

import com.allenex.mainclient.domain.CourseWare;

import java.util.ArrayList;

public interface DownloadManager {

	public abstract void startTask(CourseWare courseWare);

	public abstract void stopTask(CourseWare courseWare);

	public abstract void addTask(CourseWare courseWare);

	public abstract int getTaskCount();

	/**
	 * 获取指定任务的下载百分比
	 * 
	 * @param courseWare
	 */
	public abstract int getTaskPercentage(CourseWare courseWare);

	public abstract int getTastState(CourseWare courseWare);
	

	/**
	 * 批量添加课件到任务列表中
	 * 
	 * @param courseWares
	 */
	public void startTasks(ArrayList<CourseWare> courseWares);

	public void stopAll();
}
