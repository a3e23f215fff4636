/*
 * Holds one courseware download: its uid, source URLs, target directory, state code and progress.
 * Equality is decided by uid alone, so queue and list lookups treat tasks for the same courseware
 * as one. setCw fills the task from a CourseWare, deriving the uid and both URLs from it.
 */
package com.allenex.mainclient.download;

import com.allenex.mainclient.domain.CourseWare;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 下载任务
 * </p>
 */
public class DownloadTask {

	/**
	 * State codes set by DownloadRunable: WAITING on enqueue, DOWNLOADING when taken, PAUSE on
	 * removal, ERROR or ERROR_404 on failure.
	 */
	public final static int DOWNLOADING = 0; // 正在下载状态
	public final static int PAUSE = 1; // 停止
	public final static int ERROR = 2; // 错误
	public final static int WAITING = 3; // 正在等待状态
	public final static int ERROR_404 = 4; //404等错误状态
	private String uid; // 课件全局唯一标识,格式 userId_examId_subjectId_courseId_sectionId_uid
	private String cwUrl; // 课件文件路径
	private String toPath; // 下载到哪个目录
	private int downloadState; // 下载状态
	private String videoUrl; // 视频地址
	private List<String> fileList = new ArrayList<String>();
	private List<String> finishedFileList = new ArrayList<String>();
	private CourseWare cw;
	private int percent;
	

	/**
	 * @return the cw
	 */
	public CourseWare getCw() {
		return cw;
	}

	/**
	 * @param cw
	 *            the cw to set
	 */
	public void setCw(CourseWare cw) {
		// With userId 1, examId 2, subjectId 3, courseId 4, sectionId 5 and uid 6 this gives
		// 1_2_3_4_5_6; URLs set earlier are replaced, so call setVideoUrl or setCwUrl afterwards
		// to override them.
		this.uid = cw.getUserId() + "_" + cw.getExamId() + "_"
				+ cw.getSubjectId() + "_" + cw.getCourseId() + "_"
				+ cw.getSectionId() + "_" + cw.getUid();
		this.videoUrl = cw.getVideoUrl();
		this.cwUrl = cw.getLectureUrl();
		this.cw = cw;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public List<String> getFileList() {
		return fileList;
	}

	public void setFileList(List<String> fileList) {
		this.fileList = fileList;
	}

	public List<String> getFinishedFileList() {
		return finishedFileList;
	}

	public void setFinishedFileList(List<String> finishedFileList) {
		this.finishedFileList = finishedFileList;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getCwUrl() {
		return cwUrl;
	}

	public void setCwUrl(String cwUrl) {
		this.cwUrl = cwUrl;
	}

	public String getToPath() {
		return toPath;
	}

	public void setToPath(String toPath) {
		this.toPath = toPath;
	}

	/**
	 * @return the taskId
	 */
	public String getUId() {
		return uid;
	}

	/**
	 * @param taskId
	 *            the taskId to set
	 */
	public void setUId(String taskId) {
		this.uid = taskId;
	}

	@Override
	public boolean equals(Object o) {
		// Objects that are not DownloadTask fall back to identity comparison.
		if (o instanceof DownloadTask) {
			DownloadTask task = (DownloadTask) o;
			return this.getUId().equals(task.getUId());
		} else {
			return super.equals(o);
		}
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	
	

}
