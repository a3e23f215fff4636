/*
 * One study-log row, plus the lookups that turn it into display text and replay parameters. The
 * ids are resolved against the course tree in GlobalModel: findCourse walks exams and subjects to
 * the course, then findCourseWare walks that course's sections to the courseware. getName and
 * getLog build text for the list. getParams builds the replay Bundle, falling back to a CourseWare
 * rebuilt from the stored ids when the tree no longer has it. Every position comes from
 * getPosition, which follows intermodule.
 */
package com.allenex.mainclient.entity;

import android.os.Bundle;
import android.view.View;

import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;

import io.vov.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 听课记录：某用户在某课件上的播放位置（毫秒）。intermodule 表示从哪里播放：0 在线（我的课程），
 * 1 离线（本地课程）；位置按它记在 curPostion 或 curPostionOffLine。
 * 名称、记录文字和重播参数从 GlobalModel 中的课程树查出。
 */
public class StudyLog {

	private int uid;
	private int userId;
	private int examId;
	private int subjectId;
	private int courseId;
	private int sectionId;
	private int coursewareId;
	private int finish;
	private int curPostion;
	private int curPostionOffLine;
	private int intermodule;
	private String logTime;
	/** 删除按钮的可见性：0 显示，8 隐藏 */
	private short status = View.GONE;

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

	public int getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public int getCurPostion() {
		return curPostion;
	}

	public void setCurPostion(int curPostion) {
		this.curPostion = curPostion;
	}

	public int getCurPostionOffLine() {
		return curPostionOffLine;
	}

	public void setCurPostionOffLine(int curPostionOffLine) {
		this.curPostionOffLine = curPostionOffLine;
	}

	public int getIntermodule() {
		return intermodule;
	}

	public void setIntermodule(int intermodule) {
		this.intermodule = intermodule;
	}

	public String getLogTime() {
		return logTime;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	/** 当前的播放位置（毫秒） */
	private long getPosition() {
		// E.g. intermodule 1 with curPostion 3000 and curPostionOffLine 90000 gives 90000.
		return intermodule == 0 ? curPostion : curPostionOffLine;
	}

	/** 课程名和课件的讲次、名称；课程树中找不到时为空串 */
	public String getName() {
		Course course = findCourse();
		CourseWare cw = findCourseWare(course);
		// A non-null cw implies findCourse returned a course, so course.getName() below only runs
		// with a course.
		if (cw == null) {
			return "";
		}
		// Two spaces separate the course name from the chapter, and the chapter and courseware
		// name are joined directly.
		return course.getName() + "  " + cw.getChapter() + cw.getName();
	}

	/** 学习进度和时间，如 "学习到 12:30    2013-05-20 21:10:00" */
	public String getLog() {
		// finish equal to 1 shows the finished text; any other value shows the position.
		String log = finish == 1 ? "已学完" : "学习到 " + StringUtils.generateTime(getPosition());
		// The time is appended only when logTime is set.
		return logTime == null ? log : log + "    " + logTime;
	}

	/**
	 * 重播用的参数（交给 PlayVideoActivity）："isClose" 课程是否已关闭；课件在课程树中时为
	 * "sections"、"sectionIndex"、"cwIndex"，否则为按记录的 id 生成的 "cw"（及 "cwUrl"、"lectureUrl"）；
	 * 以及 "interModule" 和 "jumpTime"（毫秒）。
	 */
	public Bundle getParams() {
		Bundle bundle = new Bundle();
		Course course = findCourse();
		CourseWare cw = findCourseWare(course);
		// False when the course is not in the tree or has no progress text.
		bundle.putBoolean("isClose", course != null && course.getProgress() != null
				&& course.getProgress().contains("关闭"));
		if (cw != null) {
			List<Section> sections = course.getSection();
			for (int i = 0; i < sections.size(); i++) {
				// CourseWare has no equals, so indexOf finds the very object that findCourseWare
				// returned.
				int index = sections.get(i).getCourseWare().indexOf(cw);
				if (index >= 0) {
					// Copied because putParcelableArrayList takes an ArrayList while sections is
					// held as a List.
					bundle.putParcelableArrayList("sections", new ArrayList<Section>(sections));
					bundle.putInt("sectionIndex", i);
					bundle.putInt("cwIndex", index);
					break;
				}
			}
		} else {
			// Built from the record's own ids; its url is never set, so cwUrl and lectureUrl are
			// null here.
			cw = new CourseWare();
			cw.setUserId(userId);
			cw.setExamId(examId);
			cw.setSubjectId(subjectId);
			cw.setCourseId(courseId);
			cw.setSectionId(sectionId);
			cw.setUid(coursewareId);
			bundle.putParcelable("cw", cw);
			bundle.putString("cwUrl", cw.getVideoUrl());
			bundle.putString("lectureUrl", cw.getLectureUrl());
		}
		bundle.putInt("interModule", intermodule);
		// The position for the current intermodule, so replay resumes where that mode stopped.
		bundle.putLong("jumpTime", getPosition());
		return bundle;
	}

	private Course findCourse() {
		List<Exam> exams = GlobalModel.getInstance().getExams();
		// With no course tree loaded, no course can be found.
		if (exams == null) {
			return null;
		}
		for (Exam exam : exams) {
			for (Subject subject : exam.getSubject()) {
				// Exam and subject ids are both checked on the subject, so the outer exam loop
				// needs no id test of its own.
				if (subject.getExamId() != examId || subject.getUid() != subjectId) {
					continue;
				}
				for (Course course : subject.getCourse()) {
					if (course.getUid() == courseId) {
						return course;
					}
				}
			}
		}
		return null;
	}

	private CourseWare findCourseWare(Course course) {
		if (course != null) {
			for (Section section : course.getSection()) {
				// sectionId must match as well, so a courseware that now sits in another section
				// is not found.
				if (section.getUid() != sectionId) {
					continue;
				}
				for (CourseWare cw : section.getCourseWare()) {
					if (cw.getUid() == coursewareId) {
						return cw;
					}
				}
			}
		}
		return null;
	}
}
