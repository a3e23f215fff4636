/*
 * Turns course trees and the current user's download records into filtered views. Each
 * record-based method first loads all of the user's Download rows into a map. The key joins the
 * exam, subject, course, section and course-ware ids, and the value is the percent. A CourseWare
 * is then matched by building the same key from its own ids. Filtering makes new Section, Course,
 * Subject and Exam objects but keeps the original CourseWare objects. Json2Exam is separate and
 * only parses the free listening list.
 */
package com.allenex.mainclient.service;

import android.content.Context;

import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.CourseWare4Free;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.Exam4Free;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.Subject4Free;
import com.allenex.mainclient.entity.Download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程树与当前用户下载记录之间的计算，以及免费试听列表的解析。
 */
public class ExamService {

	/**
	 * 解析免费试听列表（JSONArray）：考试 "name"、"subjects"；科目 "name"、"coursewares"；
	 * 课件 "name"、"teacherName"、"imgUrl"、"totalTime"（秒）、"url"、"videoUrl"、"lectureUrl"。
	 * 不是 JSONArray（如 null）时返回空列表。
	 */
	public static List<Exam4Free> Json2Exam(Object object) {
		// The opt* calls never throw: a missing string becomes "", a missing totalTime becomes 0,
		// and entries that are not objects are skipped.
		List<Exam4Free> exams = new ArrayList<Exam4Free>();
		if (!(object instanceof JSONArray)) {
			return exams;
		}
		JSONArray ea = (JSONArray) object;
		for (int i = 0; i < ea.length(); i++) {
			JSONObject eo = ea.optJSONObject(i);
			if (eo == null) {
				continue;
			}
			Exam4Free exam = new Exam4Free();
			exam.setName(eo.optString("name"));
			JSONArray sa = eo.optJSONArray("subjects");
			// A missing or non-array "subjects" leaves the exam with no subjects, but the exam is
			// still added.
			for (int j = 0; sa != null && j < sa.length(); j++) {
				JSONObject so = sa.optJSONObject(j);
				if (so == null) {
					continue;
				}
				Subject4Free subject = new Subject4Free();
				subject.setName(so.optString("name"));
				JSONArray ca = so.optJSONArray("coursewares");
				for (int k = 0; ca != null && k < ca.length(); k++) {
					JSONObject co = ca.optJSONObject(k);
					if (co == null) {
						continue;
					}
					CourseWare4Free cw = new CourseWare4Free();
					cw.setName(co.optString("name"));
					cw.setTeacherName(co.optString("teacherName"));
					cw.setImgUrl(co.optString("imgUrl"));
					cw.setTotalTime(co.optInt("totalTime"));
					cw.setUrl(co.optString("url"));
					cw.setVideoUrl(co.optString("videoUrl"));
					cw.setLectureUrl(co.optString("lectureUrl"));
					subject.getCourse().add(cw);
				}
				exam.getSubject().add(subject);
			}
			exams.add(exam);
		}
		return exams;
	}

	/**
	 * 课程树中当前用户有下载记录的部分（新的考试、科目、课程、章节对象，课件是原来的对象）。
	 * 没有下载的章节、课程、科目、考试都去掉；exams 为 null 时返回空列表。
	 */
	public static List<Exam> getExams(Context context, ArrayList<Exam> exams) {
		List<Exam> result = new ArrayList<Exam>();
		if (exams == null) {
			return result;
		}
		// The records are loaded once for the whole tree instead of querying for each course ware.
		Map<String, Integer> percents = getPercents(context);
		for (Exam exam : exams) {
			ArrayList<Subject> subjects = new ArrayList<Subject>();
			for (Subject subject : exam.getSubject()) {
				List<Course> courses = new ArrayList<Course>();
				for (Course course : subject.getCourse()) {
					List<Section> sections = new ArrayList<Section>();
					for (Section section : course.getSection()) {
						// The range 0..100 keeps every course ware that has a record, whatever its
						// progress. Sections left empty are dropped next.
						Section s = filter(section, percents, 0, 100);
						if (!s.getCourseWare().isEmpty()) {
							sections.add(s);
						}
					}
					if (!sections.isEmpty()) {
						courses.add(copy(course, sections));
					}
				}
				if (!courses.isEmpty()) {
					// The subject copy carries only uid, examId, name and year, plus the filtered
					// courses.
					Subject s = new Subject();
					s.setUid(subject.getUid());
					s.setExamId(subject.getExamId());
					s.setName(subject.getName());
					s.setYear(subject.getYear());
					s.setCourse(courses);
					subjects.add(s);
				}
			}
			if (!subjects.isEmpty()) {
				Exam e = new Exam();
				e.setUid(exam.getUid());
				e.setName(exam.getName());
				e.setSubject(subjects);
				result.add(e);
			}
		}
		return result;
	}

	/** 每个章节一个新章节，只含下载完成（100%）的课件 */
	public static ArrayList<Section> getFinishedSection(Context context, List<Section> sections) {
		// Only percent 100 passes. Unlike getExams, sections that end up empty are still returned.
		return filter(context, sections, 100, 100);
	}

