/*
 * Keeps the temp_download table of unfinished download tasks. insert stamps each row with the
 * logged-in user, findAll reads one user's rows back in the order they were saved, and deleteAll
 * empties the table for every user.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.entity.Download;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出时还没下载完的任务，下次登录后恢复
 */
public class TempDowloadDao extends BaseDao {

	public TempDowloadDao(Context context) {
		super(context);
	}

	/**
	 * 记录一条任务，用户为当前登录用户
	 */
	public long insert(Download dl) {
		ContentValues cv = new ContentValues();
		// The user id comes from GlobalModel, not from dl, so someone must be logged in; any
		// userId set on dl is ignored.
		cv.put("user_id", GlobalModel.getInstance().getUser().getUid());
		cv.put("exam_id", dl.getExamId());
		cv.put("subject_id", dl.getSubjectId());
		cv.put("course_id", dl.getCourseId());
		cv.put("section_id", dl.getSectionId());
		cv.put("courseware_id", dl.getCoursewareId());
		return getWritableDB().insert("temp_download", null, cv);
	}

	public List<Download> findAll(int userId) {
		List<Download> downloads = new ArrayList<Download>();
		Cursor c = getReadableDB().rawQuery("select uid, user_id, exam_id, subject_id, course_id, "
				+ "section_id, courseware_id from temp_download where user_id=? order by uid",
				new String[] { String.valueOf(userId) });
		while (c.moveToNext()) {
			Download dl = new Download();
			dl.setUid(c.getInt(0));
			dl.setUserId(c.getInt(1));
			dl.setExamId(c.getInt(2));
			dl.setSubjectId(c.getInt(3));
			dl.setCourseId(c.getInt(4));
			dl.setSectionId(c.getInt(5));
			dl.setCoursewareId(c.getInt(6));
			downloads.add(dl);
		}
		c.close();
		return downloads;
	}

	public void deleteAll() {
		// A null where clause removes the rows of all users, not only the current one.
		getWritableDB().delete("temp_download", null, null);
	}
}
