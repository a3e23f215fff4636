/*
 * Subject node between Exam and Course. Exam's parser fills its ids, name, year and course list,
 * and getTotalCwCount asks Course for the total number of coursewares.
 */
package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目：属于一个考试，包含若干课程。
 */
public class Subject {

	private int uid;
	private int examId;
	private String name;
	private int year;
	private List<Course> course = new ArrayList<Course>();

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getExamId() {
		return examId;
	}

	public void setExamId(int examId) {
		this.examId = examId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public List<Course> getCourse() {
		return course;
	}

	/**
	 * Stored as given; Exam's parser passes the list returned by Course.getCoursesByJsonObject.
	 */
	public void setCourse(List<Course> course) {
		this.course = course;
	}

	/** 本科目所有课程的课件总数 */
	public int getTotalCwCount() {
		return Course.getCourceWareCount(course);
	}
}
