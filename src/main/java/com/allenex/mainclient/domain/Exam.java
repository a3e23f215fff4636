/*
 * Top of the course tree. getExamsByJson turns the course-list response into exams, each with
 * subjects, and hands each subject's JSON to Course to build its courses, so the whole tree is
 * built in one pass.
 */
package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试：包含若干科目。
 */
public class Exam {

	private int uid;
	private String name;
	/**
	 * Starts as an empty list, so getSubject does not return null for an exam built without JSON.
	 */
	private List<Subject> subject = new ArrayList<Subject>();

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Subject> getSubject() {
		return subject;
	}

	/**
	 * Takes an ArrayList although the field is a List, and stores the caller's list itself without
	 * copying.
	 */
	public void setSubject(ArrayList<Subject> subject) {
		this.subject = subject;
	}

	/**
	 * 解析课程列表的应答："exams" 数组，考试有 "id"、"name"、"subjects"；科目有 "id"、"name"、
	 * "year" 和 "mobileCourseList"（由 Course 解析）。缺少必需的键时抛出 JSONException。
	 */
	public static ArrayList<Exam> getExamsByJson(JSONObject jo) throws JSONException {
		ArrayList<Exam> exams = new ArrayList<Exam>();
		JSONArray ea = jo.getJSONArray("exams");
		for (int i = 0; i < ea.length(); i++) {
			JSONObject eo = ea.getJSONObject(i);
			Exam exam = new Exam();
			exam.setUid(eo.getInt("id"));
			exam.setName(eo.getString("name"));
			ArrayList<Subject> subjects = new ArrayList<Subject>();
			JSONArray sa = eo.getJSONArray("subjects");
			for (int j = 0; j < sa.length(); j++) {
				JSONObject so = sa.getJSONObject(j);
				Subject subject = new Subject();
				subject.setUid(so.getInt("id"));
				// Set before the subject is passed to Course.getCoursesByJsonObject, so the
				// subject it receives already carries its exam id.
				subject.setExamId(exam.getUid());
				subject.setName(so.getString("name"));
				// optInt gives 0 when "year" is missing, while "id" and "name" are required and
				// throw when absent.
				subject.setYear(so.optInt("year"));
				subject.setCourse(Course.getCoursesByJsonObject(so, subject));
				subjects.add(subject);
			}
			exam.setSubject(subjects);
			exams.add(exam);
		}
		return exams;
	}
}
