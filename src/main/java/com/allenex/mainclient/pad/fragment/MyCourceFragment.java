/*
 * Shows the signed-in learner's exams and courses, and lets them stream course videos or queue
 * them for download. On view creation it either loads courses at once or first logs in again
 * through NetWork.login. It then requests exams through NetWork.getExams with this fragment as the
 * callback. onComplete parses the reply into Exam objects, flattens their subjects into the
 * subjects list and posts REFRESH to the handler. Choosing a subject or course in the left
 * expandable list calls refresListView, which fills a two-page ViewPager (online and download)
 * with flat or sectioned course-ware adapters. Clicks on those lists go to playVideo, download or
 * downAll, and all of them find the current course through the shared currGroupIndex and
 * currChildIndex.
 */
package com.allenex.mainclient.pad.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.R;
import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.pad.activity.ListenningActivity;
import com.allenex.mainclient.pad.activity.LoginActivity;
import com.allenex.mainclient.pad.activity.PlayVideoActivity;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.service.TempDownloadService;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.CryptoUtil;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.util.UUIDUtil;
import com.allenex.mainclinet.pad.adpter.MyCourseAdapter;
import com.allenex.mainclinet.pad.adpter.MyCourseAdapter4Section;
import com.allenex.mainclinet.pad.adpter.MyCourseExpandAdapter;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程
 * 
 */
