/*
 * Parcelable courseware node. The private parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so both must change together. CREATOR lets these travel inside
 * Section parcels and Bundles. getVideoUrl and getLectureUrl build the online addresses by
 * appending fixed relative paths to url.
 */
package com.allenex.mainclient.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课件。url 是课件在媒体服务器上的目录（以 "/" 结尾），视频和讲义都在它下面。
 * userId 与各级 id 组成下载的键：userId_examId_subjectId_courseId_sectionId_uid。
 */
public class CourseWare implements Parcelable {

	/** 界面上的勾选状态，不随 Parcel 传递 */
	public boolean isChecked;

	/**
	 * Serves as the courseware id: Section's parser fills it from JSON "id", and StudyLog compares
	 * its coursewareId with it.
	 */
	private int uid;
	private int userId;
	private int examId;
	private int subjectId;
	private int courseId;
	private int sectionId;
	private String name;
	private String chapter;
	private String url;

	public CourseWare() {
	}

	/**
	 * The field order must mirror writeToParcel; isChecked is not read, so it is false after
	 * unparceling.
	 */
	private CourseWare(Parcel in) {
		uid = in.readInt();
		userId = in.readInt();
		examId = in.readInt();
		subjectId = in.readInt();
		courseId = in.readInt();
		sectionId = in.readInt();
		name = in.readString();
		chapter = in.readString();
		url = in.readString();
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getExamId() {
		return examId;
	}

	public void setExamId(int examId) {
		this.examId = examId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** 在线视频地址：课件目录下的 video/video.m3u8；没有目录（无移动版）时为 null */
	public String getVideoUrl() {
		// Plain concatenation, so url must end with "/"; e.g. a url ending in "abc/" gives
		// "abc/video/video.m3u8".
		return hasUrl() ? url + "video/video.m3u8" : null;
	}

	/** 在线讲义地址：课件目录下的 lecture/lecture.htm；没有目录时为 null */
	public String getLectureUrl() {
		return hasUrl() ? url + "lecture/lecture.htm" : null;
	}

	private boolean hasUrl() {
		// An empty string counts as missing, because Section's parser stores optString's empty
		// string when "url" is absent.
		return url != null && url.length() > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel format that the private constructor reads back.
		dest.writeInt(uid);
		dest.writeInt(userId);
		dest.writeInt(examId);
		dest.writeInt(subjectId);
		dest.writeInt(courseId);
		dest.writeInt(sectionId);
		dest.writeString(name);
		dest.writeString(chapter);
		dest.writeString(url);
	}

	/**
	 * Required by Parcelable; Section's parcel constructor passes it to createTypedArrayList to
	 * rebuild its list.
	 */
	public static final Parcelable.Creator<CourseWare> CREATOR = new Parcelable.Creator<CourseWare>() {
		public CourseWare createFromParcel(Parcel in) {
			return new CourseWare(in);
		}

		public CourseWare[] newArray(int size) {
			return new CourseWare[size];
		}
	};
}
