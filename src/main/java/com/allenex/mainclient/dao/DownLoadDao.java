/*
 * Reads and writes the per-user download table that tracks how far each course ware has been
 * fetched. Each row is keyed by exam, subject, course, section and course ware ids plus a user id,
 * and carries a percent. Rows are created at 0 by insert, raised by updatePerc, and read back
 * either as Download objects or as counts. A percent of exactly 100 marks a finished download and
 * anything lower an unfinished one. Many methods take the user from the GlobalModel singleton, so
 * a user must be logged in before they are called.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.entity.Download;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDao extends BaseDao {
    // 查询下载表中的所有数据
    private static final String FINDALL_SQL = "select * from download wnere user_id=";
    // 根据课件id查询下载表的信息
    private static final String GETDOWNLOAD = "select * from download where"
            + "courseware_id=?";
    /**
     * The five positional placeholders are bound in order: exam, subject, course, section, then
     * course ware id.
     */
    private static final String GETDOWNLOAD_SQL = "select * from download "
            + "where eaxm_id=? and subject_id=? and course_id=? and section_id=? "
            + "and courseware_id=?";
    // 查询本地缓存中 已经下载完成的课件
    private static final String GETFINISHED_DOWNLOAD_SQL = "select * from download where percent=100";

    public DownLoadDao(Context context) {
        super(context);
    }

    /**
     * 更新课件的百分比
     */
    public boolean updatePerc(DownloadTask task) {
        // Stays false when no user is logged in or when no row matches, for example a course ware
        // never passed to insert.
        boolean flag = false;
        CourseWare cw = task.getCw();
        // 根据cw 的信息更新 download数据库
        GlobalModel gm = GlobalModel.getInstance();
        if (gm.getUser() != null) {

            // All six key values are concatenated into the SQL; e.g. percent 45 for course ware 7
            // of user 3 sets percent=45 on the row with courseware_id=7 and user_id=3 plus the
            // matching exam, subject, course and section.
            String updatePercSql = "update download set percent = "
                    + task.getPercent() + " where  eaxm_id=" + cw.getExamId()
                    + " and subject_id=" + cw.getSubjectId() + " and  course_id="
                    + cw.getCourseId() + "  and  section_id=" + cw.getSectionId()
                    + "  and  courseware_id=" + cw.getUid()
                    + "  and user_id=" + gm.getUser().getUid();

            // UPDATE 不返回结果行，改动的行数由 executeUpdateDelete 给出
            SQLiteStatement statement = getWritableDB().compileStatement(updatePercSql);
            int count = statement.executeUpdateDelete();
            statement.close();
            // Any matched row counts as success, even when percent already held that value.
            if (count > 0)
                flag = true;

        }
        return flag;
    }

    /**
     * 添加一条下载信息
     */

    public long insert(Download dl) {
        GlobalModel gm = GlobalModel.getInstance();
        ContentValues cv = new ContentValues();
        // Throws NullPointerException when no user is logged in, because getUser() is dereferenced
        // without the check updatePerc makes.
        cv.put("user_id", gm.getUser().getUid());
        cv.put("eaxm_id", dl.getExamId());
        cv.put("subject_id", dl.getSubjectId());
        cv.put("course_id", dl.getCourseId());
        cv.put("section_id", dl.getSectionId());
        cv.put("courseware_id", dl.getCoursewareId());
        // Every new row starts at percent 0, so it counts as unfinished until updatePerc raises it
        // to 100.
        cv.put("percent", "0");
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return getWritableDB().insert("download", null, cv);

    }

    /**
     * 查询所有下载信息
     */
    public List<Download> findAll(int userid) {
        // Returns an empty list when the user has no rows.
        final List<Download> downloads = new ArrayList<Download>();
        Cursor cursor = getReadableDB().rawQuery("select * from download where user_id="
                + userid + " ", null);
        while (cursor.moveToNext()) {
            // Columns are read by position, so this mapping depends on the table's column order:
            // uid, user_id, exam, subject, course, section, course ware, one string column read
            // and discarded, then percent.
            int index = 0;
            Download download = new Download();
            download.setUid(cursor.getInt(index++));
            download.setUserId(cursor.getInt(index++));
            download.setExamId(cursor.getInt(index++));
            download.setSubjectId(cursor.getInt(index++));
            download.setCourseId(cursor.getInt(index++));
            download.setSectionId(cursor.getInt(index++));
            download.setCoursewareId(cursor.getInt(index++));
            cursor.getString(index++);
            download.setPercent(cursor.getInt(index++));

            downloads.add(download);
        }
        cursor.close();
        return downloads;

    }

    /**
     * 获取下载完成的课程
     */
    public List<Download> getFinishedDownload(int userid) {
        final List<Download> downloads = new ArrayList<Download>();
        // Only rows at exactly 100 qualify, the same rule hasDownloadFinish uses.
        Cursor cursor = getReadableDB().rawQuery("select * from download where percent=100 and user_id="
                + userid + " ", null);
        while (cursor.moveToNext()) {
            int index = 0;
            Download download = new Download();
            download.setUid(cursor.getInt(index++));
            download.setUserId(cursor.getInt(index++));
            download.setExamId(cursor.getInt(index++));
            download.setSubjectId(cursor.getInt(index++));
            download.setCourseId(cursor.getInt(index++));
            download.setSectionId(cursor.getInt(index++));
            download.setCoursewareId(cursor.getInt(index++));
            // Same positional layout as findAll; the eighth column is skipped.
            cursor.getString(index++);
            download.setPercent(cursor.getInt(index++));

            downloads.add(download);
        }
        cursor.close();
        return downloads;

    }

    public int insert(List<Download> dls) {
        return 0;
    }

    /**
     * 将 Exam 集合转换为下载信息并插入
     */

    public int insert(final ArrayList<Exam> exams) {
        // Builds one Download per course ware and hands the list to insert(List); this method
        // returns 0 whatever that call does.
        List<Download> mDownloads = Json2DownLoad(exams);
        insert(mDownloads);
        return 0;
    }

    /**
     * 判断一个课件是否下载
     */
    public boolean hasDownload(CourseWare cw) {
        boolean flag = false;
        GlobalModel gm = GlobalModel.getInstance();
        // Counts rows for this course ware and the current user; any row at all, whatever its
        // percent, makes the result true, so a download that has only started also counts.
        String sql = "select count(uid) from download where  eaxm_id=" + cw.getExamId()
                + " and subject_id=" + cw.getSubjectId()
                + " and  course_id=" + cw.getCourseId()
                + "  and  section_id=" + cw.getSectionId()
                + "  and  courseware_id=" + cw.getUid()
                + "  and user_id=" + gm.getUser().getUid() + " ";
        String[] ss = {String.valueOf(cw.getExamId()),
                String.valueOf(cw.getSubjectId()),
                String.valueOf(cw.getCourseId()),
                String.valueOf(cw.getSectionId()),
                String.valueOf(cw.getUid()),
                String.valueOf(gm.getUser().getUid())};

        int count = -1;
        Cursor cursor = getReadableDB().rawQuery(sql, null);
        // An aggregate query yields exactly one row, so moveToLast lands on it; count stays -1
        // only if no row comes back.
        if (cursor.moveToLast()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count > 0)
            flag = true;

        return flag;
    }

    public int deleteById(int id, int user_id) {
        return 0;
    }

    /**
     * 通过课件的id来删除下载表内的内容
     */
    public void deleteById(CourseWare ware) {
        GlobalModel gm = GlobalModel.getInstance();
        String[] ss = {String.valueOf(ware.getExamId()),
                String.valueOf(ware.getSubjectId()),
                String.valueOf(ware.getSectionId()),
                String.valueOf(ware.getUid()),
                String.valueOf(gm.getUser().getUid())};
        // Removes every row matching all six keys; nothing is returned, so callers cannot tell
        // whether a row existed.
        String sql = "delete from download where eaxm_id=" + ware.getExamId()
                + " and subject_id=" + ware.getSubjectId()
                + " and course_id=" + ware.getCourseId()
                + " and section_id=" + ware.getSectionId()
                + " and courseware_id=" + ware.getUid()
                + " and user_id=" + gm.getUser().getUid() + " ";
        System.out.println(sql);
        SQLiteDatabase db = getWritableDB();
        db.execSQL(sql);

    }

    /**
     * 将 exam 的数据转换为下载的数据
     */
    public List<Download> Json2DownLoad(List<Exam> exams) {
        ArrayList<Download> mDownloads = new ArrayList<Download>();
        // Only the course wares under exams index 0, its subject index 1, that subject's course 0
        // and section 0 are converted; each list must be long enough or get throws
        // IndexOutOfBoundsException.
        ArrayList<CourseWare> courseWares = exams.get(0).getSubject().get(1)
                .getCourse().get(0).getSection().get(0).getCourseWare();
        for (int i = 0; i < courseWares.size(); i++) {
            CourseWare courseWare = courseWares.get(i);
            Download download = new Download();
            download.setCourseId(courseWare.getCourseId());
            download.setExamId(courseWare.getExamId());
            download.setSectionId(courseWare.getSectionId());
            download.setSubjectId(courseWare.getSubjectId());
            download.setCoursewareId(courseWare.getUid());
            // Uid, userId and percent are left unset here; insert(Download) supplies the user and
            // a percent of 0 when the row is written.
            mDownloads.add(download);
        }
        return mDownloads;
    }

    /**
     * 通过课件信息获取下载记录，没有则返回 null
     */
    public Download getDownLoadByid(CourseWare courseWare) {
        GlobalModel gm = GlobalModel.getInstance();
        Download download = null;

        Cursor mCursor = sqliteDatabase.rawQuery("select * from download where eaxm_id="
                + courseWare.getExamId() + " and subject_id="
                + courseWare.getSubjectId() + " and course_id="
                + courseWare.getCourseId() + " and section_id="
                + courseWare.getSectionId() + " and courseware_id="
                + courseWare.getUid() + " and user_id="
                + gm.getUser().getUid() + " ", null);
        // If several rows match, each pass overwrites download, so the last row is returned; null
        // when none match.
        while (mCursor.moveToNext()) {
            int index = 0;
            download = new Download();
            download.setUid(mCursor.getInt(index++));
            download.setUserId(mCursor.getInt(index++));
            download.setExamId(mCursor.getInt(index++));
            download.setSubjectId(mCursor.getInt(index++));
            download.setCourseId(mCursor.getInt(index++));
            download.setSectionId(mCursor.getInt(index++));
            download.setCoursewareId(mCursor.getInt(index++));
            mCursor.getString(index++);
            download.setPercent(mCursor.getInt(index++));

        }
        mCursor.close();
        return download;

    }

    /**
     * 判断该课件是否下载完成
     */
    public boolean hasDownloadFinish(CourseWare cw) {
        boolean flag = false;
        GlobalModel gm = GlobalModel.getInstance();
        String sql = "select percent from download where  eaxm_id=" + cw.getExamId()
                + " and subject_id=" + cw.getSubjectId()
                + " and  course_id=" + cw.getCourseId()
                + "  and  section_id=" + cw.getSectionId()
                + "  and  courseware_id=" + cw.getUid()
                + "  and user_id=" + gm.getUser().getUid() + " ";

        int percent = 0;
        Cursor cursor = getReadableDB().rawQuery(sql, null);
        // When several rows match, the last row's percent decides; no row leaves percent at 0,
        // which gives false.
        if (cursor.moveToLast()) {
            percent = cursor.getInt(0);
        }
        cursor.close();
        // Only exactly 100 is finished, so a row at 99 returns false.
        if (percent == 100)
            flag = true;

        return flag;
    }

    /**
     * 一个课程中下载完成的课件数量
     */
    public int getFinishedDownloadCount(Course course, int userid) {
        // Filters by exam and course id only, without subject_id, and takes the user id as an
        // argument rather than from GlobalModel.
        String sql = "select count(*) from download where eaxm_id="
                + course.getExamId() + " and course_id="
                + course.getUid() + " and percent=100 and user_id=" + userid;
        Cursor mCursor = getReadableDB().rawQuery(sql, null);
        int num = 0;
        // count(*) always returns one row, so num is the count, and 0 when nothing matches.
        if (mCursor.moveToNext()) {
            num = mCursor.getInt(0);
        }
        mCursor.close();
        return num;
    }

    /**
     * 一个课程中未下载完成的课件数量
     */
    public int getUnFinishedDownloadCount(Course course) {
        // Only the logged-in user's rows are counted. Rows freshly inserted at 0 are included.
        String sql = "select count(*) from download where eaxm_id="
                + course.getExamId() + " and subject_id="
                + course.getSubjectId() + " and course_id="
                + course.getUid() + " and percent<100";
        // The user id is bound through the placeholder; e.g. matching rows at 0, 45 and 100 give a
        // count of 2.
        Cursor mCursor = getReadableDB().rawQuery(sql + " and user_id=?",
                new String[]{String.valueOf(GlobalModel.getInstance().getUser().getUid())});
        int num = 0;
        if (mCursor.moveToNext()) {
            num = mCursor.getInt(0);
        }
        mCursor.close();
        return num;
    }

    /**
     * 一个科目下载完成的课时的数量
     */
    public int getFinishedDownloadCount(Subject subject) {
        GlobalModel gm = GlobalModel.getInstance();
        // subject.getUid() is compared with subject_id; e.g. three course wares of the subject at
        // 100, 100 and 60 give 2.
        String sql = "select count(*) from download where eaxm_id="
                + subject.getExamId() + " and subject_id="
                + subject.getUid() + " and percent=100 and user_id="
                + gm.getUser().getUid() + " ";
        Cursor mCursor = getReadableDB().rawQuery(sql, null);
        int num = 0;
        if (mCursor.moveToNext()) {
            num = mCursor.getInt(0);
        }
        mCursor.close();
        return num;
    }

    /**
     * 获取所有未完成下载的 课程
     */
    public ArrayList<Download> getAllUnFinishedDownLoad(int userid) {
        ArrayList<Download> mDownloads = new ArrayList<Download>();
        // Includes rows still at 0 as well as partial ones; the list is empty when every row is
        // finished or the user has none.
        String sql = "select * from download where percent <100 and user_id=" + userid;
        Cursor mCursor = getReadableDB().rawQuery(sql, null);
        // Same positional column layout as findAll, with the eighth column skipped.
        while (mCursor.moveToNext()) {
            int index = 0;
            Download download = new Download();
            download.setUid(mCursor.getInt(index++));
            download.setUserId(mCursor.getInt(index++));
            download.setExamId(mCursor.getInt(index++));
            download.setSubjectId(mCursor.getInt(index++));
            download.setCourseId(mCursor.getInt(index++));
            download.setSectionId(mCursor.getInt(index++));
            download.setCoursewareId(mCursor.getInt(index++));
            mCursor.getString(index++);
            download.setPercent(mCursor.getInt(index++));
            mDownloads.add(download);
        }
        mCursor.close();
        return mDownloads;
    }

}
