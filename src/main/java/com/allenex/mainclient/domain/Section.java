/*
 * Section node of the course tree. getSectionsByJsonObject builds sections from a course's JSON
 * and creates each CourseWare, stamping it with the current user and with the exam, subject,
 * course and section ids. Sections are Parcelable with their coursewares nested, so a whole
 * section list can go into a Bundle, as StudyLog.getParams does. getCourceCount sums the
 * coursewares across a list of sections.
 */
package com.allenex.mainclient.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节（专题）。名称为空的章节表示普通课程：课件平铺显示。
 */
public class Section implements Parcelable {

	private int uid;
	private String name;
	private String description;
	/**
	 * Kept non-null by this initializer and by setCourseWare, so callers iterate it without
	 * checks.
	 */
	private ArrayList<CourseWare> courseWare = new ArrayList<CourseWare>();

	public Section() {
	}

	private Section(Parcel in) {
		uid = in.readInt();
		name = in.readString();
		description = in.readString();
		// Rebuilds the list through CourseWare.CREATOR, following the same field order as
		// writeToParcel.
		courseWare = in.createTypedArrayList(CourseWare.CREATOR);
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<CourseWare> getCourseWare() {
		return courseWare;
	}

	public void setCourseWare(ArrayList<CourseWare> courseWare) {
		// A null argument is replaced by an empty list to keep the field non-null.
		this.courseWare = courseWare == null ? new ArrayList<CourseWare>() : courseWare;
	}

	/**
	 * 由课程的 JSON 生成章节："sections" 数组（没有时为空：无移动版），每个章节有 "id"、"name"、
	 * "description" 和 "coursewares"（课件的 "id"、"name"、"chapter"、"url"）。
	 * 课件的 userId 取当前用户，考试、科目、课程的 id 取自 course。
	 */
	public static List<Section> getSectionsByJsonObject(JSONObject courseJson, Course course) throws JSONException {
		List<Section> sections = new ArrayList<Section>();
		JSONArray ja = courseJson.optJSONArray("sections");
		if (ja == null) {
			// An empty list rather than null, so getCourceCount gives 0 for such a course.
			return sections;
		}
		User user = GlobalModel.getInstance().getUser();
		// 0 when nobody is logged in, so parsing still works before login.
		int userId = user == null ? 0 : user.getUid();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject so = ja.getJSONObject(i);
			Section section = new Section();
			section.setUid(so.getInt("id"));
			// optString yields an empty string when "name" is absent, and an empty name is what
			// marks an ordinary course.
			section.setName(so.optString("name"));
			section.setDescription(so.optString("description"));
			// Unlike "sections", "coursewares" is required: a section without it throws
			// JSONException.
			JSONArray cwa = so.getJSONArray("coursewares");
			for (int j = 0; j < cwa.length(); j++) {
				JSONObject co = cwa.getJSONObject(j);
				CourseWare cw = new CourseWare();
				cw.setUid(co.getInt("id"));
				cw.setName(co.getString("name"));
				cw.setChapter(co.optString("chapter"));
				cw.setUrl(co.optString("url"));
				cw.setUserId(userId);
				cw.setExamId(course.getExamId());
				cw.setSubjectId(course.getSubjectId());
				cw.setCourseId(course.getUid());
				// Read after setUid above, so each courseware carries its own section's id.
				cw.setSectionId(section.getUid());
				section.getCourseWare().add(cw);
			}
			sections.add(section);
		}
		return sections;
	}

	/** 章节中课件的总数 */
	public static int getCourceCount(List<Section> sections) {
		int count = 0;
		// A null list counts as 0 coursewares.
		if (sections != null) {
			for (Section section : sections) {
				count += section.getCourseWare().size();
			}
		}
		return count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeString(name);
		dest.writeString(description);
		// Writes each CourseWare nested through its own writeToParcel.
		dest.writeTypedList(courseWare);
	}

	public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
		public Section createFromParcel(Parcel in) {
			return new Section(in);
		}

		public Section[] newArray(int size) {
			return new Section[size];
		}
	};
}
