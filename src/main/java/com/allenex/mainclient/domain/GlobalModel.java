/*
 * Holds client state for the whole process in one lazily created instance: login mode, current
 * user, uuid, exam list, the running download executor, the current screen and the list adapters
 * of the offline cache. Screens register their adapters here, so download code can refresh them
 * without a direct reference. The download executor reads both adapters through getInstance and
 * skips any that is null.
 */
package com.allenex.mainclient.domain;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.allenex.mainclient.download.DownloadRunable;

import java.util.List;

public class GlobalModel {
	
	/**
	 * Created on the first getInstance call; no other code here assigns it.
	 */
	private static GlobalModel mGlobalModel;
	//登录状态 离线登陆
	public static final int loginOffline = 0;
	//登录状态 在线登陆
	public static final int loginOnline = 1;
	//登录状态
	private int mLoginType;
	//保存当前用户信息
	private User user;
	//保存uuid
	private String uuid;
	
	private Fragment mFragment;
	
	private List<Exam> exams;
	//保存当前的下载任务执行器
	private DownloadRunable downloadRunable;
	//保存离线缓存中课件的适配器
	private BaseAdapter mLocalCourceDownloadAdapter;
	//保存离线缓存中章节课件的适配器
	private BaseExpandableListAdapter mLocalDownloadCourseSectionAdapter;
	//保存当前activity
	private Activity currentActivity;
	
	private boolean isNotify;
	//当前的课件是从离线模式还是从免费进入的
	private boolean isFromLocalOrFree;
	
	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private GlobalModel(){ 
		
	}
	
	/**
	 * Returns the same object on every call once created, so values set by one screen stay visible
	 * to others until a setter overwrites them.
	 */
	public static GlobalModel getInstance(){
		if(mGlobalModel == null){
			mGlobalModel = new GlobalModel();
		}
		return mGlobalModel;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<Exam> getExams() {
		return exams;
	}

	public void setExams(List<Exam> exams) {
		this.exams = exams;
	}

	public DownloadRunable getDownloadRunable() {
		return downloadRunable;
	}

	public void setDownloadRunable(DownloadRunable downloadRunable) {
		this.downloadRunable = downloadRunable;
	}

	/**
	 * Null until a screen sets it; callers must check before use, as the download handler does.
	 */
	public BaseAdapter getmLocalCourceDownloadAdapter() {
		return mLocalCourceDownloadAdapter;
	}

	public void setmLocalCourceDownloadAdapter(
			BaseAdapter mLocalCourceDownloadAdapter) {
		this.mLocalCourceDownloadAdapter = mLocalCourceDownloadAdapter;
	}
	
	public Fragment getmFragment() {
		return mFragment;
	}

	public void setmFragment(Fragment mFragment) {
		this.mFragment = mFragment;
	}

	public BaseExpandableListAdapter getmLocalDownloadCourseSectionAdapter() {
		return mLocalDownloadCourseSectionAdapter;
	}

	public void setmLocalDownloadCourseSectionAdapter(
			BaseExpandableListAdapter mLocalDownloadCourseSectionAdapter) {
		this.mLocalDownloadCourseSectionAdapter = mLocalDownloadCourseSectionAdapter;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public boolean isNotify() {
		return isNotify;
	}

	public void setNotify(boolean isNotify) {
		this.isNotify = isNotify;
	}

	public boolean isFromLocalOrFree() {
		return isFromLocalOrFree;
	}

	public void setFromLocalOrFree(boolean isFromLocalOrFree) {
		this.isFromLocalOrFree = isFromLocalOrFree;
	}

	/**
	 * Compare with loginOffline or loginOnline. The field starts at 0, which equals loginOffline,
	 * so before any setter call the login reads as offline.
	 */
	public int getmLoginType() {
		return mLoginType;
	}

	/**
	 * The value is stored as given; it is not checked against the two constants.
	 */
	public void setmLoginType(int mLoginType) {
		this.mLoginType = mLoginType;
	}
	
	
	
	
}
