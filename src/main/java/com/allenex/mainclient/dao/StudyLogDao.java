/*
 * Reads and writes the study_log table, which stores how far each user got in each courseware.
 * exist and update match rows by user_id plus courseware_id, while insert writes a full row every
 * time. Keeping one row per pair therefore depends on callers calling exist first and then
 * choosing update or insert. History lists come back newest first. getLastStudyCwId uses the same
 * order to find the most recent courseware among a given set of sections.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.entity.StudyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 听课记录表。一个用户的一个课件只有一条记录。
 */
public class StudyLogDao extends BaseDao {

	/**
	 * Shared selection for exist and update; userAndCw supplies its two arguments in the same
	 * order.
	 */
	private static final String WHERE_USER_CW = "user_id=? and courseware_id=?";
	/**
	 * log_time is a text column, so newest first relies on its string order; uid desc breaks ties
	 * in favour of the later insert.
	 */
	private static final String NEWEST_FIRST = "log_time desc, uid desc";

	public StudyLogDao(Context context) {
		super(context);
	}

	private static String[] userAndCw(StudyLog log) {
		return new String[] { String.valueOf(log.getUserId()), String.valueOf(log.getCoursewareId()) };
	}

	/**
	 * Only uid is fetched because just the presence of a matching row matters.
	 */
	public boolean exist(StudyLog log) {
		Cursor cursor = getReadableDB().query("study_log", new String[] { "uid" }, WHERE_USER_CW,
				userAndCw(log), null, null, null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * 更新播放位置：interModule 为 0 写在线位置，否则写离线位置
	 */
	public void update(StudyLog log, int interModule, int pos) {
		ContentValues cv = new ContentValues();
		// Only one of the two position columns changes and the other keeps its earlier value, so
		// online and offline positions are tracked separately; e.g. interModule 1 with pos 60000
		// sets cur_position_offline to 60000 and leaves cur_position as it was.
		cv.put(interModule == 0 ? "cur_position" : "cur_position_offline", pos);
		cv.put("intermodule", interModule);
		cv.put("finish", log.getFinish());
		cv.put("log_time", log.getLogTime());
		// Changes every row for this user and courseware; when no row exists, nothing is written.
		getWritableDB().update("study_log", cv, WHERE_USER_CW, userAndCw(log));
	}

	public long insert(StudyLog log) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", log.getUserId());
		cv.put("exam_id", log.getExamId());
		cv.put("subject_id", log.getSubjectId());
		cv.put("course_id", log.getCourseId());
		cv.put("section_id", log.getSectionId());
		cv.put("courseware_id", log.getCoursewareId());
		cv.put("finish", log.getFinish());
		cv.put("cur_position", log.getCurPostion());
		cv.put("cur_position_offline", log.getCurPostionOffLine());
		cv.put("intermodule", log.getIntermodule());
		cv.put("log_time", log.getLogTime());
		// Returns the new row id, or -1 when SQLite rejects the insert.
		return getWritableDB().insert("study_log", null, cv);
	}

	/**
	 * 用户的听课记录，最新的在前；没有时返回空列表
	 */
	public List<StudyLog> queryByUserId(int userId) {
		List<StudyLog> logs = new ArrayList<StudyLog>();
		// Columns are listed explicitly so the index-based reads below line up; the select list
		// and the setter order must change together.
		Cursor c = getReadableDB().rawQuery("select uid, user_id, exam_id, subject_id, course_id, "
				+ "section_id, courseware_id, finish, cur_position, cur_position_offline, intermodule, "
				+ "log_time from study_log where user_id=? order by " + NEWEST_FIRST,
				new String[] { String.valueOf(userId) });
		while (c.moveToNext()) {
			int i = 0;
			StudyLog log = new StudyLog();
			log.setUid(c.getInt(i++));
			log.setUserId(c.getInt(i++));
			log.setExamId(c.getInt(i++));
			log.setSubjectId(c.getInt(i++));
			log.setCourseId(c.getInt(i++));
			log.setSectionId(c.getInt(i++));
			log.setCoursewareId(c.getInt(i++));
			log.setFinish(c.getInt(i++));
			log.setCurPostion(c.getInt(i++));
			log.setCurPostionOffLine(c.getInt(i++));
			log.setIntermodule(c.getInt(i++));
			log.setLogTime(c.getString(i++));
			logs.add(log);
		}
		c.close();
		return logs;
	}

	public void deleteByUserId(int userId) {
		getWritableDB().delete("study_log", "user_id=?", new String[] { String.valueOf(userId) });
	}

	public void deleteById(int uid) {
		getWritableDB().delete("study_log", "uid=?", new String[] { String.valueOf(uid) });
	}

	/**
	 * 当前用户在这些章节的课件里最近一次的听课记录："cwId" 课件 id，"listenedmins" 播放位置（毫秒）。
	 * 没有记录时返回空 Map。
	 */
	public Map<String, Integer> getLastStudyCwId(List<Section> sections) {
		// Collects the courseware ids first, so each cursor row is checked with one set lookup.
		Map<String, Integer> map = new HashMap<String, Integer>();
		Set<Integer> cwIds = new HashSet<Integer>();
		for (Section section : sections) {
			for (CourseWare cw : section.getCourseWare()) {
				cwIds.add(cw.getUid());
			}
		}
		// Precondition: GlobalModel must hold a logged-in user, since getUser() is dereferenced
		// directly.
		String userId = String.valueOf(GlobalModel.getInstance().getUser().getUid());
		Cursor c = getReadableDB().query("study_log",
				new String[] { "courseware_id", "intermodule", "cur_position", "cur_position_offline" },
				"user_id=?", new String[] { userId }, null, null, NEWEST_FIRST);
		while (c.moveToNext()) {
			// Rows arrive newest first, so the first row whose courseware is in the set is the
			// latest one and the loop stops there.
			if (cwIds.contains(c.getInt(0))) {
				map.put("cwId", c.getInt(0));
				// Column 1 is intermodule: 0 reads column 2 (cur_position) and anything else reads
				// column 3 (cur_position_offline); e.g. the row (12, 1, 5000, 42000) gives cwId 12
				// and listenedmins 42000.
				map.put("listenedmins", c.getInt(c.getInt(1) == 0 ? 2 : 3));
				break;
			}
		}
		c.close();
		return map;
	}
}
