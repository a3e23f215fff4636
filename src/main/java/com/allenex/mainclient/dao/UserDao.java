/*
 * Stores logged-in users in the user table and uses login_time as a flag. insertUser stamps the
 * current time, exit sets it to 0, and getLatestUser picks the highest non-zero stamp, while
 * validUser matches name and pwd for offline login.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.allenex.mainclient.domain.User;

public class UserDao extends BaseDao {

	public UserDao(Context context) {
		super(context);
	}

	/**
	 * 最近一次登录且没有退出的用户，没有则返回 null
	 */
	public User getLatestUser() {
		Cursor cursor = getReadableDB().rawQuery(
				"select uid, name, pwd from user where login_time>0 order by login_time desc limit 1", null);
		User user = null;
		if (cursor.moveToFirst()) {
			user = new User();
			user.setUid(cursor.getInt(0));
			user.setName(cursor.getString(1));
			user.setPwd(cursor.getString(2));
		}
		cursor.close();
		return user;
	}

	/**
	 * 离线登录校验，pwd 为密码的 MD5；返回用户 id，0 表示无效
	 */
	public int validUser(String name, String pwd) {
		Cursor cursor = getReadableDB().rawQuery("select uid from user where name=? and pwd=?",
				new String[] { name, pwd });
		int uid = 0;
		if (cursor.moveToFirst()) {
			uid = cursor.getInt(0);
		}
		cursor.close();
		return uid;
	}

	/**
	 * 保存（或按 uid 替换）用户，并记为最近登录的用户
	 */
	public void insertUser(User user) {
		ContentValues cv = new ContentValues();
		cv.put("uid", user.getUid());
		cv.put("name", user.getName());
		cv.put("pwd", user.getPwd());
		cv.put("login_time", System.currentTimeMillis());
		// replace deletes any row with the same uid primary key and inserts this one, so logging
		// in again overwrites the stored name, pwd and login_time.
		getWritableDB().replace("user", null, cv);
	}

	/**
	 * 退出登录：该用户不再是最近登录的用户
	 */
	public void exit(int uid) {
		ContentValues cv = new ContentValues();
		// The row is kept, so validUser still finds the user offline after exit; only the
		// latest-user lookup forgets them.
		cv.put("login_time", 0);
		getWritableDB().update("user", cv, "uid=?", new String[] { String.valueOf(uid) });
	}
}
