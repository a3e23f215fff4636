/*
 * Holds the single SQLiteOpenHelper for the app database. getInstance creates it lazily, and
 * onCreate builds all four tables the first time a database is opened.
 */
package com.allenex.mainclient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database. closeDB() only closes the connection: the next getWritableDatabase()
 * on the same helper opens it again, so DAOs that outlive MainActivity keep working.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "allenex.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases instead of
	 * onCreate.
	 */
	private static final int DB_VERSION = 1;

	private static DBHelper mHelper;

	private DBHelper(Context context) {
		// Uses the application context because the instance lives in a static field for the whole
		// process and must not hold an Activity.
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	/**
	 * synchronized so that two threads racing on first use cannot build two helpers.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (mHelper == null) {
			mHelper = new DBHelper(context);
		}
		return mHelper;
	}

	/**
	 * Does nothing when no helper was ever created.
	 */
	public static synchronized void closeDB() {
		if (mHelper != null) {
			mHelper.close();
		}
	}

	/**
	 * Runs only when the database file does not exist yet, so later schema edits here do not reach
	 * databases that already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 下载表：DownLoadDao 按列的位置读取，列的顺序不能改
		db.execSQL("create table download (uid integer primary key autoincrement, user_id integer, "
				+ "eaxm_id integer, subject_id integer, course_id integer, section_id integer, "
				+ "courseware_id integer, create_time text default current_timestamp, percent integer)");
		// 退出时未完成的下载任务
		db.execSQL("create table temp_download (uid integer primary key autoincrement, user_id integer, "
				+ "exam_id integer, subject_id integer, course_id integer, section_id integer, "
				+ "courseware_id integer)");
		// 登录过的用户，login_time 为 0 表示已退出
		db.execSQL("create table user (uid integer primary key, name text, pwd text, login_time integer)");
		// 听课记录
		db.execSQL("create table study_log (uid integer primary key autoincrement, user_id integer, "
				+ "exam_id integer, subject_id integer, course_id integer, section_id integer, "
				+ "courseware_id integer, finish integer, cur_position integer, "
				+ "cur_position_offline integer, intermodule integer, log_time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