public class MyCourceFragment extends Fragment implements ExpandableListView.OnGroupExpandListener,
		 ExpandableListView.OnChildClickListener, View.OnClickListener,
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, CallBackListener, ExpandableListView.OnGroupClickListener {

	protected static final int CONTINUELOADING = 1;
	/**
	 * Created with no explicit Looper, so it is bound to the thread that constructs the fragment.
	 * The REFRESH messages that onComplete posts are therefore handled on that thread. This
	 * handler is the only place that calls resumeDownload.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case REFRESH:
				refreshView();
				CommonUtils.closeProgressDialog();//关闭加载对话框

				// Queued downloads resume only on Wi-Fi. On any other network resumeDownload is
				// skipped, so the cached course-ware stays stored until a later REFRESH arrives
				// while on Wi-Fi.
				if (NetWorkUtil.getNetworkType(getActivity()) == ConnectivityManager.TYPE_WIFI) {
					// 继续下载
					resumeDownload();
				}
				break;

			default:
				break;
			}

		};
	};

	/**
	 * 继续下载
	 */
	private void resumeDownload() {
		// The cast needs mExams to be an ArrayList. That holds after onComplete, which assigns the
		// ArrayList returned by Exam.getExamsByJson.
		List<Exam> mLocalExams = ExamService.getExams(getActivity(),
				(ArrayList<Exam>) mExams);
		// 获取本地保存的数据
		List<CourseWare> cws = TempDownloadService.getCachedDownloadCw(
				getActivity(), mLocalExams);
		// The cached batch is queued before the cache is deleted on the next line. Reversing the
		// two steps would drop the items; not deleting would queue them again on every REFRESH.
		mDownLoadService.downLoad(cws);
		// 清空缓存的课件
		TempDownloadService.deleteAllCacheCw(getActivity());
	}

	private Button mBtnAllDownload;// 全部下载
	private ViewPager mViewPager;

	private FragmentManager fragmentManager;

	private TextView mTvPlay;
	private TextView mTvDownload;

	private View cwView;
	private View cwDownloadView;
	private View cwSectionView;
	private View cwDownloadSectionView;
	private ListView mListCw; // 在线课程
	private ListView mListCwDownload; // 下载课程

	private ExpandableListView mListSeiconCw; // 在线课程带有专题
	private ExpandableListView mListSeiconDownloadCw; // 下载课程带有专题

	private RelativeLayout mBtnPlay;
	private RelativeLayout mBtnDownload;

	private List<View> mPagerViews;

	/**
	 * Stays null until the first onComplete, so the exam adapter built in initView starts empty;
	 * refreshView hands it the list later.
	 */
	private List<Exam> mExams; // 全部的考试科目

	private ExpandableListView expande;
	private Object fasle;
	private RelativeLayout mBarView;

	private TextView mTvNoCourse;
	private ImageView mIVNoCourse;
	private ImageView mIVRefresh;
	private TextView mTvRefresh;
	private TextView mTvSelectCourse;
	private ImageView mIVSelectCourse;

	// 课程
	private TextView mTvTitle;
	// 最近授课
	private TextView mTvChapter;
	// 课程更新
	private TextView mTvUpdateDate;

	private MyCourseExpandAdapter mExamAdapter; // 科目适配器
	private MyCourseAdapter mMyCourseDownloadAdapter;
	private MyCourseAdapter4Section mMyCourseSectionAdapter;
	private MyCourseAdapter4Section mMyDownloadCourseSectionAdapter;
	private MyCourseAdapter mMyCourseAdapter;

	private ProgressDialog progressDialog;
	private long mbeginTime;

	/**
	 * Holds every exam's subjects in one list, in exam order. currGroupIndex indexes this list,
	 * and most click handlers read it, so they expect it to be filled by setSubjects first.
	 */
	private List<Subject> subjects;

	private View mBottomBar; // 底部阴影

	private String tag = "MyCourceFragment";

	private StudyLogDao mStudyLogDao;
	private DownLoadDao mDownLoadDao;

	// 继续课程控件
	private TextView mTVSectionCoutine; // 专题课程
	private TextView mTVCoutine; // 正常课程

	// 最近播放
	private long lastPos; // 当前的播放时间
	/**
	 * Index of the last-studied course-ware inside its section, found by setLastStudyView. It
	 * stays -1 until a study-log match is found.
	 */
	private int lastIndex = -1; // 上次停留的哪一个视频
	/**
	 * Section index used for sectioned courses. Flat courses always play from section 0 instead.
	 */
	private int lastSctionIndex = -1; // 专题课程上次停留的哪一章

	/**
	 * Updated in onPageSelected and not read anywhere else in this fragment.
	 */
	private int currPageViewIndex; // 当前ViewPager的页面的索引
	/**
	 * Shared selection state: currGroupIndex picks a subject in subjects, and currChildIndex picks
	 * a course inside that subject's course list.
	 */
	private int currGroupIndex = 0; // 当前科目的索引
	private int currChildIndex = 0; // 当前课程的索引

	private NetWork mNetWork;

	private DownLoadService mDownLoadService;

	/**
	 * 下载所需的最小剩余空间（MB）
	 */
	private static final int MIN_SPACE = 200;
	/**
	 * Message code that the handler reacts to; any other what value is ignored.
	 */
	private static final int REFRESH = 0;
	/**
	 * Set while the "course in production" dialog from download is showing, so repeated clicks do
	 * not stack more copies. Pressing OK clears it.
	 */
	private boolean mFlag;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Called to do initial creation of a fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The DAOs and the download service are built here, before any view exists, so they are
		// ready before the first list click.
		initService();
	}

	/**
	 * Every object built here takes the hosting activity, so this must run after the fragment is
	 * attached.
	 */
	private void initService() {
		mStudyLogDao = new StudyLogDao(getActivity());
		mDownLoadDao = new DownLoadDao(getActivity());
		mDownLoadService = new DownLoadService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mycourse, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// A user with a non-zero t counts as logged in, both here and in autoLogin.
		User user = GlobalModel.getInstance().getUser();
		// && binds tighter than ||, so this reads as (logged-in user) OR (no network). Either case
		// skips the login request and goes straight to init with data loading.
		if (user != null && user.getT() != 0 || !NetWorkUtil.isNetworkConnected(getActivity())) {// 已登录或断网时直接加载课程

			// Only one progress dialog is ever built. Later calls such as loadData show this same
			// instance again.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), null,
						"正在读取课程,请稍候", true);
			}
			init(view, true);

		} else {
			// 网络在开启的情况下需要采用自动登录
			if (NetWorkUtil.is3GNotify(getActivity())) {
				// 当前使用移动网络
				new AlertDialog.Builder(getActivity()).setTitle("提示").setCancelable(false).setMessage("即将通过2G/3G网络加载数据，为了节约流量推荐您使用WIFI无线网络。").setNegativeButton("继续", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The negative button is labelled as "continue", so it starts the
								// login-and-load flow.
								autoLogin(view);
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The cancel choice still wires up views and listeners but passes
								// false, so loadData is not called and no course request is made.
								init(view, false);
							}
						}).show();
			} else {
				autoLogin(view);
			}
		}

	}

	/**
	 * 初始化方法
	 * 
	 * @param listenClass
	 *            是否加载数据
	 */
	private void init(View view, boolean listenClass) {

		// init either receives the inflated view (first entry) or null, after autoLogin has
		// already called initView.
		mNetWork = NetWork.getInstance();

		// Skipping initView when view is null keeps the adapters and pager pages that autoLogin
		// already created.
		if (view != null) {
			initView(view); // 初始化视图
		}

		// The listeners are attached to fields that initView sets, so initView must have run
		// before this line, either here or in autoLogin.
		initContrl(); // 设置监听器
		if (listenClass) {
			loadData(); // 加载数据
		}
	}

	/**
	 * 自动登录
	 */
	private void autoLogin(final View view) {
		// 执行Login操作，重新验证密码，获取用户信息
		if (view != null) {
			// Views are bound before the login request so the progress dialog and the refresh
			// controls exist while the request runs.
			initView(view); // 初始化视图
			setRefreshNotifyState(View.INVISIBLE);
		}
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), null,
					"正在读取课程,请稍候", true);
		}

		User user = GlobalModel.getInstance().getUser();

		// A null view means a refresh call (refresh button or onHiddenChanged). The login request
		// is skipped only on that path, and only when a token is present and the network is up.
		// First entry always logs in again.
		if (view == null && user != null && user.getT() != 0 && NetWorkUtil.isNetworkConnected(getActivity())) {// 刷新时已有登录信息则直接加载课程
			loadData();
		} else {
			final Activity thiz = getActivity();
			final Intent intent = new Intent(thiz, LoginActivity.class);

			RequestParams mParams = new RequestParams();
			// Reads the stored credentials from the current global user; this path expects that
			// user to be non-null.
			mParams.put("userName", user.getName());
			mParams.put("password", user.getPwd());
			// The device UUID is sent with the credentials as machineSign.
			mParams.put("machineSign", UUIDUtil.getDeviceUUID(getActivity()));

			NetWork.getInstance().login(mParams, new CallBackListener() {

				@Override
				public void onComplete(Object object, String methodName) {

					try {
						// The login callback receives a String and parses it here, while the exam
						// callback in onComplete receives a JSONObject that is already parsed.
						JSONObject jo = new JSONObject((String) object);
						int result = jo.getInt("resultCode");
						int mflag = jo.getInt("mCodeFlag");
						/* 判断是否登录成功 */
						if (result == 0) {
							// Reached when resultCode is 0, meaning the login failed. Confirming
							// the dialog opens LoginActivity and finishes the host activity, and
							// the method returns without loading any data.
							new AlertDialog.Builder(thiz).setTitle(getString(R.string.notify)).setMessage(R.string.loginerror).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									startActivity(intent);
									thiz.finish();
								}
							}).show();
							return;
						} else {
							// With a non-zero result, an mCodeFlag of 0 shows the login-time error
							// and takes the same route to LoginActivity.
							if (mflag == 0) {
								new AlertDialog.Builder(thiz).setTitle(getString(R.string.notify)).setMessage(R.string.logintimeerror).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										startActivity(intent);
										thiz.finish();
									}
								}).show();
								return;
							} else {
								// 用户信息
								int uid = jo.getInt("userId");
								// t is the token that later signs the exam request; loadData and
								// getSecurityCode both read it back from GlobalModel.
								long t = jo.getLong("t");
								int checked = jo.getInt("checked");
								// Replaces the global user with a new object that carries only
								// uid, t and checked. The stored name and password are not copied
								// onto it.
								User user = new User();
								user.setUid(uid);
								user.setT(t);
								user.setChecked(checked);
								GlobalModel.getInstance().setUser(user);
								//处于登录状态
								GlobalModel.getInstance().setmLoginType(1);
							}
						}
					} catch (JSONException e) {
						// A malformed reply only marks the login type as 0. Control falls through,
						// so loading still proceeds with whatever user GlobalModel holds.
						Log.e(tag, e.toString());
						GlobalModel.getInstance().setmLoginType(0);
					}

					// 刷新时直接加载数据，首次进入时初始化全部的数据
					if (view == null) {
						// Refresh path: the views and listeners already exist, so only the exam
						// request is needed.
						loadData();
					} else {
						// First-entry path: initView has already run at the top of autoLogin, so
						// init gets null to attach listeners and then load.
						init(null, true);
					}
				}

				@Override
				public void onError(Object object) {
					// On a network failure at first entry the fragment still initialises and
					// loads. On the refresh path nothing more happens after the toast.
					Toast.makeText(getActivity(), getString(R.string.networkerror), Toast.LENGTH_LONG).show();
					Log.e("MainActivity", object.toString());
					GlobalModel.getInstance().setmLoginType(0);
					if (view != null) {
						init(null, true);
					}
				}
			});
		}
	}

	/**
	 * 初始化数据
	 */
	private void loadData() {

		try {
			// The refresh prompt is hidden while a request is in flight; onError and the timeout
			// branch of onComplete show it again.
			setRefreshNotifyState(View.INVISIBLE);
			mNetWork = NetWork.getInstance();
			User user = GlobalModel.getInstance().getUser();
			Map<String, String> params = new HashMap<String, String>();

			// key is derived from the same t that is sent next to it, together with userId;
			// getSecurityCode shows how it is built.
			params.put("key", getSecurityCode(user.getT()));
			params.put("t", String.valueOf(user.getT()));
			params.put("userId", String.valueOf(GlobalModel.getInstance()
					.getUser().getUid()));

			CommonUtils.log(tag, "t======:" + String.valueOf(user.getT()));

			// Shows the dialog again if it was dismissed, for example by onStop or a previous
			// onComplete.
			if (progressDialog != null) {
				progressDialog.show();
			}

			CommonUtils.log(tag, "tcode======:" + getSecurityCode(user.getT()));
			CommonUtils.log(tag, "t======:" + String.valueOf(user.getT()));
			CommonUtils.log(
					tag,
					"userid======:"
							+ String.valueOf(GlobalModel.getInstance()
									.getUser().getUid()));

			// Marks the request start so onComplete can log the elapsed milliseconds.
			mbeginTime = System.currentTimeMillis();
			// The reply arrives in this fragment's onComplete, or in onError on failure.
			mNetWork.getExams(params, this);

		} catch (Exception e) {
			// Any exception here, for example a missing global user, goes to onError, which hides
			// the dialog and offers the refresh prompt.
			CommonUtils.log(tag, e.toString());
			onError(e);
		}

	}

	/**
	 * 初始化视图
	 */
	private void initView(View view) {

		fragmentManager = getFragmentManager();

		mIVSelectCourse = (ImageView) view.findViewById(R.id.iv_selectcourse);
		mTvSelectCourse = (TextView) view.findViewById(R.id.tv_selectcourse);

		mTvNoCourse = (TextView) view.findViewById(R.id.tv_nocourse);
		mIVNoCourse = (ImageView) view.findViewById(R.id.iv_nocourse);
		mIVRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
		mIVRefresh.setOnClickListener(this);
		mTvRefresh = (TextView) view.findViewById(R.id.tv_refresh);

		// The left-hand subject list. Group clicks go to onGroupClick and child (course) clicks go
		// to onChildClick.
		expande = (ExpandableListView) view
				.findViewById(R.id.expande_online);
		expande.setGroupIndicator(null);
		expande.setDividerHeight(0);

		// mExams may still be null here; refreshView supplies the data later through setExams.
		mExamAdapter = new MyCourseExpandAdapter(getActivity(), mExams);
		expande.setAdapter(mExamAdapter);

		// 初始化播放和下载按钮
		mBtnPlay = (RelativeLayout) view.findViewById(R.id.btnPlay);
		mBtnDownload = (RelativeLayout) view.findViewById(R.id.btnDownload);

		mTvPlay = (TextView) view.findViewById(R.id.tvPlay);
		mTvDownload = (TextView) view.findViewById(R.id.tvDownload);
		mBottomBar = view.findViewById(R.id.btnPlayBottom);

		mBtnPlay.setOnClickListener(this);
		mBtnDownload.setOnClickListener(this);

		mBtnAllDownload = (Button) view.findViewById(R.id.btn_alldownload);
		mBtnAllDownload.setOnClickListener(this);

		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvChapter = (TextView) view.findViewById(R.id.tv_chapter);
		mTvUpdateDate = (TextView) view.findViewById(R.id.tv_updatedate);

		mBarView = (RelativeLayout) view.findViewById(R.id.buttonview);

		mViewPager = (ViewPager) view.findViewById(R.id.vPager);
		mViewPager.setOnPageChangeListener(this);

		// 布局初始化
		getActivity().getLayoutInflater();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Four page views are inflated once with no parent: flat online, flat download, sectioned
		// online and sectioned download. refresListView later puts one matching pair into
		// mPagerViews.
		cwView = inflater.inflate(R.layout.view_playcontent, null);
		mTVCoutine = (TextView) cwView.findViewById(R.id.tvContine); // 正常课程

		mTVCoutine.setOnClickListener(this);

		cwDownloadView = inflater.inflate(R.layout.view_downloadcontent, null); // 下载课程

		cwSectionView = inflater.inflate(R.layout.view_playcontent2, null);
		mTVSectionCoutine = (TextView) cwSectionView
				.findViewById(R.id.tvContine); // 专题课程

		mTVSectionCoutine.setOnClickListener(this);

		cwDownloadSectionView = inflater.inflate(
				R.layout.view_downloadcontent2, null); // 下载课程

		mPagerViews = new ArrayList<View>();

		mListCw = (ListView) cwView.findViewById(R.id.cwsList);
		mListCw.setDividerHeight(0);
		mListCw.setDivider(null);
		// The adapters start with no data. The third constructor argument and setDownload(true)
		// mark the download variants, which show download state instead of playing.
		mMyCourseAdapter = new MyCourseAdapter(getActivity(), null, false);
		mListCw.setAdapter(mMyCourseAdapter);

		mListCwDownload = (ListView) cwDownloadView.findViewById(R.id.cwsList);
		mListCwDownload.setDividerHeight(0);
		mListCwDownload.setDivider(null);
		mMyCourseDownloadAdapter = new MyCourseAdapter(getActivity(), null,
				true);
		mMyCourseDownloadAdapter.setDownload(true);
		mListCwDownload.setAdapter(mMyCourseDownloadAdapter);

		mListSeiconCw = (ExpandableListView) cwSectionView
				.findViewById(R.id.cwsList);
		mListSeiconCw.setGroupIndicator(null);
		mListSeiconCw.setDividerHeight(0);
		mListSeiconCw.setDivider(null);
		mMyCourseSectionAdapter = new MyCourseAdapter4Section(getActivity(),
				null, false);
		mListSeiconCw.setAdapter(mMyCourseSectionAdapter);

		mListSeiconDownloadCw = (ExpandableListView) cwDownloadSectionView
				.findViewById(R.id.cwsList);
		mListSeiconDownloadCw.setGroupIndicator(null);
		mListSeiconDownloadCw.setDividerHeight(0);
		mListSeiconDownloadCw.setDivider(null);
		mMyDownloadCourseSectionAdapter = new MyCourseAdapter4Section(
				getActivity(), null, true);
		mMyDownloadCourseSectionAdapter.setDownload(true);
		mListSeiconDownloadCw.setAdapter(mMyDownloadCourseSectionAdapter);

		// The starting screen only asks the user to pick a course; the course content stays hidden
		// until refresListView shows it.
		setSelectNotifyState(View.VISIBLE);
		setContentView(View.INVISIBLE);
	}

	/**
	 * 请选择课程
	 * 
	 * @param visibility
	 */
	private void setSelectNotifyState(int visibility) {
		mIVSelectCourse.setVisibility(visibility);
		mTvSelectCourse.setVisibility(visibility);
	}

	/**
	 * 展示控件
	 */
	private void setContentView(int visibility) {
		// The update-date widget is always GONE whatever the argument is; refresListView shows the
		// date appended to the chapter text instead.
		mTvTitle.setVisibility(visibility);
		mTvChapter.setVisibility(visibility);
		mTvUpdateDate.setVisibility(View.GONE);
		mBarView.setVisibility(visibility);
		mViewPager.setVisibility(visibility);
		mBtnAllDownload.setVisibility(visibility);
	}

	/**
	 * 刷新
	 */
	private void setRefreshNotifyState(int visibility) {
		mIVRefresh.setVisibility(visibility);
		mTvRefresh.setVisibility(visibility);
	}

	/**
	 * 暂无课程
	 * 
	 * @param visibility
	 */
	private void setNoCourseNotifyState(int visibility) {
		mTvNoCourse.setVisibility(visibility);
		mIVNoCourse.setVisibility(visibility);
		// checked 0 switches the empty state to a free-trial prompt whose image opens
		// ListenningActivity. Any other value shows a message asking the user to choose courses on
		// a PC first, with no click handler.
		if (GlobalModel.getInstance().getUser().getChecked()==0) {
			mTvNoCourse.setText("没有课程，点击进入免费试听");
			mIVNoCourse.setImageDrawable(getResources().getDrawable(R.drawable.free));
			mIVNoCourse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ListenningActivity.class);
					startActivity(intent);
				}
			});
		}else {
			mTvNoCourse.setText("亲爱的学员，请先到PC端进行选课，再使用移动设备学习。");
			mIVNoCourse.setImageDrawable(getResources().getDrawable(R.drawable.nocouerse_notify));
		}
		
	}

	/**
	 * 初始化控制器 (增加监听器)
	 */
	private void initContrl() {
		// expande and the two sectioned lists report child clicks to onChildClick; the two flat
		// lists report item clicks to onItemClick.
		expande.setOnChildClickListener(this);
		expande.setOnGroupClickListener(this);
		mListCw.setOnItemClickListener(this);
		mListCwDownload.setOnItemClickListener(this);
		mListSeiconCw.setOnChildClickListener(this);
		mListSeiconDownloadCw.setOnChildClickListener(this);
	}

	@Override
	public void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the dialog when the fragment stops. The instance is kept, so loadData can show it
		// again.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		System.out.println("onStop");
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Expanding a subject makes its first course the current one.
		currGroupIndex = groupPosition;
		currChildIndex = 0;
	}

	/*--------------------------------------下面为测试数据----------------------------------*/
	private void initTestData() {

		// Builds an in-memory tree with one exam and three subjects. The first subject has four
		// courses: a flat one (one section, 30 items) and a sectioned one (10 sections of 10
		// items), plus two with no sections.
		mExams = new ArrayList<Exam>();
		Exam exam1 = new Exam();
		exam1.setName("注册会计师");
		ArrayList<Subject> subjects1 = new ArrayList<Subject>();
		Subject subject1 = new Subject();
		subject1.setYear(2013);
		subject1.setName("会计");
		subjects1.add(subject1);

		List<Course> courses1 = new ArrayList<Course>();
		Course course1 = new Course();
		course1.setName("李明预科班");
		courses1.add(course1);

		List<Section> ss = new ArrayList<Section>();
		Section section1 = new Section();
		section1.setName("");
		ArrayList<CourseWare> cws = new ArrayList<CourseWare>();
		for (int i = 0; i < 30; i++) {
			CourseWare cw = new CourseWare();
			cw.setChapter("第" + (i + 1) + "讲：");
			cw.setName("企业全面预算管理(" + (i + 1) + ")");
			cw.setUrl("http://203.0.113.10:8080/test-dspmobile-offline-000/");
			cws.add(cw);
		}
		section1.setCourseWare(cws);
		ss.add(section1);

		course1.setSection(ss);

		Course course2 = new Course();
		course2.setName("王芳预科班");
		courses1.add(course2);

		List<Section> ss2 = new ArrayList<Section>();
		for (int i = 0; i < 10; i++) {
			Section section = new Section();
			section.setName("第" + (i + 1) + "章");
			section.setDescription("（第1-10讲/时长:02:03:59）");
			ArrayList<CourseWare> cws2 = new ArrayList<CourseWare>();
			for (int j = 0; j < 10; j++) {
				CourseWare cw = new CourseWare();
				cw.setUrl("http://203.0.113.10:8080/test-dspmobile-offline-000/");
				cw.setChapter("第" + (j + 1) + "讲：");
				cw.setName("企业全面预算管理(" + (j + 1) + ")");
				cws2.add(cw);
				section.setCourseWare(cws2);
			}
			ss2.add(section);
		}
		course2.setSection(ss2);

		Course course3 = new Course();
		course3.setName("赵强预科班");
		courses1.add(course3);
		Course course4 = new Course();
		course4.setName("优学名师英语题突破班" + "优学名师英语题突破班" + "优学名师英语题突破班");
		courses1.add(course4);

		subject1.setCourse(courses1);
		exam1.setSubject(subjects1);

		Subject subject2 = new Subject();
		subject2.setYear(2013);
		subject2.setName("审计");
		subjects1.add(subject2);

		Subject subject3 = new Subject();
		subject3.setYear(2013);
		subject3.setName("英语词汇");
		subjects1.add(subject3);

		mExams.add(exam1);
		// Flattens the sample exam into subjects, just as onComplete does with real data.
		setSubjects(mExams);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The same callback serves three lists. For expande, groupPosition is a subject and
		// childPosition is a course within it.
		if (parent == expande) {
			currGroupIndex = groupPosition;
			currChildIndex = childPosition;

			mExamAdapter.setSelectGourpIndex(groupPosition);
			mExamAdapter.setSelectChildIndex(childPosition);

			mExamAdapter.notifyDataSetChanged();

			// Moves the pager to the chosen course and rebuilds its pages.
			refresListView(groupPosition, childPosition);

		} else if (parent == mListSeiconCw) { // 正常课程

			// For the sectioned lists, groupPosition and childPosition are a section and a
			// course-ware item, so the course comes from the stored indices instead.
			Subject subject = subjects.get(currGroupIndex);
			Course course = subject.getCourse().get(currChildIndex);

			// A progress text containing "关闭" marks a closed course. Resetting both continue
			// labels to the not-studied text also turns off the continue buttons, because onClick
			// compares against that text.
			if (course.getProgress().contains("关闭")) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("很抱歉，本课程已关闭")
						.setPositiveButton("确定", null).show();

				mTVCoutine.setText("您还未学习过");
				mTVSectionCoutine.setText("您还未学习过");
			} else {
				ArrayList<Section> sections = (ArrayList<Section>) course
						.getSection();
				// A jumpTime of -1 means no "jumpTime" extra is sent, so playback is not sent to a
				// saved position.
				playVideo(sections, groupPosition, childPosition, -1);
			}

		} else if (parent == mListSeiconDownloadCw) { // 下载课程

			// The row's chapter text colour is used as its state. Rows painted with
			// R.color.areaschildren are ignored; the adapter chooses that colour.
			TextView tv = (TextView) v.findViewById(R.id.tv_chapter);

			ColorStateList csl = tv.getTextColors();
			int color = csl.getDefaultColor();

			// 文字颜色不是 areaschildren 时才可点击下载
			if (color != getResources().getColor(
					R.color.areaschildren)) {

				Subject subject = subjects.get(currGroupIndex);
				Course course = subject.getCourse().get(currChildIndex);

				if (course.getProgress().contains("关闭")) {
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("很抱歉，本课程已关闭")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();

					mTVCoutine.setText("您还未学习过");
					mTVSectionCoutine.setText("您还未学习过");

				} else {

					ArrayList<Section> sections = (ArrayList<Section>) course
							.getSection();

					// The section is picked by groupPosition and the item inside it by
					// childPosition.
					CourseWare cw = sections.get(groupPosition)
							.getCourseWare().get(childPosition);

					// Queued through download, which runs its own storage, network and mobile-data
					// checks.
					download(cw);
					// 刷新一下界面
					mMyDownloadCourseSectionAdapter.notifyDataSetChanged();
				}
			}
		}
		// Returning false leaves the list's default child-click handling in place.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnPlay) { // 在线课程

			mTvPlay.setTextColor(getActivity().getResources().getColor(
					R.color.allenex_red));
			mTvDownload.setTextColor(getActivity().getResources().getColor(
					android.R.color.black));
			// Page 0 is the online list; onPageSelected also recolours the tabs and moves the
			// underline.
			mViewPager.setCurrentItem(0);

		} else if (v == mBtnDownload) { // 下载课程

			Subject subject = subjects.get(currGroupIndex);
			Course course = subject.getCourse().get(currChildIndex);
			// A downloadFlag of 0 marks a course that cannot be downloaded. The pager stays on the
			// online page and a notice is shown instead.
			if (course.getDownloadFlag() == 0) {
				mViewPager.setCurrentItem(0);
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("尊敬的学员，考前五天提示班课程不提供下载，请您在线观看。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else {
				mTvDownload.setTextColor(getActivity().getResources().getColor(
						R.color.allenex_red));
				mTvPlay.setTextColor(getActivity().getResources().getColor(
						android.R.color.black));
				mViewPager.setCurrentItem(1);
			}

		} else if (v == mIVRefresh) { // 刷新

			// Refreshing calls autoLogin(null). On mobile data the user confirms first, and the
			// cancel button does nothing.
			if(NetWorkUtil.is3GNotify(getActivity())){
				// 当前使用移动网络
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("即将通过2G/3G网络加载数据，为了节约流量推荐您使用WIFI无线网络。").setNegativeButton("继续", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						autoLogin(null);
					}
				}).setPositiveButton("取消", null).show();
			}else {
				autoLogin(null);
			}

		} else if (v == mBtnAllDownload) { // 全部下载
			// All-download over a mobile connection needs two confirmations: a data-cost warning,
			// then "download everything?".
			if (NetWorkUtil.is3G(getActivity())) {
			    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续下载?").setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Every dialog path sets the button's enabled state again, because it
							// is disabled while the dialogs are open.
							mBtnAllDownload.setEnabled(true);
						}
					}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBtnAllDownload.setEnabled(false);
							new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("是否要下载全部课程?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Looks the course up at confirmation time, so a selection
									// change made while the dialog was open is honoured.
									Subject subject = subjects.get(currGroupIndex);
									Course course = subject.getCourse().get(currChildIndex);

									if (course.getProgress().contains("关闭")) {
										new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("很抱歉，本课程已关闭").setPositiveButton("确定", null).show();
									} else if (CollectionUtils.isEmpty(course.getSection())) {
										new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("移动版课程正在制作中，请耐心等待").setPositiveButton("确定", null).show();
									} else {
									ArrayList<Section> sections = (ArrayList<Section>) course.getSection();
									downAll(sections);
									}
									mBtnAllDownload.setEnabled(true);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									mBtnAllDownload.setEnabled(true);
								}
							}).show();
						}
					}).show();
			// Disables the button straight after the first dialog opens, so the action cannot be
			// started twice meanwhile.
			mBtnAllDownload.setEnabled(false);
			} else {
				mBtnAllDownload.setEnabled(false);
				// The button is disabled while this dialog is open. Both buttons enable it again,
				// and the dialog can only close through one of them because cancelling is turned
				// off below.
				AlertDialog alertView = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("是否要下载全部课程?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBtnAllDownload.setEnabled(true);

					Subject subject = subjects.get(currGroupIndex);
					Course course = subject.getCourse().get(currChildIndex);

						// Same availability rule as refresListView, except that isFree is not
						// checked: the course needs sections and progress text, and its name must
						// contain neither reserved marker.
						if (!CollectionUtils.isEmpty(course.getSection()) && !StringUtils.isEmpty(course.getProgress()) && !course.getName().contains("东奥机考模拟系统") && !course.getName().contains("视听体验专区课程")) {

						if (course.getProgress().contains("关闭")) {

							new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("很抱歉，本课程已关闭").setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
										mBtnAllDownload.setEnabled(true);
								}
								}).show();
						} else {

							ArrayList<Section> sections = (ArrayList<Section>) course.getSection();
								downAll(sections);
						}

						} else {

							new AlertDialog.Builder(getActivity()).setTitle("提示")
									.setMessage("移动版课程正在制作中，请耐心等待")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mBtnAllDownload.setEnabled(true);

												}
											}).show();
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBtnAllDownload.setEnabled(true);
					}
				}).show();
				// Back key and outside touches cannot close the dialog, so the button cannot stay
				// disabled by accident.
				alertView.setCancelable(false);
				alertView.setCanceledOnTouchOutside(false);
			}
		} else if (v == mTVCoutine) { // 继续课程

			// The not-studied text is the sign that no study record exists. Otherwise a flat
			// course resumes in section 0 at lastIndex, seeking to lastPos.
			if (!mTVCoutine.getText().equals("您还未学习过")) {
				Subject subject = subjects.get(currGroupIndex);
				Course course = subject.getCourse().get(currChildIndex);
				ArrayList<Section> sections = (ArrayList<Section>) course
						.getSection();
				playVideo(sections, 0, lastIndex, lastPos);
			}

		} else if (v == mTVSectionCoutine) { // 继续专题课程

			if (!mTVSectionCoutine.getText().equals("您还未学习过")) {
				Subject subject = subjects.get(currGroupIndex);
				Course course = subject.getCourse().get(currChildIndex);
				ArrayList<Section> sections = (ArrayList<Section>) course
						.getSection();
				// Sectioned courses resume at the section and item that setLastStudyView recorded.
				playVideo(sections, lastSctionIndex, lastIndex, lastPos);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {

		// 移动下划线
		int width = mBottomBar.getWidth();
		// The underline slides by the bar's own width. For a width of 200 px, page 1 animates from
		// 0 to 200 and page 0 from 200 back to 0; setFillAfter keeps the bar at the end position.
		Animation anim = null;

		if (index == 0) {

			mTvPlay.setTextColor(getActivity().getResources().getColor(
					R.color.allenex_red));
			mTvDownload.setTextColor(getActivity().getResources().getColor(
					android.R.color.black));
			anim = new TranslateAnimation(width, 0, 0, 0);

		} else {

			anim = new TranslateAnimation(0, width, 0, 0);

			mTvDownload.setTextColor(getActivity().getResources().getColor(
					R.color.allenex_red));
			mTvPlay.setTextColor(getActivity().getResources().getColor(
					android.R.color.black));
		}
		currPageViewIndex = index;
		anim.setFillAfter(true);
		anim.setDuration(300);
		mBottomBar.startAnimation(anim);

		// The all-download button is shown only on the download page.
		if (index == 0) {
			mBtnAllDownload.setVisibility(View.INVISIBLE);
		} else {
			mBtnAllDownload.setVisibility(View.VISIBLE);
		}

		Subject subject = subjects.get(currGroupIndex);
		Course course = subject.getCourse().get(currChildIndex);
		// Swiping to page 1 on a non-downloadable course jumps back. setCurrentItem(0) fires
		// onPageSelected(0) again, which restores the online tab colours.
		if (course.getDownloadFlag() == 0 && index == 1) {
			mViewPager.setCurrentItem(0);
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage(
							"尊敬的学员，考前五天提示班课程不提供下载，请您在线观看。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	/**
	 * Serves the pages held in mPagerViews. Each page object is its own View, which is why
	 * isViewFromObject compares by identity. No state is saved or restored.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		// 获取当前的 View 个数
		@Override
		public int getCount() {
			// Reports zero pages until initView creates the list.
			return mPagerViews == null ? 0 : mPagerViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(mPagerViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡

			((ViewPager) container).addView(mPagerViews.get(position));// 添加页卡

			// The view is returned as the page key, which isViewFromObject then matches.
			return mPagerViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	};

	public void setSubjects(List<Exam> exams) {

		// Rebuilds the list on every call. For example, exam A with two subjects and exam B with
		// one give indices 0 and 1 for A and 2 for B. An exam with a null subject list adds
		// nothing.
		subjects = new ArrayList<Subject>();
		for (Exam exam : exams) {

			List<Subject> ss = exam.getSubject();
			if (ss != null) {
				for (Subject subject : ss) {
					subjects.add(subject);
					CommonUtils.log(tag, subject.getName());
				}
			}
		}
	}

	/*****
	 * 刷新ListView
	 */
	public void refresListView(int groupIndex, int childIndex) {

		// Renders the course at subjects[groupIndex].course[childIndex]: the header, the two pager
		// pages, the all-download state and the continue labels. The indices must be in range
		// whenever subjects is non-empty.
		setSelectNotifyState(View.INVISIBLE);

		// While the no-course image is visible, the content area stays hidden.
		if (mIVNoCourse.getVisibility() == View.VISIBLE) {
			setContentView(View.INVISIBLE); // 暂无课程，隐藏其他内容
		} else {
			setContentView(View.VISIBLE); // 采用默认方式显示
		}

		mViewPager.setCurrentItem(0); // 保持ViewPager显示在第一页，直到刷新该页

		// With no subjects loaded nothing else changes, apart from the prompt and content
		// visibility set above.
		if (!CollectionUtils.isEmpty(subjects)) {
			Subject subject = subjects.get(groupIndex);
			Course course = subject.getCourse().get(childIndex);

			// A course is shown only if it has sections and progress text, its name contains
			// neither reserved marker, and isFree is not 1. Every other case shows a notice and
			// the select prompt.
			if (!CollectionUtils.isEmpty(course.getSection())&& !StringUtils.isEmpty(course.getProgress()) && !course.getName().contains("东奥机考模拟系统") && !course.getName().contains("视听体验专区课程")&&course.getIsFree()!=1) {

				List<Section> sections = course.getSection();

				// 设置选定课程全部下载的状态
				allDownloadState(sections);

				if (sections != null) {

					boolean flag = false;
					// A first section whose name StringUtils.isEmpty reports as empty marks a flat
					// course; named sections mark a sectioned one.
					if (StringUtils.isEmpty(sections.get(0).getName())) {
						flag = true; // 选择正常课程
					}

					setContentView(View.VISIBLE);
					setSelectNotifyState(View.INVISIBLE);

					// The update date is read with the pattern yyyy-MM-dd HH:mm:ss and shown in
					// the yyyy年MM月dd日 form. If parsing fails, date_s stays empty and only the
					// progress text is shown.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");

					String date_s = "";
					try {
						Date date = sdf.parse(course.getUpdateDate());
						date_s = sdf2.format(date).trim();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					mTvTitle.setText(course.getName());
					mTvChapter.setText(course.getProgress() + date_s);

					// Cleared first so the pager always holds exactly one pair of pages.
					mPagerViews.clear(); // 每次增加前清空list内容
					if (flag) {
						mPagerViews.add(cwView);
						mPagerViews.add(cwDownloadView);
					} else {
						mPagerViews.add(cwSectionView);
						mPagerViews.add(cwDownloadSectionView);
					}

					// A sectioned course gives the same sections to both adapters and expands
					// every group, so every item row is visible without tapping.
					if (!flag) {
						mMyCourseSectionAdapter.setSections(sections);
						for (int i = 0; i < mMyCourseSectionAdapter
								.getGroupCount(); i++) {
							mListSeiconCw.expandGroup(i);
						}
						mMyDownloadCourseSectionAdapter.setSections(sections);
						for (int i = 0; i < mMyDownloadCourseSectionAdapter
								.getGroupCount(); i++) {
							mListSeiconDownloadCw.expandGroup(i);
						}
					} else {
						// A flat course shows only the items of section 0 in both pages.
						mMyCourseAdapter.setCws(sections.get(0)
								.getCourseWare());
						mMyCourseDownloadAdapter.setCws(sections.get(0)
								.getCourseWare());
					}

					// Setting the adapter again, then notifying, makes the pager rebuild its pages
					// from the new pair.
					mViewPager.setAdapter(mPagerAdapter);
					mPagerAdapter.notifyDataSetChanged();

					mViewPager.setCurrentItem(0); // 动态刷新内容后返回第一页

					// Continue labels are refreshed from the study log for the sections now on
					// screen.
					setLastStudyView(sections);
					// Hidden because the pager has just returned to page 0.
					mBtnAllDownload.setVisibility(View.INVISIBLE);
				} else {
					setContentView(View.INVISIBLE);
				}
			} else {
				String msg;
				// The exam-simulation marker gets a message pointing to the PC client; every other
				// rejected course gets the "in production" message.
				if (course.getName().contains("东奥机考模拟系统")) {
					msg = "模拟机考暂不提供移动客户端版，请返回PC端进行练习";
				} else {
					msg = "移动版课程正在制作中，请耐心等待";
				}

				new AlertDialog.Builder(
						getActivity())
						.setTitle("提示")
						.setMessage(msg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				setContentView(View.INVISIBLE);
				setSelectNotifyState(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置选定课程全部下载的状态
	 */
	private void allDownloadState(List<Section> sections) {

		// If ExamService reports every item as downloaded, the button is greyed out and disabled;
		// otherwise it is enabled with the normal background.
		boolean allDownload = ExamService.isAllDownload(getActivity(), sections);
		if (allDownload) { // 禁止对全部课程进行下载

			mBtnAllDownload.setBackgroundResource(R.drawable.gray);
			mBtnAllDownload.setEnabled(false);
		} else {
			mBtnAllDownload
					.setBackgroundResource(R.drawable.btn_default_selected);
			mBtnAllDownload.setEnabled(true);
		}
	}

	/****
	 * 设置学习记录显示
	 */
	public void setLastStudyView(List<Section> sections) {

		// The DAO returns the last studied item as "cwId" and the position as "listenedmins". An
		// empty or null map resets both labels to the not-studied text.
		Map<String, Integer> map = mStudyLogDao.getLastStudyCwId(sections);

		if (map == null || map.size() == 0) {
			mTVCoutine.setText("您还未学习过");
			mTVSectionCoutine.setText("您还未学习过");
		} else {
			int cwId = map.get("cwId");
			// lastPos is shown through generateTime and is later passed to playVideo as jumpTime.
			lastPos = map.get("listenedmins");
			if (StringUtils.isEmpty(sections.get(0).getName())) { // 正常课程

				List<CourseWare> cws = sections.get(0).getCourseWare();
				// The scan does not stop at a match, so the last matching item wins. If nothing
				// matches, the labels and lastIndex keep their earlier values.
				for (int i = 0; i < cws.size(); i++) {
					CourseWare courseWare = cws.get(i);
					if (courseWare.getUid() == cwId) {
						lastIndex = i;
						mTVCoutine.setText("上次学习到" + courseWare.getChapter()
								+ "  "
								+ io.vov.utils.StringUtils.generateTime(lastPos));
					}
				}
			} else { // 专题课程

				// Sectioned courses are searched section by section, and both the section index
				// and the item index are recorded.
				for (int j = 0; j < sections.size(); j++) {
					Section section = sections.get(j);
					List<CourseWare> cws = section.getCourseWare();
					for (int i = 0; i < cws.size(); i++) {
						CourseWare courseWare = cws.get(i);
						if (courseWare.getUid() == cwId) {
							lastIndex = i; // 最后一次看的视频索引
							lastSctionIndex = j;
							mTVSectionCoutine.setText("上次学习到"
									+ courseWare.getChapter() + "  "
									+ io.vov.utils.StringUtils.generateTime(lastPos));
						}
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only the flat lists call this, so position indexes the items of section 0.
		Subject subject = subjects.get(currGroupIndex);
		Course course = subject.getCourse().get(currChildIndex);

		ArrayList<Section> sections = (ArrayList<Section>) course.getSection();

		// 再校验下课程是否已关闭
		if (course.getProgress().contains("关闭")) {
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("很抱歉，本课程已关闭")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			mTVCoutine.setText("您还未学习过");
			mTVSectionCoutine.setText("您还未学习过");

		} else {
			// A click in the online list plays from the start of the clicked item.
			if (parent == mListCw) {
				playVideo(sections, 0, position, -1);
			} else if (parent == mListCwDownload) {

				TextView tv = (TextView) view.findViewById(R.id.tv_chapter);

				ColorStateList csl = tv.getTextColors();
				int color = csl.getDefaultColor();

				// 文字颜色不是 areaschildren 时才可点击下载
				if (color != getResources().getColor(
						R.color.areaschildren)) {

					// 下载
					CourseWare cw = sections.get(0).getCourseWare()
							.get(position);
					download(cw);
					// After an item is queued, the all-download button state is worked out again.
					allDownloadState(sections);
					mMyCourseDownloadAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * The group that is currently open, or -1 when none is. onGroupClick uses it to keep at most
	 * one subject expanded.
	 */
	private int oldGroupPosition = -1;

	@Override
	public boolean onGroupClick(ExpandableListView eListView, View view,
			int groupPosition, long id) {

		// Selecting a subject always makes its first course current.
		currGroupIndex = groupPosition;
		currChildIndex = 0;

		// For example: clicking group 2 with nothing open expands it. Clicking 2 again collapses
		// it and stores -1. Clicking 3 while 2 is open collapses 2 and expands 3.
		if (oldGroupPosition == -1) {
			// 展开点击的group
			eListView.expandGroup(groupPosition);
			eListView.setSelectedGroup(groupPosition);
			eListView.smoothScrollToPosition(groupPosition);
			// 记录展开的group
			oldGroupPosition = groupPosition;
		}
		// 如果是当前展开项，合上
		else if (oldGroupPosition == groupPosition) {
			eListView.collapseGroup(oldGroupPosition);
			oldGroupPosition = -1;

		} else {
			// 合上现在展开的
			eListView.collapseGroup(oldGroupPosition);
			eListView.expandGroup(groupPosition);
			eListView.setSelectedGroup(groupPosition);
			oldGroupPosition = groupPosition;

		}

		mExamAdapter.setSelectGourpIndex(groupPosition);
		mExamAdapter.setSelectChildIndex(0);
		mExamAdapter.notifyDataSetChanged();
		// The content is refreshed to the first course even when the click only collapsed the
		// group.
		refresListView(groupPosition, 0);
		// Returning true tells ExpandableListView the click is handled, so its own toggle does not
		// undo the manual expand or collapse.
		return true;

	}

	/**
	 * 播放视频
	 * 
	 * @param sectionIndex
	 *            哪一章
	 * @param cwIndex
	 *            哪一讲
	 * @param jumpTime
	 *            跳到时间点
	 */
	private void playVideo(ArrayList<Section> sections, int sectionIndex,
			int cwIndex, long jumpTime) {
		// The whole section list travels in the intent, together with the section and item
		// indices; interModule is always 0 from this fragment.
		Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
		intent.putParcelableArrayListExtra("sections", sections);

		intent.putExtra("sectionIndex", sectionIndex);
		intent.putExtra("cwIndex", cwIndex);
		intent.putExtra("interModule", 0);
		// -1 is the "no seek" value, and then no jumpTime extra is added.
		if (jumpTime != -1) {
			intent.putExtra("jumpTime", jumpTime);
		}

		// 针对移动版，需要在学习的时候进行判断
		Section s = sections.get(sectionIndex);
		// The item is looked up first, so one without a URL gets the "in production" notice and
		// the player does not start.
		CourseWare cw = s.getCourseWare().get(cwIndex);

		if (StringUtils.isEmpty(cw.getUrl())) {

			new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage("移动版课程正在制作中，请耐心等待")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).show();

		} else {
			// On mobile data the player starts only after the user confirms on the negative
			// button.
			if(NetWorkUtil.is3GNotify(getActivity())){
				// 当前使用移动网络
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续听课").setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Started through the activity, so the result goes to the activity's
						// onActivityResult. This fragment's onActivityResult runs only if the
						// activity passes it on.
						getActivity().startActivityForResult(intent, 0);
					}
				}).show();
			}else {
				getActivity().startActivityForResult(intent, 0);
			}
		}
	}

	/*------------------------------------回调接口----------------------------*/
	@Override
	public void onComplete(Object object, String methodName) {

		// object is the JSONObject reply to getExams, and the first log line is the elapsed
		// request time.
		CommonUtils.log(tag, String.valueOf(System.currentTimeMillis() - mbeginTime));
		CommonUtils.log(tag, object.toString());
		JSONObject jo = (JSONObject) object;
		try {
			// resultCode 2 means the request timed out. Confirming closes every activity held by
			// ActivityTaskManager and opens LoginActivity, and nothing is parsed.
			if (jo.getInt("resultCode") == 2) {
				setRefreshNotifyState(View.VISIBLE);

				// 请求超时，需要重新登录
				progressDialog.dismiss();
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("请求时间超时，请重新登录")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ActivityTaskManager.getInstance().closeAllActivity();
										final Activity thiz = getActivity();
										final Intent intent = new Intent(
												thiz, LoginActivity.class);
										startActivity(intent);
										thiz.finish();
									}
								}).show();
				return;
			}

			mbeginTime = System.currentTimeMillis();
			ArrayList<Exam> exams = Exam.getExamsByJson(jo);
			CommonUtils.log(tag, String.valueOf(System.currentTimeMillis() - mbeginTime));

			// Replaces the exam list even when it is empty.
			mExams = exams;

			// Only resultCode 1 caches the raw JSON under the user's uid and publishes the exams
			// to GlobalModel; other codes are shown but neither cached nor published.
			if (jo.getInt("resultCode") == 1){
				FileUtil.cacheCources(getActivity(), GlobalModel.getInstance().getUser().getUid(), jo.toString());
				GlobalModel.getInstance().setExams(mExams);
			}
			
			// An empty result with a real token shows the no-course state and hides the subject
			// list. An empty result with t of 0 goes to the else branch with an empty subjects
			// list.
			if (CollectionUtils.isEmpty(exams)&&GlobalModel.getInstance().getUser().getT()!=0) {

				setNoCourseNotifyState(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				expande.setVisibility(View.INVISIBLE);
				setSelectNotifyState(View.INVISIBLE);
			} else {
				setSubjects(exams);
				// The posted REFRESH updates the adapter again, closes the CommonUtils dialog and
				// may resume downloads on Wi-Fi. The direct refreshView call updates the list at
				// once.
				handler.sendEmptyMessage(REFRESH);
				refreshView();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Closes the dialog on every path that gets this far, including a JSONException.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	@Override
	public void onError(Object object) {
		Log.d("test", object.toString());
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// The refresh prompt lets the user try again through autoLogin(null).
		setRefreshNotifyState(View.VISIBLE);
	}

	public void refreshView() {

		// Gives the current mExams (possibly null) to the subject adapter.
		mExamAdapter.setExams(mExams);
	}

	/**
	 * 由用户id和时间生成请求校验码
	 */
	private String getSecurityCode(long time) {

		// The code is an MD5 hex digest of the user id, a fixed string and time, joined in that
		// order. For uid 42 and time 1000 the input begins with "42" and ends with "1000".
		String tCode = "";
		int userId = GlobalModel.getInstance().getUser().getUid();
		tCode = CryptoUtil.md5HexDigest(userId + "SALT_PLACEHOLDER" + time, "");
		return tCode;
	}

	/***
	 * 下载
	 * 
	 * @param cw
	 */
	private void download(final CourseWare cw) {

		// An item with no URL cannot be downloaded. mFlag allows only one notice dialog at a time.
		if (StringUtils.isEmpty(cw.getUrl())) {
			if (!mFlag) {
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("移动版课程正在制作中，请耐心等待").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mFlag = false;
					}
				}).show().setCancelable(false);

				mFlag = true;
			}
		} else {

			//判断当前存储空间是否已满
			if (FileUtil.getAvailableExternalMemorySize()/1048576 < MIN_SPACE) {
				// Free space is the external-storage byte count divided by 1048576, using integer
				// division. For example, 209715199 bytes gives 199, which is below 200, so the
				// download is refused.
				new AlertDialog.Builder(getActivity()).
				setTitle("提示")
				.setMessage("内存空间不足，请清理后再试")
				.setPositiveButton("确定", null).show();
				return;
			}
			
			// With no connection the item is not queued.
			if (!NetWorkUtil.isNetworkConnected(getActivity())) {

				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("网络异常，请稍后重试")
						.setPositiveButton("确定", null).show();

			} else {

				SharedPreferences sp = getActivity().getSharedPreferences(
						"3gnotify", getActivity().MODE_PRIVATE);
				// A per-user flag in the "3gnotify" preferences, keyed by uid plus "_3gnotify". It
				// defaults to true, so the mobile-data warning stays on unless false has been
				// stored.
				boolean flag = sp.getBoolean(GlobalModel.getInstance()
						.getUser().getUid()
						+ "_3gnotify", true);

				if (flag) {
					// Only a mobile connection with the warning enabled asks first; the cancel
					// button queues nothing.
					if (NetWorkUtil.is3G(getActivity())) {
						new AlertDialog.Builder(getActivity())
								.setTitle("提示")
								.setMessage(
										"您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续下载?")
								.setPositiveButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Toast.makeText(
														getActivity(),
														"已添加到下载列表中",
														Toast.LENGTH_LONG)
														.show();
												mDownLoadService.downLoad(cw);
											}
										}).show();
					} else {
						Toast.makeText(getActivity(), "已添加到下载列表中", Toast.LENGTH_LONG)
								.show();
						// Not on mobile data, so the item is queued at once.
						mDownLoadService.downLoad(cw);
					}
				} else {
					Toast.makeText(getActivity(), "已添加到下载列表中", Toast.LENGTH_LONG)
							.show();
					// With the warning turned off, the item is queued without any network-type
					// check.
					mDownLoadService.downLoad(cw);
				}
			}
		}
	}

	/**
	 * Uses the same per-user preference and mobile check as download, then hands over to downAll,
	 * which also checks storage and connectivity.
	 */
	private void downAllAndCheckNetType(final List<Section> sections) {

		SharedPreferences sp = getActivity().getSharedPreferences("3gnotify",
				getActivity().MODE_PRIVATE);
		boolean flag = sp.getBoolean(
				GlobalModel.getInstance().getUser().getUid() + "_3gnotify",
				true);

		if (flag) {

			if (NetWorkUtil.is3G(getActivity())) {

				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("当前使用3G网络，是否继续下载?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								Toast.makeText(getActivity(), "已添加到下载列表中", Toast.LENGTH_LONG).show();
								downAll(sections);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

			} else {
				downAll(sections);
			}
		} else {
			downAll(sections);
		}
	}

	/***
	 * 全部下载
	 * 
	 * @param sections
	 */
	private void downAll(List<Section> sections) {
		
		// The storage check comes before any item is queued, so a full disk queues nothing.
		if (FileUtil.getAvailableExternalMemorySize()/1048576 < MIN_SPACE) {
			new AlertDialog.Builder(getActivity()).setTitle("提示")
					.setMessage("内存空间不足，请清理后再试")
					.setPositiveButton("确定", null).show();
			return;
		}

		if (NetWorkUtil.isNetworkConnected(getActivity())) {

			// 可下载的课程
			List<CourseWare> cws = new ArrayList<CourseWare>();
			StringBuilder sb = new StringBuilder(); // 未上传课程

			// Collects every item that is not yet downloaded. Items with a URL are queued; items
			// without one add their chapter text and "、" to sb. Two such chapters X and Y give
			// "X、Y、".
			if (StringUtils.isEmpty(sections.get(0).getName())) {

				List<CourseWare> list = sections.get(0).getCourseWare();

				for (int i = 0; i < list.size(); i++) {

					CourseWare cw = list.get(i);
					// mDownLoadDao filters out items that are already downloaded, so pressing
					// all-download again queues only what is left.
					if (!mDownLoadDao.hasDownload(cw)) { // 如果未下载
						if (StringUtils.isEmpty(cw.getUrl())) {
							sb.append(cw.getChapter() + "、");
						} else {
							cws.add(cw);
						}
					}

				}
			} else {

				// Sectioned courses go through every section in order.
				for (int i = 0; i < sections.size(); i++) {

					Section section = sections.get(i);
					List<CourseWare> list = section.getCourseWare();
					for (int j = 0; j < list.size(); j++) {

						CourseWare cw = list.get(j);
						if (!mDownLoadDao.hasDownload(cw)) { // 如果未下载
							if (StringUtils.isEmpty(cw.getUrl())) {
								sb.append(cw.getChapter() + "、");
							} else {
								cws.add(cw);
							}
						}
					}
				}

			}

			// Items are queued only after collection ends, one call per item.
			for (CourseWare cw : cws) {
				mDownLoadService.downLoad(cw);
			}

			// 设置全部按钮状态
			allDownloadState(sections);

			// The notice names every chapter that had no URL.
			if (!StringUtils.isEmpty(sb.toString())) {
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("移动版课程" + sb.toString() + "正在制作中，请耐心等待")
						.setPositiveButton("确定", null).show();
			}

			// The toast and the list refresh happen only when at least one item was queued.
			if (!cws.isEmpty()) {
				Toast.makeText(getActivity(), "已添加到下载列表中", Toast.LENGTH_LONG)
						.show();
				mMyCourseDownloadAdapter.notifyDataSetChanged();
				mMyDownloadCourseSectionAdapter.notifyDataSetChanged();
			}
		} else {
			// With no connection nothing is queued and the button state is left unchanged.
			new AlertDialog.Builder(getActivity())
					.setTitle("提示").setMessage("网络异常，请稍后重试")
					.setPositiveButton("确定", null).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Re-renders the current course so the continue labels show the study log after playback.
		refresListView(currGroupIndex, currChildIndex);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Together with the setters below, this gives outside access to the shared selection indices.
	 */
	public int getCurrGroupIndex() {
		return currGroupIndex;
	}

	/**
	 * 更改GroupIndex
	 * 
	 * @param currGroupIndex
	 */
	public void setCurrGroupIndex(int currGroupIndex) {

		// Only stores the index. The screen updates when refresListView next runs, for example
		// from onHiddenChanged.
		this.currGroupIndex = currGroupIndex;
	}

	public int getCurrChildIndex() {
		return currChildIndex;
	}

	/**
	 * 更改ChildIndex
	 * 
	 * @param currChildIndex
	 */
	public void setCurrChildIndex(int currChildIndex) {
		this.currChildIndex = currChildIndex;
	}

	/**
	 * 每次切换都会调用此方法
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		// When the fragment becomes visible again, the current course is redrawn. If no exams are
		// loaded yet, it reloads through autoLogin(null) and returns to the select-course prompt.
		if (!hidden) {
			// 默认的刷新
			refresListView(currGroupIndex, currChildIndex);

			// 没有课程则刷新一下
			if (mExams == null || mExams.isEmpty()) {
				// On mobile data the reload waits for confirmation, and cancelling leaves the
				// screen as it is.
				if(NetWorkUtil.is3GNotify(getActivity())){
					// 当前使用移动网络
					new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("即将通过2G/3G网络加载数据，为了节约流量推荐您使用WIFI无线网络。").setNegativeButton("继续", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								autoLogin(null);
								setSelectNotifyState(View.VISIBLE);
								 setContentView(View.INVISIBLE);
						}
					}).setPositiveButton("取消", null).show();
				}else {
					autoLogin(null);
					setSelectNotifyState(View.VISIBLE);
					 setContentView(View.INVISIBLE);
				}
			}
		}
	}

}
