/*
 * Plays one courseware video through the Vitamio VideoView and its MediaController, using a local
 * server address for downloaded items and the remote URLs otherwise. loadData reads the sections
 * list and indices from the launching Intent, picks the courseware, and hands indices, sections,
 * URLs and the courseware to the controller. The playback position and duration are captured on
 * pause and written as a StudyLog by insertStudyLog, which updates an existing record or inserts a
 * new one. The public switch methods record progress on demand, and setCurrCw changes which
 * courseware later logs refer to.
 */
package com.allenex.mainclient.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.allenex.mainclient.R;
import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.entity.StudyLog;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.StringUtils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 播放器的入口
 * 
 */
public class PlayVideoActivity extends Activity {
	/** 当前小节的下标 */
	private int currcwIndex;

	/** 课件列表 */
	private List<Section> sections;

	private MediaController mMediaController;

	private VideoView mVideoView;

	private DownLoadDao mDownLoadDao;

	/** 当前点击的第几节的课程 */
	private int currSectionIndex;

	/**
	 * Last position read from the VideoView, saved in onPause or the switch methods and restored
	 * in onRestart; insertStudyLog writes it into the log.
	 */
	private long mCurrPos;

	/**
	 * Set only in onPause and insertStudyLogBySwitch2; insertStudyLogBySwitch keeps the previous
	 * value.
	 */
	private long mDuration;

	private StudyLogDao mStudyLogDao;

	/** 当前播放的课程 */
	private CourseWare mCurrCw;

	/** 跳转绿色的播放链接，黄色的学习链接，免费旁听试听链接*/
	private int mInterModule;

	private String testUrl = "http://media.example/2013jxjy/ydb/hzs/xqykjzzzl/13cedu_hzsxqyzl_001_1_yd/upload/media/hzs_jxjy_kjzz_01_580x435_180kbps.m3u8";

	private String testLectrue = "http://media.example/2013jxjy/ydb/hzs/xqykjzzzl/13cedu_hzsxqyzl_001_1_yd/lecture.htm";
	
