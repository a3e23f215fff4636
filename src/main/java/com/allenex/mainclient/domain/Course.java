/*
 * Turns a server JSON reply into Course objects and totals their courseware.
 * getCoursesByJsonObject walks the "mobileCourseList" array and hands each entry to
 * getCourseByJsonObject. That method reads the course's own keys, takes the exam and subject ids
 * from the given Subject, and lets Section parse the nested sections and derive the count.
 * getCourceWareCount then sums the courseware over the parsed section lists.
 */
package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course {

	private int uid;
	private String name;
	private String chapter;
	private String progress;
	private String updateDate;
	private List<Section> section;
	private int subjectId;
	private int examId;
	/**
	 * Position of the course in the source array, set by getCoursesByJsonObject rather than read
	 * from JSON.
	 */
	private int ordering;
	/**
	 * Derived from the section list at parse time; setSection does not recompute it.
	 */
	private int courceCount;
	private int isFree;
	private int downloadFlag;
	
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
	public String getChapter() {
		return chapter;
	}
	public void setChapter(String chapter) {
		this.chapter = chapter;
	}
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	public List<Section> getSection() {
		return section;
	}
	public void setSection(List<Section> section) {
		this.section = section;
	}
	public int getOrdering() {
		return ordering;
	}
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
	public int getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
	public int getExamId() {
		return examId;
	}
	public void setExamId(int examId) {
		this.examId = examId;
	}
	

	public int getCourceCount() {
		return courceCount;
	}
	public void setCourceCount(int courceCount) {
		this.courceCount = courceCount;
	}
	
	public int getIsFree() {
		return isFree;
	}
	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}
	
	/**
	 * Entries keep server order and ordering is their index, so the third entry gets 2. If any
	 * entry lacks a required key, JSONException is thrown and no partial list is returned.
	 */
	public static ArrayList<Course> getCoursesByJsonObject(JSONObject jObject ,Subject subject)throws JSONException {
		ArrayList<Course> courses = new ArrayList<Course>();
		JSONArray ja = jObject.getJSONArray("mobileCourseList");
		for (int i = 0;i < ja.length();i++) {
			JSONObject jo = (JSONObject) ja.get(i);
			Course s = getCourseByJsonObject(jo,subject);
			s.setOrdering(i);
			courses.add(s);
		}
		return courses;
	}
	
	public static Course getCourseByJsonObject(JSONObject jo ,Subject subject)throws JSONException {
		Course c = new Course();
		c.setUid(jo.getInt("id"));
		c.setExamId(subject.getExamId());
		c.setSubjectId(subject.getUid());
		c.setProgress(jo.getString("progressSuggested"));
		c.setName(jo.getString("name"));
		c.setUpdateDate(jo.getString("updateTime"));
		// Section parsing receives this course with its uid, exam id, subject id, progress, name
		// and date already set. It must run before the next line, which counts over the parsed
		// sections.
		c.setSection(Section.getSectionsByJsonObject(jo,c));
		c.setCourceCount(Section.getCourceCount(c.getSection()));
		c.setIsFree(jo.getInt("free"));
		c.setDownloadFlag(jo.getInt("downloadFlag"));
		return c;
	}
	
	/**
	 * Adds up the courseware list sizes of every section of every course: one course with sections
	 * of 3 and 2 items plus one with a section of 4 gives 9. Every section list and courseware
	 * list must be non-null.
	 */
	public static int getCourceWareCount(List<Course> list){
		int totalCwCount = 0;
		for (Course course : list) {
			List<Section> sections = course.getSection();
			for (Section section : sections) {
				ArrayList<CourseWare> courseWares = section.getCourseWare();
				totalCwCount += courseWares.size();
			}	
		}
		return totalCwCount;
	}
	/**
	 * courceCount, isFree and downloadFlag are left out of the text.
	 */
	@Override
	public String toString() {
		return "Course [uid=" + uid + ", name=" + name + ", chapter=" + chapter
				+ ", progress=" + progress + ", updateDate=" + updateDate
				+ ", section=" + section + ", subjectId=" + subjectId
				+ ", examId=" + examId + ", ordering=" + ordering + "]";
	}
	public int getDownloadFlag() {
		return downloadFlag;
	}
	public void setDownloadFlag(int downloadFlag) {
		this.downloadFlag = downloadFlag;
	}
}
