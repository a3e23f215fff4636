/*
 * Free trial exam with its subjects; there is no setter, so the list is filled in place through
 * getSubject.
 */
package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 免费试听的考试：包含若干科目。
 */
public class Exam4Free {

	private String name;
	private List<Subject4Free> subject = new ArrayList<Subject4Free>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Subject4Free> getSubject() {
		return subject;
	}
}