	private String tag = "PlayVideoActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the Vitamio libraries are not ready, this returns before the layout, DAOs or player
		// are set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.activity_play_video);
		mDownLoadDao =new DownLoadDao(this);
		mStudyLogDao = new StudyLogDao(this);
		initView();
		loadData(getIntent());
		GlobalModel.getInstance().setCurrentActivity(this);
		GlobalModel.getInstance().setNotify(false);
		ActivityTaskManager.getInstance().putActivity("PlayVideoActivity",
				PlayVideoActivity.this);
	}

	/** 初始化视频播放器 */
	private void initView() {
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		mMediaController = new MediaController(this);
		mVideoView.setMediaController(mMediaController);
		mMediaController.setVideoView(mVideoView);
	}

	/** 加载数据 */
	private void loadData(Intent intent) {
		// sectionIndex picks the section and cwIndex the courseware inside it; with sectionIndex 1
		// and cwIndex 2, the third courseware of the second section plays. Both default to 0.
		sections = intent.getParcelableArrayListExtra("sections");
		currcwIndex = intent.getIntExtra("cwIndex", 0);
		currSectionIndex = intent.getIntExtra("sectionIndex", 0);
		mInterModule = intent.getIntExtra("interModule", 0);
		mMediaController.setCurrCwIndex(currcwIndex);
		mMediaController.setCurrSectionIndex(currSectionIndex);
		mMediaController.setSections(sections);
		mMediaController.setInterModule(mInterModule);
		CourseWare cw;
		if (!CollectionUtils.isEmpty(sections)) {
			cw = sections.get(currSectionIndex).getCourseWare().get(
					currcwIndex);
			//视频播放入口，进行播放视频操作
			setVideoPath(cw);
		} else {
			// Without sections, the courseware comes from the cw extra; module 3 plays cwUrl
			// directly and returns early, so mCurrCw is not assigned and no jumpTime seek happens.
			cw = intent.getParcelableExtra("cw");
			// 模块3直接播放传入的地址
			if (mInterModule == 3) {
				String cwUrl = intent.getStringExtra("cwUrl");
				mVideoView.setVideoPath(cwUrl);
				mMediaController.setVedioUrl(cwUrl);
				CommonUtils.log(tag, cwUrl);
				mMediaController.setLectrueUrl(intent
						.getStringExtra("lectureUrl"));
				mMediaController.setCw(cw);
				return;
			} else {
				mMediaController.setLectrueUrl(intent
						.getStringExtra("lectureUrl"));
				setVideoPath(cw);
			}

		}
		mCurrCw = cw;
		// -1 means no start offset was passed; any other value seeks before playback.
		long jumpTime = intent.getLongExtra("jumpTime", -1l);
		if (jumpTime != -1l) {
			mVideoView.seekTo(jumpTime);
		}
		mMediaController.setCw(mCurrCw);
	}

	public int getCurrcwIndex() {
		return currcwIndex;
	}

	public void setCurrcwIndex(int currcwIndex) {
		this.currcwIndex = currcwIndex;
	}

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	/**
	 * 设置播放路径
	 * 
	 * @param cw 课程资料
	 */
	public void setVideoPath(CourseWare cw) {
		// A finished download is served from localhost port 8081 under a folder named by userId,
		// examId, subjectId, courseId, sectionId and uid joined with underscores, e.g.
		// 3_1_2_4_5_9/video/video.m3u8; otherwise the courseware's own video and lecture URLs are
		// used.
		if(mDownLoadDao.hasDownloadFinish(cw)){
			StringBuilder sbUrl = new StringBuilder("http://localhost:8081/");
			sbUrl.append(cw.getUserId()+"_");
			sbUrl.append(cw.getExamId()+"_");
			sbUrl.append(cw.getSubjectId()+"_");
			sbUrl.append(cw.getCourseId()+"_");
			sbUrl.append(cw.getSectionId()+"_");
			sbUrl.append(cw.getUid());
			mVideoView.setVideoPath(sbUrl.toString()+"/video/video.m3u8");	
			mMediaController.setLectrueUrl(sbUrl.toString()+"/lecture/lecture.htm");
			mMediaController.setVedioUrl(sbUrl.toString()+"/video/video.m3u8");
			mMediaController.setCw(cw);
			
		}else{
			mVideoView.setVideoPath(cw.getVideoUrl());
			mMediaController.setVedioUrl(cw.getVideoUrl());
			mMediaController.setLectrueUrl(cw.getLectureUrl());
		}
		
	}

	@Override
	protected void onDestroy() {
		// Clears the global reference only if it still points here, so a newer activity registered
		// as current is left in place.
		if (GlobalModel.getInstance().getCurrentActivity() == this) {
			GlobalModel.getInstance().setCurrentActivity(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Playback is paused first so the position and duration read next match what is logged.
		mVideoView.pause();
		mCurrPos = mVideoView.getCurrentPosition();
		mDuration = mVideoView.getDuration();
		insertStudyLog(mCurrCw, 0);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Resumes from the position saved in onPause.
		mVideoView.seekTo(mCurrPos);
		mVideoView.start();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void insertStudyLog(CourseWare cw, int finish) {
		if (cw != null) {
			StudyLog studyLog = new StudyLog();
			studyLog.setUserId(cw.getUserId());
			studyLog.setExamId(cw.getExamId());
			studyLog.setSubjectId(cw.getSubjectId());
			studyLog.setCourseId(cw.getCourseId());
			studyLog.setSectionId(cw.getSectionId());
			studyLog.setCoursewareId(cw.getUid());
			if (finish == 1) {
				studyLog.setFinish(1);
			} else {
				studyLog.setFinish(0);
			}

			// Module 0 records the position in the online field; every other module uses the
			// offline field.
			if(mInterModule==0){
				studyLog.setCurPostion((int) mCurrPos);
			}else{
				studyLog.setCurPostionOffLine((int) mCurrPos);
			}
			studyLog.setIntermodule(mInterModule);

			// Reaching the duration marks the log finished even when finish is 0; e.g. a duration
			// of 60000 and a position of 60000 yield finish 1.
			if (mDuration > 0 && mCurrPos >= mDuration) {
				studyLog.setFinish(1);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			studyLog.setLogTime(sdf.format(new Date()));
			// Existing logs are updated with the position; a new log is inserted only with a
			// positive position and a non-empty courseware URL, so no record is created without
			// progress.
			if (mStudyLogDao.exist(studyLog)) {
				mStudyLogDao.update(studyLog,mInterModule,(int)mCurrPos);
			} else if (mCurrPos > 0&&!StringUtils.isEmpty(cw.getUrl())) {
				mStudyLogDao.insert(studyLog);
			}
		}
	}
	
	/**
	 * Marks the current courseware finished whatever its position.
	 */
	public void insertStudyLogBySwitch(){
		mCurrPos = mVideoView.getCurrentPosition();
		insertStudyLog(mCurrCw, 1);
	}
	
	/**
	 * state is passed on as the finish flag; only 1 marks it finished, and other values record 0
	 * unless the position has reached the duration.
	 */
	public void insertStudyLogBySwitch2(int state){
		mCurrPos = mVideoView.getCurrentPosition();
		mDuration = mVideoView.getDuration();
		insertStudyLog(mCurrCw, state);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CommonUtils.log(tag, String.valueOf(keyCode));
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Changes which courseware later pause and switch logs are written for; the controller's own
	 * courseware is not touched here.
	 */
	public void setCurrCw(CourseWare cw){
		this.mCurrCw = cw;
	}
	
}
