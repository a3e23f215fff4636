/*
 * Exercises StudyLogDao through the test context: one insert of a log for user 1, a query by user
 * 1, and deletes by row id or user id. Each change is followed by a query whose list is logged as
 * a JSONArray, so results are checked by reading the log, not by assertions.
 */
package com.allenex.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.entity.StudyLog;

import java.util.List;

import org.json.JSONArray;

public class TestStudyLogDao extends AndroidTestCase {
	private static final String TAG = "TestStudyLogDao";

	public void testInsert(){
		StudyLogDao studyLogDao = new StudyLogDao(getContext());
		StudyLog entity = new StudyLog();
		entity.setUserId(1);
		entity.setExamId(711);
		entity.setSubjectId(70947);
		entity.setCourseId(10104);
		entity.setSectionId(0);
		entity.setCoursewareId(34196);
		entity.setCurPostion(1);
		studyLogDao.insert(entity);
		// Calling the query test directly logs the table state right after the insert in the same
		// run.
		testQueryByUserId();
	}
	
	public void testQueryByUserId(){
		StudyLogDao studyLogDao = new StudyLogDao(getContext());
		List<StudyLog> list = studyLogDao.queryByUserId(1);
		Log.i(TAG, new JSONArray(list).toString());
	}
	
	public void testDeleteById(){
		StudyLogDao studyLogDao = new StudyLogDao(getContext());
		studyLogDao.deleteById(1);
		testQueryByUserId();
	}
	
	public void testDeleteByUserId(){
		StudyLogDao studyLogDao = new StudyLogDao(getContext());
		studyLogDao.deleteByUserId(1);
		testQueryByUserId();
	}
}
