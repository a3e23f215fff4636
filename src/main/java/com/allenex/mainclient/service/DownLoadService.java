/*
 * Front end for the course-ware download queue. Downloading first makes sure DownLoadDao has a
 * record for the course ware, then passes a DownloadTask to the DownloadRunable returned by
 * DownloadService.getRunable. Pausing only takes tasks off that queue and keeps the record. delete
 * removes both the record and the downloaded folder. The static methods query DownLoadDao for a
 * single record or for counts of finished downloads.
 */
package com.allenex.mainclient.service;

import android.content.Context;

import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.download.DownloadService;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.entity.Download;
import com.allenex.mainclient.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * 课件的下载、暂停、删除以及下载记录的查询
 */
public class DownLoadService {

	private Context mContext;
	private DownloadRunable mDownloadRunable;

	/**
	 * 在主线程创建：下载执行器还不存在时在这里创建并启动。
	 */
	public DownLoadService(Context context) {
		mContext = context;
		// Every queue operation of this instance goes through this one executor.
		mDownloadRunable = DownloadService.getRunable(context);
	}

	/**
	 * 没有下载记录时先添加一条(0%)，再把课件加入下载队列；已在队列中或正在下载的不再添加。
	 * 暂停或失败的课件也从这里继续下载，已下载的文件不会重新下载。
	 */
	public void downLoad(CourseWare cw) {
		DownLoadDao dao = new DownLoadDao(mContext);
		if (!dao.hasDownload(cw)) {
			Download download = new Download();
			download.setExamId(cw.getExamId());
			download.setSubjectId(cw.getSubjectId());
			download.setCourseId(cw.getCourseId());
			download.setSectionId(cw.getSectionId());
			download.setCoursewareId(cw.getUid());
			dao.insert(download);
		}
		// A new task is built on every call. Whether it is already queued or running is decided by
		// DownloadTask.equals, through equals and contains below.
		DownloadTask task = new DownloadTask();
		task.setCw(cw);
		task.setToPath(FileUtil.getDownloadPath(mContext));
		DownloadTask curr = mDownloadRunable.getTask();
		// The current task counts as running only if it equals this one and is DOWNLOADING or
		// WAITING. In any other state the task is queued again.
		boolean running = task.equals(curr) && (curr.getDownloadState() == DownloadTask.DOWNLOADING
				|| curr.getDownloadState() == DownloadTask.WAITING);
		if (!running && !mDownloadRunable.getTasks().contains(task)) {
			mDownloadRunable.addTask(task);
		}
	}

	public void downLoad(List<CourseWare> cws) {
		// A null list is ignored. Each element goes through the single-item method, so duplicates
		// are skipped by the same check.
		if (cws == null) {
			return;
		}
		for (CourseWare cw : cws) {
			downLoad(cw);
		}
	}

	public void pauseDownload(CourseWare cw) {
		mDownloadRunable.removeTask(cw);
	}

	public void pauseDownload(List<CourseWare> cws) {
		mDownloadRunable.removeTasks(cws);
	}

	/**
	 * 删除课件的下载记录和已下载的文件夹
	 */
	public static void delete(Context context, CourseWare cw) {
		new DownLoadDao(context).deleteById(cw);
		DownloadTask task = new DownloadTask();
		task.setCw(cw); // 任务的 uid 就是课件的下载文件夹名
		// Plain string concatenation gives a correct path because getDownloadPath always ends with
		// "/".
		deleteFile(new File(FileUtil.getDownloadPath(context) + task.getUId()));
	}

	/**
	 * Deletes depth-first, children before their directory, because File.delete cannot remove a
	 * directory that is not empty. listFiles returns null for a plain file or a missing path, so
	 * the same method also deletes single files. A failed delete is not reported.
	 */
	private static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	/**
	 * 课件的下载记录，没有时为null
	 */
	public static Download getDownload(Context context, CourseWare cw) {
		return new DownLoadDao(context).getDownLoadByid(cw);
	}

	/**
	 * 课程中已下载完成的课件数
	 */
	public static int getDownLoadCount(Context context, Course course) {
		// Unlike getTotalCwCount, this count is restricted to the uid of the user held in
		// GlobalModel.
		return new DownLoadDao(context).getFinishedDownloadCount(course,
				GlobalModel.getInstance().getUser().getUid());
	}

	/**
	 * 科目中已下载完成的课件数
	 */
	public static int getTotalCwCount(Context context, Subject subject) {
		return new DownLoadDao(context).getFinishedDownloadCount(subject);
	}
}
