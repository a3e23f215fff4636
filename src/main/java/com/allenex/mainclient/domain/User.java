/*
 * In-memory user. UserDao stores only uid, name and pwd, so salt, password, t and checked do not
 * outlive the process.
 */
package com.allenex.mainclient.domain;

/**
 * 用户。pwd 是密码的 MD5（登录时作为 "password" 发送，离线登录也用它校验）；password 是
 * 调用方算好的 md5(salt + 密码)。t 为在线会话的令牌，0 表示没有在线会话。
 */
public class User {

	/**
	 * Primary key of the user table, so UserDao.insertUser replaces any earlier row with the same
	 * uid.
	 */
	private int uid;
	private String name;
	private String pwd;
	private String salt;
	private String password;
	private long t;
	private int checked;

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

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}
}
