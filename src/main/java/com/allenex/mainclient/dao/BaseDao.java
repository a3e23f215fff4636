/*
 * Base for the DAO classes: each subclass shares the one DBHelper and fetches a fresh writable or
 * readable SQLiteDatabase before every query, keeping the last one in sqliteDatabase.
 */
package com.allenex.mainclient.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.db.DBHelper;

public class BaseDao {

	private DBHelper mHelper;

	/** The database last handed out; refreshed by getWritableDB()/getReadableDB(). */
	protected SQLiteDatabase sqliteDatabase;

	public BaseDao(Context context) {
		mHelper = DBHelper.getInstance(context);
		// Opening here runs DBHelper.onCreate the first time the database file is created.
		getWritableDB();
	}

	public SQLiteDatabase getWritableDB() {
		sqliteDatabase = mHelper.getWritableDatabase();
		return sqliteDatabase;
	}

	public SQLiteDatabase getReadableDB() {
		sqliteDatabase = mHelper.getReadableDatabase();
		return sqliteDatabase;
	}
}
