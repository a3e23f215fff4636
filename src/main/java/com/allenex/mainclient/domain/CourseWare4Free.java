/*
 * Plain holder for one free trial courseware. Unlike CourseWare, it stores videoUrl and lectureUrl
 * as given instead of deriving them from url. It also has no ids, so it cannot be matched against
 * study logs or downloads.
 */
package com.allenex.mainclient.domain;

/**
 * 免费试听课件。totalTime 为时长（秒）；url 是课件目录，videoUrl、lectureUrl 是视频和讲义的地址。
 */
public class CourseWare4Free {

	private String name;
	private String teacherName;
	private String imgUrl;
	private int totalTime;
	/**
	 * No code here links url to videoUrl or lectureUrl, so setting one does not update the others.
	 */
	private String url;
	private String videoUrl;
	private String lectureUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLectureUrl() {
		return lectureUrl;
	}

	public void setLectureUrl(String lectureUrl) {
		this.lectureUrl = lectureUrl;
	}
}
