/*
 * Free trial subject whose list holds CourseWare4Free items directly; there is no setter, so the
 * list is filled in place through getCourse.
 */
package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 免费试听的科目：包含若干试听课件。
 */
public class Subject4Free {

	private String name;
	private List<CourseWare4Free> course = new ArrayList<CourseWare4Free>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CourseWare4Free> getCourse() {
		return course;
	}
}