	/** 每个章节一个新章节，只含有下载记录但未完成的课件 */
	public static ArrayList<Section> getUnFinishedSection(Context context, List<Section> sections) {
		// Percents 0 through 99 pass, meaning a record exists but the download is not complete.
		// Course wares with no record never appear.
		return filter(context, sections, 0, 99);
	}

	/** 这些科目中所有有下载记录但未完成的课件 */
	public static ArrayList<CourseWare> getAllUnFinishedSection(Context context, List<Subject> subjects) {
		ArrayList<CourseWare> cws = new ArrayList<CourseWare>();
		if (subjects == null) {
			return cws;
		}
		Map<String, Integer> percents = getPercents(context);
		for (Subject subject : subjects) {
			for (Course course : subject.getCourse()) {
				for (Section section : course.getSection()) {
					// Course wares are collected straight from each filtered section copy. The
					// copies themselves are thrown away.
					cws.addAll(filter(section, percents, 0, 99).getCourseWare());
				}
			}
		}
		return cws;
	}

	/** 当前用户的下载记录总数 */
	public static int getAllDownLoadNum(Context context) {
		return new DownLoadDao(context).findAll(currentUserId()).size();
	}

	/** 当前用户下载完成的课件数 */
	public static int getAllFinishedDownLoadNum(Context context) {
		return new DownLoadDao(context).getFinishedDownload(currentUserId()).size();
	}

	/** 当前用户未下载完成的课件数 */
	public static int getAllUnfinishedDownLoadNum(Context context) {
		return new DownLoadDao(context).getAllUnFinishedDownLoad(currentUserId()).size();
	}

	/** 这些章节的课件是否都已有下载记录（已下载或在下载） */
	public static boolean isAllDownload(Context context, List<Section> sections) {
		// Any record counts, whatever its percent. An empty section list returns true.
		Map<String, Integer> percents = getPercents(context);
		for (Section section : sections) {
			for (CourseWare cw : section.getCourseWare()) {
				if (!percents.containsKey(key(cw))) {
					return false;
				}
			}
		}
		return true;
	}

	private static int currentUserId() {
		return GlobalModel.getInstance().getUser().getUid();
	}

	/** 当前用户的下载记录：课件的键 -> 下载百分比 */
	private static Map<String, Integer> getPercents(Context context) {
		Map<String, Integer> percents = new HashMap<String, Integer>();
		// For example, exam 3, subject 7, course 12, section 2 and course ware 45 give the key
		// "3_7_12_2_45". If two rows share a key, the later one overwrites the earlier.
		for (Download d : new DownLoadDao(context).findAll(currentUserId())) {
			percents.put(d.getExamId() + "_" + d.getSubjectId() + "_" + d.getCourseId() + "_"
					+ d.getSectionId() + "_" + d.getCoursewareId(), d.getPercent());
		}
		return percents;
	}

	/**
	 * Must build exactly the same format as getPercents, with the course-ware uid in the last
	 * place. Otherwise no course ware would ever match a record.
	 */
	private static String key(CourseWare cw) {
		return cw.getExamId() + "_" + cw.getSubjectId() + "_" + cw.getCourseId() + "_"
				+ cw.getSectionId() + "_" + cw.getUid();
	}

	private static ArrayList<Section> filter(Context context, List<Section> sections, int min, int max) {
		ArrayList<Section> result = new ArrayList<Section>();
		if (sections == null) {
			return result;
		}
		Map<String, Integer> percents = getPercents(context);
		for (Section section : sections) {
			result.add(filter(section, percents, min, max));
		}
		return result;
	}

	/** 章节的副本，只含下载百分比在 [min, max] 之间的课件 */
	private static Section filter(Section section, Map<String, Integer> percents, int min, int max) {
		Section s = new Section();
		s.setUid(section.getUid());
		s.setName(section.getName());
		s.setDescription(section.getDescription());
		for (CourseWare cw : section.getCourseWare()) {
			Integer percent = percents.get(key(cw));
			if (percent != null && percent >= min && percent <= max) {
				s.getCourseWare().add(cw);
			}
		}
		return s;
	}

	/**
	 * Copies the listed fields, swaps in the filtered sections and recomputes the count with
	 * Section.getCourceCount over them, instead of copying the original count.
	 */
	private static Course copy(Course course, List<Section> sections) {
		Course c = new Course();
		c.setUid(course.getUid());
		c.setName(course.getName());
		c.setChapter(course.getChapter());
		c.setProgress(course.getProgress());
		c.setUpdateDate(course.getUpdateDate());
		c.setSubjectId(course.getSubjectId());
		c.setExamId(course.getExamId());
		c.setOrdering(course.getOrdering());
		c.setIsFree(course.getIsFree());
		c.setDownloadFlag(course.getDownloadFlag());
		c.setSection(sections);
		c.setCourceCount(Section.getCourceCount(sections));
		return c;
	}
}
