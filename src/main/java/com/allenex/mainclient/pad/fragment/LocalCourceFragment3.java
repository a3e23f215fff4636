/*
 * Shows the user's locally stored courses: an expandable list of subjects and courses on one side,
 * and a two-page pager for the chosen course with finished downloads on page 0 and unfinished ones
 * on page 1. Each page is either a flat list or a sectioned expandable list, depending on whether
 * the course's first section has a name. Exams arrive from a cache callback, or from GlobalModel
 * when the fragment is shown again. Both paths post INIT to the handler, which runs initData and
 * then refresListView(int,int) to rebuild every list. In edit mode the four course adapters show
 * checkboxes and post DELETE_NUM back so the delete and select-all labels recount. Download-all,
 * pause-all and single-item resume go through DownLoadService, behind a per-user mobile-data
 * warning preference.
 */
package com.allenex.mainclient.pad.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.network.CacheCourceListener;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.pad.activity.PlayVideoActivity;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.CryptoUtil;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclinet.pad.adpter.LocalCourseAdapter;
import com.allenex.mainclinet.pad.adpter.LocalCourseAdapter4Section;
import com.allenex.mainclinet.pad.adpter.LocalCourseExpandAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for group and child clicks, button clicks, pager page changes
 * and both network and cache callbacks, so each handler method tells its sources apart by view id
 * or by the parent view passed in.
 */
public class LocalCourceFragment3 extends Fragment implements
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener, View.OnClickListener,
		ViewPager.OnPageChangeListener, ExpandableListView.OnGroupClickListener, CallBackListener ,CacheCourceListener{
	/**
	 * Shared instance handed out by getInstance; it is created on first request and reused
	 * afterwards.
	 */
	private static LocalCourceFragment3 instance;
	private RelativeLayout mCourcedetail_Online;
	private TextView mTvSelectCourse;
	private ImageView mIVSelectCourse;
	private static final int INITED = 10;
	/**
	 * Message code the handler answers with initData, a download-button label refresh and closing
	 * the loading dialog.
	 */
	private static final int INIT = 11;
	/**
	 * Index of the selected subject (group) and course (child) in subjects; playback lookups use
	 * them, and initData clamps them when the list shrinks.
	 */
	private int currGroupIndex, currChildIndex;
	private ExpandableListView expande;
	private List<Exam> mLocalExams;
	private LocalCourseExpandAdapter mExamAdapter;
	private ViewGroup mContainer;
	private RelativeLayout mLocalcource_loading_bt,mLocalcource_Expade_Parent;
	private TextView mLocalCource_loaded_bt2, mLocalcource_loading_bt2,mTvcource_all;
	private ViewPager mViewPager;
	private View cwView,cwSectionView;
	private View cwDownloadView,cwDownloadSectionView;
	private List<View> mPagerViews;
	private LocalCourseAdapter mLocalCourseAdapter;
	private LocalCourseAdapter mLocalCourceDownloadAdapter;
	private LocalCourseAdapter4Section mLocalCourseSectionAdapter,mLocalDownloadCourseSectionAdapter;
	LayoutInflater mInflater;
	/**
	 * Message code the handler answers by recounting checked courseware on the visible page; the
	 * same handler is given to all four course adapters.
	 */
	protected static final int DELETE_NUM = 0;
	protected static final int REFRESH = 12;
	private RelativeLayout mLocalcource_Edits_Parent;
	private TextView mTvTitle;

	/**
	 * True when the current course's first section has an empty name; it picks the flat pages and
	 * LocalCourseAdapter instead of the sectioned pages and LocalCourseAdapter4Section, and every
	 * edit, select-all and delete branch reads it.
	 */
	private boolean flatList = false;
	/**
	 * Every Subject of every exam flattened into one list; a group position in the exam list is
	 * used directly as an index here.
	 */
	private List<Subject> subjects;
	/**
	 * Created with the looper of the constructing thread, so INIT posted from the cache callbacks
	 * runs initData there rather than inside the callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DELETE_NUM:
				// Recount only the visible page: page 0 holds finished courseware and page 1
				// unfinished.
				switch (mViewPager.getCurrentItem()) {
				case 0:
					// Flat list example: with 3 of 5 items checked, the delete label carries the
					// count 3 and select-all keeps its select label; with 5 of 5 it switches to
					// the cancel-select-all label.
					if (flatList) {
						int num = 0;
						List<CourseWare> cws = mLocalCourseAdapter.getCws();
						for (CourseWare mWare : cws) {
							if (mWare.isChecked) {
								num++;
							}
						}
						if (num == 0) {
							mLocalCource_Delete.setText("删除");
							mLocalCource_Select_All.setText("全选");
						} else {
							mLocalCource_Delete.setText(String.format("删除（%1$S）", num));
							if (num != cws.size()) {
								mLocalCource_Select_All.setText("全选");
							} else {
								mLocalCource_Select_All.setText("取消全选");
							}
						}
					} else {
						List<Section> sections = mLocalCourseSectionAdapter
								.getSections();
						int num = 0;
						int all=0;
						// num counts the checked courseware across all sections, and all counts
						// every courseware, so the two can be compared to detect "everything
						// checked".
						for (Section section : sections) {
							ArrayList<CourseWare> courseWares = section
									.getCourseWare();
							for (CourseWare mWare : courseWares) {
								if (mWare.isChecked) {
									num++;
								}
								all++;
							}
						}
						if (num == 0) {
							mLocalCource_Delete.setText("删除");
							mLocalCource_Select_All.setText("全选");
						} else {
							mLocalCource_Delete.setText(String.format("删除（%1$S）", num));
							if (num != all) {
								mLocalCource_Select_All.setText("全选");
							} else {
								mLocalCource_Select_All.setText("取消全选");
							}
						}
					}
					break;
				// Same recount for the download page, read from the download adapters instead of
				// the finished ones.
				case 1:
					if (flatList) {
						int num = 0;
						List<CourseWare> cws = mLocalCourceDownloadAdapter.getCws();
						for (CourseWare mWare : cws) {
							if (mWare.isChecked) {
								num++;
							}
						}
						if (num == 0) {
							mLocalCource_Delete.setText("删除");
							mLocalCource_Select_All.setText("全选");
						}else {
							mLocalCource_Delete.setText(String.format("删除（%1$S）", num));
							if (num != cws.size()) {
								mLocalCource_Select_All.setText("全选");
							} else {
								mLocalCource_Select_All.setText("取消全选");
							}
						}
						
					}else{
						List<Section> sections = mLocalDownloadCourseSectionAdapter.getSections();
						int num = 0;
						int all=0;
						for (Section section : sections) {
							ArrayList<CourseWare> courseWares = section
							.getCourseWare();
							for (CourseWare mWare : courseWares) {
								if (mWare.isChecked) {
									num++;
								}
								all++;
							}
						}
						if (num == 0) {
							mLocalCource_Delete.setText("删除");
							mLocalCource_Select_All.setText("全选");
						} else {
							mLocalCource_Delete.setText(String.format("删除（%1$S）", num));
							if (num != all) {
								mLocalCource_Select_All.setText("全选");
							} else {
								mLocalCource_Select_All.setText("取消全选");
							}
						}
					}
					break;
				}
				break;
			// The progress dialog was opened in onViewCreated; closing it here, after initData,
			// keeps the loading indicator up until the lists are rebuilt.
			case INIT:
				initData();
				allDownloadState();
				CommonUtils.closeProgressDialog();
				break;
			}
		};

		// Sets the download-all button label from the shared DownloadRunable; when there is no
		// runnable the label is left as it was.
		private void allDownloadState() {
			DownloadRunable downloadRunable = GlobalModel.getInstance()
					.getDownloadRunable();
			if (downloadRunable != null) {
				LinkedBlockingQueue<DownloadTask> tasks = downloadRunable
						.getTasks();
				DownloadTask task = downloadRunable.getTask();
				// -1 marks that no task is current, so only a non-empty queue can then switch the
				// label to pause-all.
				int state;
				if (task == null) {
					state=-1;
				}else{
					state=task.getDownloadState();
				}
				
				// 当前任务状态为0或队列中还有任务时显示“全部暂停”
				if(state == DownloadTask.DOWNLOADING || !tasks.isEmpty()){
					mBtnDownLoadAll.setText("全部暂停");
				}else{
					mBtnDownLoadAll.setText("全部下载");
				}
			}
		}

	};
	/**
	 * Serves the views held in mPagerViews rather than creating pages, so refresListView can swap
	 * which two views are shown by changing that list and resetting the adapter.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		// Only detaches the view; it stays in mPagerViews, so a later instantiateItem can add the
		// same instance back.
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPagerViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Zero pages until refresListView fills mPagerViews.
			return mPagerViews == null ? 0 : mPagerViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPagerViews.get(position));
			return mPagerViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return view == object;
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
	};
	private LinearLayout mLayout_parent;
	private View mNotAnyCource_Layout;
	private ExpandableListView mListSeiconCw,mListSeiconDownloadCw;
	/**
	 * The current course's sections split by ExamService into unfinished (page 1) and finished
	 * (page 0) downloads; playVideo and the sectioned click handler index into mFinishSections
	 * with list positions.
	 */
	private ArrayList<Section> mUnfinishSections,mFinishSections;
	private DownLoadService mDownLoadService;

	private RelativeLayout mRl_Note_Selected_Cource;

	private Button mLocalCource_Cancel, mLocalCource_Delete;

	private String tag="MyFragment2";

	private Button mLocalCource_Select_All;

	private ListView mListCw;

	private ListView mListCwDownload;

	private ImageView mLocalcource_Downloaded_iv,mLocalcource_Downloading_iv,mLocalcource_Downloaded_iv2,mLocalcource_Downloading_iv2;

	private TextView mLocalcource_Downloaded_tv,mLocalcource_Downloading_tv,mLocalcource_Downloaded_tv2,mLocalcource_Downloading_tv2;

	private Button mLocalcource_Edit;

	private RelativeLayout mLocalCource_loaded_bt;

	private TextView mTvRefresh;

	private ImageView mIVRefresh;

	/**
	 * Group currently expanded by onGroupClick, with -1 meaning none; it starts at 0 because
	 * currGroupIndex still holds its default when fields are initialised.
	 */
	private int oldGroupPosition = currGroupIndex;

	private TextView mBtnDownLoadAll;

	/**
	 * Last page the user selected; refresListView() restores it after a rebuild forces page 0.
	 */
	private int DEFAULT_INDEX;

	private static final int DOWNLOADED = 0;
	private static final int DOWNLOADING = 1;
	private NetWork mNetWork;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One service instance per fragment, used for single downloads, download-all and pauses.
		mDownLoadService = new DownLoadService(getActivity());
		System.out.println("onCreate");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView");
		mContainer=container;
		return inflater.inflate(R.layout.fragment_localcource2, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		System.out.println("onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		mNetWork = NetWork.getInstance();
		
		// initView must come first: initContrl and loadData both use the views and adapters it
		// creates.
		initView(view);
		
		initContrl();
		
		loadData();
		

		// Only for login type 0 is the cached course list read, with this fragment as listener.
		// Because the callbacks post INIT instead of closing the dialog themselves, the close runs
		// after this show even if the cache answers at once.
		if(GlobalModel.getInstance().getmLoginType() == 0){
			FileUtil.getCacheCources(getActivity(), GlobalModel.getInstance().getUser().getUid(), this);
			CommonUtils.showProgressDialog(getActivity(),"正在加载课程列表，请稍后");
		}
		
	}

	/**
	 * Pushes the current mLocalExams into the exam adapter.
	 */
	private void loadData() {
		
		mExamAdapter.setExams(mLocalExams);
		mNetWork = NetWork.getInstance();
		
	}

	/**
	 * Registers this fragment in GlobalModel, binds the header widgets and the exam list, and
	 * inflates the four pager pages (flat finished, flat downloading, sectioned finished,
	 * sectioned downloading). None of them is added to mPagerViews here; refresListView picks two
	 * of them.
	 */
	private void initView(View view) {
		GlobalModel.getInstance().setmFragment(this);
		mIVSelectCourse = (ImageView) view.findViewById(R.id.iv_selectcourse);
		mTvSelectCourse = (TextView) view.findViewById(R.id.tv_selectcourse);
		mTvcource_all = (TextView) view.findViewById(R.id.cource_all);
		
		
		expande = (ExpandableListView) view.findViewById(R.id.expande_online);
		expande.setGroupIndicator(null);
		expande.setDividerHeight(0);
		mExamAdapter = new LocalCourseExpandAdapter(getActivity(), mLocalExams);
		expande.setAdapter(mExamAdapter);

		mLocalcource_Edits_Parent = (RelativeLayout) view.findViewById(R.id.localcource_edits_parent);
		mLocalcource_Expade_Parent = (RelativeLayout) view.findViewById(R.id.localcource_expade_parent);
		mCourcedetail_Online = (RelativeLayout) view.findViewById(R.id.courcedetail_online);
		mLayout_parent = (LinearLayout) view.findViewById(R.id.layout_parent);
		mRl_Note_Selected_Cource = (RelativeLayout) view.findViewById(R.id.rl_note_selected_cource);
		
		mLocalCource_Delete = (Button) view.findViewById(R.id.localcource_delete);
		mLocalCource_Cancel = (Button) view.findViewById(R.id.localcource_cancel);
		mLocalCource_Select_All = (Button) view.findViewById(R.id.localcource_select_all);
		mLocalcource_Edit = (Button) view.findViewById(R.id.localcource_edit);
		
		mTvTitle = (TextView) view.findViewById(R.id.localcource_tv_title);
		
		mLocalCource_loaded_bt = (RelativeLayout) view.findViewById(R.id.localcource_loaded_bt);
		mLocalcource_loading_bt = (RelativeLayout) view.findViewById(R.id.localcource_loading_bt);
		
		
		// 用于显示已下载课程/正在下载课程数
		mLocalCource_loaded_bt2 = (TextView) view.findViewById(R.id.localcource_loaded_bt2);
		mLocalcource_loading_bt2 = (TextView) view.findViewById(R.id.localcource_loading_bt2);

		mViewPager = (ViewPager) view.findViewById(R.id.vPager);
		mViewPager.setOnPageChangeListener(this);

		getActivity().getLayoutInflater();
		mInflater = LayoutInflater.from(getActivity());
		cwView = mInflater.inflate(R.layout.view_localplaycontent, null);
		cwDownloadView = mInflater.inflate(R.layout.view_localdownloadcontent,null);
		
		cwSectionView = mInflater.inflate(R.layout.view_localplaycontent2, null);
		cwDownloadSectionView = mInflater.inflate(R.layout.view_localdownloadcontent2,null);

		mPagerViews = new ArrayList<View>();
		
		mListCw = (ListView) cwView.findViewById(R.id.cwsList);//已下载列表控件
		mLocalcource_Downloaded_iv = (ImageView) cwView.findViewById(R.id.localcource_downloaded_iv);
		mLocalcource_Downloaded_tv = (TextView) cwView.findViewById(R.id.localcource_downloaded_tv);
		mListCw.setDividerHeight(0);
		mListCw.setDivider(null);
		
		// All four course adapters start with no data and receive the shared handler, so checkbox
		// changes can come back as DELETE_NUM.
		mLocalCourseAdapter = new LocalCourseAdapter(this,null,4,handler);
		mListCw.setAdapter(mLocalCourseAdapter);
		
		mListCwDownload = (ListView) cwDownloadView.findViewById(R.id.cwsList);//正在下载列表控件
		mLocalcource_Downloading_iv = (ImageView) cwDownloadView.findViewById(R.id.localcource_downloading_iv);
		mLocalcource_Downloading_tv = (TextView) cwDownloadView.findViewById(R.id.localcource_downloading_tv);
		mListCwDownload.setDividerHeight(0);
		mListCwDownload.setDivider(null);
		mLocalCourceDownloadAdapter = new LocalCourseAdapter(this,null,0,handler);
		// The download adapters are also published through GlobalModel.
		GlobalModel.getInstance().setmLocalCourceDownloadAdapter(mLocalCourceDownloadAdapter);
		mListCwDownload.setAdapter(mLocalCourceDownloadAdapter);
		
		
		mListSeiconCw = (ExpandableListView) cwSectionView.findViewById(R.id.cwsList);//已下载列表控件
		mLocalcource_Downloaded_iv2 = (ImageView) cwSectionView.findViewById(R.id.localcource_downloaded_iv2);
		mLocalcource_Downloaded_tv2 = (TextView) cwSectionView.findViewById(R.id.localcource_downloaded_tv2);
		mListSeiconCw.setGroupIndicator(null);
		mListSeiconCw.setDividerHeight(0);
		mListSeiconCw.setDivider(null);
		mLocalCourseSectionAdapter = new LocalCourseAdapter4Section(this,null,4,handler);
		mListSeiconCw.setAdapter(mLocalCourseSectionAdapter);
		
		mListSeiconDownloadCw = (ExpandableListView) cwDownloadSectionView.findViewById(R.id.cwsList);//正在下载列表控件
		mLocalcource_Downloading_iv2 = (ImageView) cwDownloadSectionView.findViewById(R.id.localcource_downloading_iv2);
		mLocalcource_Downloading_tv2 = (TextView) cwDownloadSectionView.findViewById(R.id.localcource_downloading_tv2);
		mListSeiconDownloadCw.setGroupIndicator(null);
		mListSeiconDownloadCw.setDividerHeight(0);
		mListSeiconDownloadCw.setDivider(null);
		mLocalDownloadCourseSectionAdapter = new LocalCourseAdapter4Section(this,null,0,handler);
		GlobalModel.getInstance().setmLocalDownloadCourseSectionAdapter(mLocalDownloadCourseSectionAdapter);
		mListSeiconDownloadCw.setAdapter(mLocalDownloadCourseSectionAdapter);
		
		 
		// Shows the summary line with zeros until updateDownloadNum() can read real totals.
		updateDownloadNum(0, 0, 0); 

		mBtnDownLoadAll = (TextView) view.findViewById(R.id.download_all);
		mBtnDownLoadAll.setOnClickListener(this);
	}

	/**
	 * Shows or hides the prompt to pick a course; refresListView hides it once a subject is
	 * chosen.
	 */
	private void setSelectNotifyState(int state) {
		mIVSelectCourse.setVisibility(state);
		mTvSelectCourse.setVisibility(state);
	}

	/**
	 * Two separate childClickListener instances serve the sectioned lists; each checks the parent
	 * view to know whether it is handling the finished or the download list.
	 */
	private void initContrl() {
		expande.setOnChildClickListener(this);
		expande.setOnGroupClickListener(this);
		mListCw.setOnItemClickListener(itemClientListener);
		mListCwDownload.setOnItemClickListener(itemClientListener);
		mListSeiconCw.setOnGroupClickListener(this);
		mListSeiconCw.setOnChildClickListener(new childClickListener());
		mListSeiconDownloadCw.setOnChildClickListener(new childClickListener());
		

		mLocalCource_loaded_bt.setOnClickListener(this);
		mLocalcource_loading_bt.setOnClickListener(this);
		

		mLocalCource_Cancel.setOnClickListener(this);
		mLocalCource_Delete.setOnClickListener(this);
		mLocalcource_Edit.setOnClickListener(this);
		mLocalCource_Select_All.setOnClickListener(this);
	}

	/**
	 * Shows or hides one page's empty placeholder. For the finished page (downloading false) it
	 * also resets the edit controls: an empty page hides all four buttons, a non-empty one shows
	 * only Edit. The download page leaves the buttons alone.
	 */
	private void notify_NoDownloadedCource(ImageView iv,TextView tv,int visible,boolean downloading){
		iv.setVisibility(visible);
		tv.setVisibility(visible);

		if(!downloading){
			if(visible == View.VISIBLE){
				mLocalcource_Edit.setVisibility(View.INVISIBLE);
				mLocalCource_Cancel.setVisibility(View.INVISIBLE);
				mLocalCource_Select_All.setVisibility(View.INVISIBLE);
				mLocalCource_Delete.setVisibility(View.INVISIBLE);
			}else{
				mLocalcource_Edit.setVisibility(View.VISIBLE);
				mLocalCource_Cancel.setVisibility(View.INVISIBLE);
				mLocalCource_Select_All.setVisibility(View.INVISIBLE);
				mLocalCource_Delete.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Replaces all of mLayout_parent's content either with a freshly inflated "no course" layout
	 * or with the two original panes; removing every child first keeps repeated calls from
	 * stacking duplicates.
	 */
	public void notify_NotAnyDownloadCource(int visible) {
		mNotAnyCource_Layout = mInflater.inflate(R.layout.notanycource_layout,
				null);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mParams.gravity = Gravity.CENTER;
		mNotAnyCource_Layout.setLayoutParams(mParams);
		if (visible == View.VISIBLE) {
			mLayout_parent.removeAllViews();
			mLayout_parent.addView(mNotAnyCource_Layout);
		} else {
			mLayout_parent.removeAllViews();
			mLayout_parent.addView(mLocalcource_Expade_Parent);
			mLayout_parent.addView(mCourcedetail_Online);
		}

	}

	@Override
	public void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
	};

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
		System.out.println("onStop");
	}

	/**
	 * Collapses every other group so only one subject is open, then loads that subject's first
	 * course.
	 */
	@Override
	public void onGroupExpand(int index) {

		currGroupIndex = index;
		for (int i = 0; i < mExamAdapter.getGroupCount(); i++) {
			if (index != i) {
				expande.collapseGroup(i);
			}
		}
		mExamAdapter.notifyDataSetChanged();
		refresListView(index, 0);
	}

	/**
	 * Stores the clicked course, highlights it in the exam adapter and loads its downloads into
	 * the pager; returning false leaves the event to the list's default handling.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {

		currGroupIndex = groupPosition;
		currChildIndex = childPosition;
		mExamAdapter.setSelectGourpIndex(groupPosition);
		mExamAdapter.setSelectChildIndex(childPosition);
		mExamAdapter.notifyDataSetChanged();
		refresListView(groupPosition, childPosition);
		return false;
	}

	
	/**
	 * Handles taps in the flat lists. Edit mode is detected by the Edit button being invisible: in
	 * edit mode a tap toggles the item's check; otherwise a finished item plays and a download
	 * item toggles between paused and running.
	 */
	public AdapterView.OnItemClickListener itemClientListener=new AdapterView.OnItemClickListener () {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(parent==mListCw){
				CourseWare cw = (CourseWare) mLocalCourseAdapter.getItem(position);
				if(cw!=null){
					if (mLocalcource_Edit.getVisibility()==View.INVISIBLE) {
		        		if(cw.isChecked){
		        			cw.isChecked =false;
		        		}else{
		        			cw.isChecked =true;
		        		}
		        		mLocalCourseAdapter.notifyDataSetChanged();
		        	}else{
		        		// The tapped row belongs to the course currently shown, so the course is
		        		// taken from the stored group and child indexes, not from the row.
		        		Course course = subjects.get(currGroupIndex).getCourse().get(currChildIndex);
						if (course.getProgress().contains("关闭")) {
							new AlertDialog.Builder(getActivity())
									.setTitle("提示")
									.setMessage("很抱歉，本课程已关闭")
									.setPositiveButton("确定", null).show();
							return;
						}
		        		GlobalModel.getInstance().setFromLocalOrFree(true);
		        		// Section 0 is passed because the flat finished list is filled only from
		        		// the first finished section's courseware.
		        		playVideo(mFinishSections,0,position,-1);
		        	}
				}
			}else if(parent==mListCwDownload){
				CourseWare cw = (CourseWare) mLocalCourceDownloadAdapter.getItem(position);
				if(cw!=null){
					if (mLocalcource_Edit.getVisibility()==View.INVISIBLE) {
		        		if(cw.isChecked){
		        			cw.isChecked =false;
		        		}else{
		        			cw.isChecked =true;
		        		}
		        		mLocalCourceDownloadAdapter.notifyDataSetChanged();
		        	}else{
		        		TextView tvState = (TextView) view.findViewById(R.id.localcource_downlaod_item_state);
		        		updateDownload(cw,tvState);
		        		mLocalCourceDownloadAdapter.notifyDataSetChanged();
		        	}
				}
			}
			
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_all:
			// The button's own label holds its state: the download label starts download-all after
			// a connectivity check and confirmation; any other label offers pause-all.
			if (mBtnDownLoadAll.getText().equals("全部下载")) {

				if (!NetWorkUtil.isNetworkConnected(getActivity())) {
					new AlertDialog.Builder(getActivity()).setTitle("提示")
							.setMessage("请您连接网络").setPositiveButton("确定", null)
							.show();
					return;
				}
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("是否全部下载?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The label flips as soon as the user confirms, before
										// downLoadAll decides whether to ask about mobile data.
										mBtnDownLoadAll.setText("全部暂停");
										downLoadAll();
									}
								}).setNegativeButton("取消", null).show()
						.setCancelable(false);
			} else {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("是否全部暂停?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mBtnDownLoadAll.setText("全部下载");
								pauseAll();
							}
						}).setNegativeButton("取消", null).show()
						.setCancelable(false);
			}
			break;
		
		// 已下载
		case R.id.localcource_loaded_bt: 
			// The tab buttons only set the page; the press colours are also reapplied by
			// onPageSelected through handleButtonState.
			mLocalcource_loading_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_unpress));
			mLocalCource_loaded_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_press));
			mViewPager.setCurrentItem(0);
			break;
		// 正在下载
		case R.id.localcource_loading_bt:
			mLocalcource_loading_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_press));
			mLocalCource_loaded_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_unpress));
			mViewPager.setCurrentItem(1);
			break;
		

		// Leaves edit mode. Both pages clear the checkboxes of all four adapters, and items keep
		// their isChecked flags.
		case R.id.localcource_cancel:
			mLocalcource_Edit.setVisibility(View.VISIBLE);
			mLocalCource_Cancel.setVisibility(View.INVISIBLE);
			mLocalCource_Delete.setVisibility(View.INVISIBLE);
			mLocalCource_Select_All.setVisibility(View.INVISIBLE);
			CommonUtils.log(tag, "localcource_cancel");
			switch (mViewPager.getCurrentItem()) {
			case 0:
				hideCheckBox();
				break;
			case 1:
				hideCheckBox();
				break;
			}
			
			break;
		// Toggles selection on the visible page: if every item is checked, all are unchecked;
		// otherwise all are checked. For example 2 of 4 checked gives 4 of 4 and the cancel label.
		// An empty list counts as fully checked, so the label stays select-all.
		case R.id.localcource_select_all:
			switch (mViewPager.getCurrentItem()) {
			case 0:
				if (flatList) {
					int num = 0;
					int all = 0;
					List<CourseWare> cws = mLocalCourseAdapter.getCws();
					for (CourseWare mWare : cws) {
						if (mWare.isChecked) {
							num++;
						}
					}

					if (num == cws.size()) {
						for (CourseWare mWare : cws) {
							mWare.isChecked = false;
						}
						mLocalCourseAdapter.notifyDataSetChanged();
						mLocalCource_Select_All.setText("全选");
					} else {
						for (CourseWare mWare : cws) {
							all++;
							mWare.isChecked = true;
						}
						mLocalCourseAdapter.notifyDataSetChanged();
						mLocalCource_Select_All.setText("取消全选");
					}
				} else {
					int num = 0;
					int all = 0;
					List<Section> sections = mLocalCourseSectionAdapter.getSections();
					for (int i = 0; i < sections.size(); i++) {
						ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
						for (int j = 0; j < courseWares.size(); j++) {
							CourseWare mCourseWare = courseWares.get(j);
							if (mCourseWare.isChecked) {
								num++;
							}
							all++;
						}
					}
					if (num == all) {
						for (int i = 0; i < sections.size(); i++) {
							ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
							for (int j = 0; j < courseWares.size(); j++) {
								courseWares.get(j).isChecked = false;
							}
						}
						mLocalCourseSectionAdapter.notifyDataSetChanged();
						mLocalCource_Select_All.setText("全选");
						// Leaving the switch here skips the check-all loop below.
						break;
					}
					
					for (int i = 0; i < sections.size(); i++) {
						ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
						for (int j = 0; j < courseWares.size(); j++) {
							courseWares.get(j).isChecked = true;
						}
					}
					mLocalCourseSectionAdapter.notifyDataSetChanged();
					mLocalCource_Select_All.setText("取消全选");
					
				}
				break;
			case 1:
				if (flatList) {
					int num = 0;
					List<CourseWare> cws = mLocalCourceDownloadAdapter.getCws();
					for (CourseWare mWare : cws) {
						if (mWare.isChecked) {
							num++;
						}
					}
					if (num == cws.size()) {
						for (CourseWare mWare : cws) {
							mWare.isChecked = false;
						}
						mLocalCourceDownloadAdapter.notifyDataSetChanged();
						mLocalCource_Select_All.setText("全选");
					} else {
						for (CourseWare mWare : cws) {
							mWare.isChecked = true;
						}
						mLocalCourceDownloadAdapter.notifyDataSetChanged();
						mLocalCource_Select_All.setText("取消全选");
					}
				}else{
					int num = 0;
					int all = 0;
					List<Section> sections = mLocalDownloadCourseSectionAdapter.getSections();
					for (int i = 0; i < sections.size(); i++) {
						ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
						for (int j = 0; j < courseWares.size(); j++) {
							CourseWare mCourseWare = courseWares.get(j);
							if (mCourseWare.isChecked) {
								num++;
							}
							all++;
						}
					}
					if (num == all) {
						for (int i = 0; i < sections.size(); i++) {
							ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
							for (int j = 0; j < courseWares.size(); j++) {
								courseWares.get(j).isChecked = false;
							}
						}
						mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
						mLocalCource_Select_All.setText("全选");
						break;
					}
					
					for (int i = 0; i < sections.size(); i++) {
						ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
						for (int j = 0; j < courseWares.size(); j++) {
							courseWares.get(j).isChecked = true;
						}
					}
					mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
					mLocalCource_Select_All.setText("取消全选");
				}
				break;
			}

			break;
		// Chooses the flat or sectioned delete on the visible page; both ask for confirmation
		// before removing anything.
		case R.id.localcource_delete:
			switch (mViewPager.getCurrentItem()) {
			case 0:
				if (flatList) {
					List<CourseWare> mDlWares = mLocalCourseAdapter.getCws();
					deleteCource(mDlWares, mLocalCourseAdapter,
							mLocalcource_Downloaded_iv, mLocalcource_Downloaded_tv);
				} else {
					List<Section> sections = mLocalCourseSectionAdapter.getSections();
					deleteExpandCource(sections);
				}
				break;
			case 1:
				if (flatList) {
					List<CourseWare> cws = mLocalCourceDownloadAdapter.getCws();
					deleteCource(cws, mLocalCourceDownloadAdapter, mLocalcource_Downloading_iv, mLocalcource_Downloading_tv);
				}else{
					List<Section> sections = mLocalDownloadCourseSectionAdapter.getSections();
					deleteExpandCource(sections);
				}
				break;
			}
			break;
		
		// Enters edit mode: only the visible page's adapter shows checkboxes, and Edit hides,
		// which the click handlers read as the edit-mode flag.
		case R.id.localcource_edit:
			mLocalcource_Edit.setVisibility(View.INVISIBLE);
			mLocalCource_Cancel.setVisibility(View.VISIBLE);
			mLocalCource_Delete.setVisibility(View.VISIBLE);
			mLocalCource_Select_All.setVisibility(View.VISIBLE);
			switch (mViewPager.getCurrentItem()) {
			case 0:
				if(flatList){
					mLocalCourseAdapter.setShowCheckBox(true);
					mLocalCourseAdapter.notifyDataSetChanged();
				}else{
					mLocalCourseSectionAdapter.setShowCheckBox(true);
					mLocalCourseSectionAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				if(flatList){
					mLocalCourceDownloadAdapter.setShowCheckBox(true);
					mLocalCourceDownloadAdapter.notifyDataSetChanged();
				}else{
					mLocalDownloadCourseSectionAdapter.setShowCheckBox(true);
					mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
				}
				break;
			}
			CommonUtils.log(tag, "localcource_edit");
			break;

		}
	}

	/**
	 * Turns checkboxes off in all four adapters so neither page, in either layout, stays in
	 * checkbox mode.
	 */
	private void hideCheckBox() {
		CommonUtils.log(tag, "hideCheckBox");
		mLocalCourseAdapter.setShowCheckBox(false);
		mLocalCourceDownloadAdapter.setShowCheckBox(false);
		mLocalCourseSectionAdapter.setShowCheckBox(false);
		mLocalDownloadCourseSectionAdapter.setShowCheckBox(false);
		mLocalCourseAdapter.notifyDataSetChanged();
		mLocalCourceDownloadAdapter.notifyDataSetChanged();
		mLocalCourseSectionAdapter.notifyDataSetChanged();
		mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts checked courseware across all sections. With none checked it shows a prompt;
	 * otherwise it asks to confirm the count. On confirm, each checked item's files are deleted
	 * and the item is removed from the shared download queue. The totals are then refreshed, the
	 * whole view is rebuilt and edit mode ends. The checked flags are read again when the user
	 * confirms.
	 */
	private void deleteExpandCource(final List<Section> sections) {
		int num = 0;

		for (int i = 0; i < sections.size(); i++) {
			Section mSection = sections.get(i);
			ArrayList<CourseWare> mCourseWares = mSection.getCourseWare();
			for (int j = 0; j < mCourseWares.size(); j++) {
				CourseWare mCourseWare = mCourseWares.get(j);
				if (mCourseWare.isChecked) {
					num++;
				}
			}
		}
		if (num == 0) {
			new AlertDialog.Builder(getActivity())
					.setMessage("请选择要删除的课程").setTitle("提示")
					.setPositiveButton("确定", null).show();
		} else {
			new AlertDialog.Builder(getActivity())
					.setMessage("是否要删除所选中的" + num + "讲课程")
					.setTitle("提示")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									for (int i = 0; i < sections.size(); i++) {
										Section mSection = sections.get(i);
										ArrayList<CourseWare> mCourseWares = mSection
												.getCourseWare();
										for (int j = 0; j < mCourseWares.size(); j++) {
											CourseWare mCourseWare = mCourseWares
													.get(j);
											if (mCourseWare.isChecked) {
												DownLoadService.delete(getActivity(), mCourseWare);
												GlobalModel
														.getInstance()
														.getDownloadRunable()
														.removeTask(mCourseWare);
											}
										}
									}
									
									updateDownloadNum();
									refresListView();
									restoreEditButton();
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Flat-list counterpart of deleteExpandCource. It also notifies the given adapter and sets the
	 * finished-count label to zero; refresListView() then recomputes the per-course counts when
	 * any subject remains.
	 */
	private void deleteCource(final List<CourseWare> mDlWares,
			final BaseAdapter adapter, ImageView iv,TextView tv) {
		int num = 0;
		for (CourseWare mWare : mDlWares) {
			if (mWare.isChecked) {
				num++;
			}
		}
		if (num == 0) {
			new AlertDialog.Builder(getActivity())
					.setMessage("请选择要删除的课程").setTitle("提示")
					.setPositiveButton("确定", null).show();
		} else {
			new AlertDialog.Builder(getActivity())
					.setMessage("是否要删除所选中的" + num + "讲课程")
					.setTitle("提示")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									for (int i = 0; i < mDlWares.size(); i++) {
										CourseWare ware = mDlWares.get(i);
										if (ware.isChecked) {
											DownLoadService.delete(
													getActivity(), ware);
											System.out.println(ware);
											GlobalModel.getInstance()
													.getDownloadRunable()
													.removeTask(ware);
											CommonUtils.log(tag, "delete");
										}

									}
									adapter.notifyDataSetChanged();
									updateDownloadNum();
									updateCourceDownloadNum(0, mDlWares.size(), true, false);
									refresListView();
									restoreEditButton();
									CommonUtils.log(tag, "deleteCource");
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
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
		// Passing true stores the page in DEFAULT_INDEX, so a later rebuild returns to it.
		handleButtonState(index,true);
		CommonUtils.log(tag, index+"");
	}


	/**
	 * Applies the pressed colour to the tab for the given page and leaves edit mode. update is
	 * false when refresListView forces page 0, so the user's last choice in DEFAULT_INDEX is kept.
	 */
	private void handleButtonState(int index,boolean update) {
		int color_press = getResources().getColor(R.color.bg_localcource_load_press);
		int color_unpress = getResources().getColor(R.color.bg_localcource_load_unpress);
		if (index == 0) {
			mLocalcource_loading_bt.setBackgroundColor(color_unpress);
			mLocalCource_loaded_bt.setBackgroundColor(color_press);
			restoreEditButton();
		} else {
			mLocalcource_loading_bt.setBackgroundColor(color_press);
			mLocalCource_loaded_bt.setBackgroundColor(color_unpress);
			restoreEditButton();
		}
		if(update){
			DEFAULT_INDEX=index;
		}
	}

	/**
	 * Resets button texts, leaves edit mode in every adapter, then hides Edit when the visible
	 * page has no courseware, since there is nothing to select.
	 */
	private void restoreEditButton() {
		mLocalCource_Cancel.setText("取消");
		mLocalCource_Delete.setText("删除");
		mLocalcource_Edit.setText("编辑");
		mLocalCource_Select_All.setText("全选");

		mLocalCource_Cancel.setVisibility(View.INVISIBLE);
		mLocalCource_Delete.setVisibility(View.INVISIBLE);
		mLocalCource_Select_All.setVisibility(View.INVISIBLE);
		mLocalcource_Edit.setVisibility(View.VISIBLE);
		
		mLocalCourseAdapter.setShowCheckBox(false);
		mLocalCourseAdapter.notifyDataSetChanged();
		mLocalCourceDownloadAdapter.setShowCheckBox(false);
		mLocalCourceDownloadAdapter.notifyDataSetChanged();
		
		mLocalCourseSectionAdapter.setShowCheckBox(false);
		mLocalCourseSectionAdapter.notifyDataSetChanged();
		mLocalDownloadCourseSectionAdapter.setShowCheckBox(false);
		mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
		
		switch (mViewPager.getCurrentItem()) {
		case 0:
			if(flatList){
				List<CourseWare> cws = mLocalCourseAdapter.getCws();
				if (cws.isEmpty()) {
					mLocalcource_Edit.setVisibility(View.INVISIBLE);
				}
			}else{
				ArrayList<Section> sections = (ArrayList<Section>)mLocalCourseSectionAdapter.getSections();
				if (isEmpty(sections)) {
					mLocalcource_Edit.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case 1:
			if(flatList){
				List<CourseWare> cws = mLocalCourceDownloadAdapter.getCws();
				if (cws.isEmpty()) {
					mLocalcource_Edit.setVisibility(View.INVISIBLE);
				}
			}else{
				ArrayList<Section> sections = (ArrayList<Section>)mLocalDownloadCourseSectionAdapter.getSections();
				if (isEmpty(sections)) {
					mLocalcource_Edit.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
	}

	/**
	 * Rebuilds subjects from the given exams, skipping exams whose subject list is null, and shows
	 * the "no course" layout when nothing remains.
	 */
	public void setSubjects(List<Exam> exams) {
		if (subjects == null) {
			subjects = new ArrayList<Subject>();
		}else{
			subjects.clear();
		}
		for (Exam exam : exams) {
			List<Subject> ss = exam.getSubject();
			if (ss != null) {
				for (Subject subject : ss) {
					subjects.add(subject);
				}
			}
		}
		if (subjects.isEmpty()) {
			notify_NotAnyDownloadCource(View.VISIBLE);
		} else {
			notify_NotAnyDownloadCource(View.INVISIBLE);
		}
	}

	/**
	 * Loads one course into the pager. Nothing happens when groupIndex is past the end of subjects
	 * or childIndex equals the course count. Example: a subject with 3 courses and childIndex 3
	 * changes nothing.
	 */
	public void refresListView(int groupIndex, int childIndex) {
		if (groupIndex < subjects.size()) {
			setSelectNotifyState(View.INVISIBLE);
			// A provisional value; once the course has sections it is decided by the first
			// section's name.
			flatList = true;
			Subject mSubject = subjects.get(groupIndex);
			if (childIndex != mSubject.getCourse().size()) {
				Course course = mSubject.getCourse().get(childIndex);
				List<Section> sections = course.getSection();
				if(mUnfinishSections!=null){
					mUnfinishSections.clear();
				}
				mUnfinishSections = ExamService.getUnFinishedSection(
						getActivity(), sections);
				
				if(mFinishSections!=null){
					mFinishSections.clear();
				}
				mFinishSections = ExamService.getFinishedSection(getActivity(), sections);
				// Both per-course labels are set from totals over all sections, for example 2
				// finished sections with 3 and 4 items give 7.
				updateCourceDownloadNum(getDownloadNum(mFinishSections), getDownloadNum(mUnfinishSections), true, true);
				
				mTvTitle.setText(course.getName());
				if (sections != null) {
					
					
					// An unnamed first section means the course is shown as a flat list without
					// section headers.
					if (StringUtils.isEmpty(sections.get(0).getName())) {
						flatList = true;
					} else {
						flatList = false;
					}
					
					// Swaps which two page views the pager adapter will serve.
					mPagerViews.clear();
					if (flatList) {
						
						mPagerViews.add(cwView);
						mPagerViews.add(cwDownloadView);
					}else{
						mPagerViews.add(cwSectionView);
						mPagerViews.add(cwDownloadSectionView);
					}
					if(!flatList){
						mLocalCourseSectionAdapter.setSections(mFinishSections);
						// Sections are expanded one by one so every courseware row is visible
						// without tapping headers.
						for (int i = 0; i < mLocalCourseSectionAdapter.getGroupCount(); i++) {
							mListSeiconCw.expandGroup(i);
						}
						mLocalDownloadCourseSectionAdapter.setSections(mUnfinishSections);
						for (int i = 0; i < mLocalDownloadCourseSectionAdapter.getGroupCount(); i++) {
							mListSeiconDownloadCw.expandGroup(i);
						}
						showNodownCw(mUnfinishSections,mFinishSections,flatList);
					}else{
						// Flat mode shows only the first finished and first unfinished section's
						// courseware.
						mLocalCourseAdapter.setCws(mFinishSections.get(0).getCourseWare());
						mLocalCourceDownloadAdapter.setCws(mUnfinishSections.get(0).getCourseWare());
						showNodownCw(mUnfinishSections,mFinishSections,flatList);
					}
					// Setting the adapter again makes the pager drop its old pages and instantiate
					// the newly chosen views, then it shows page 0 with edit mode reset.
					mViewPager.setAdapter(mPagerAdapter);
					mPagerAdapter.notifyDataSetChanged();
					mViewPager.setCurrentItem(0);
					handleButtonState(0,false);
					restoreEditButton();
				}
			}

		}
	}

	/**
	 * Reads all, finished and unfinished download totals from ExamService and writes them into the
	 * summary line.
	 */
	private void updateDownloadNum() {
		int allNum = ExamService.getAllDownLoadNum(getActivity());
		int downloadedNum = ExamService.getAllFinishedDownLoadNum(getActivity());
		int downloadingNum = ExamService.getAllUnfinishedDownLoadNum(getActivity());
		updateDownloadNum(allNum, downloadedNum, downloadingNum);
	}

	/**
	 * Counts courseware across all sections by walking each list; an empty section list yields 0.
	 */
	private int getDownloadNum(List<Section> sections) {
		int num = 0;
		for (int i = 0; i < sections.size(); i++) {
			Section mSection = sections.get(i);
			ArrayList<CourseWare> mCourseWares = mSection.getCourseWare();
			for (int j = 0; j < mCourseWares.size(); j++) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Keeps one group open using oldGroupPosition. Example: with group 2 open, clicking 2
	 * collapses it and stores -1, while clicking 5 collapses 2 and expands 5. Either way the
	 * clicked group's first course is loaded. Returning true stops the list's own expand toggle
	 * from running as well.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		currGroupIndex = groupPosition;
		currChildIndex = 0;
		if (oldGroupPosition == -1) {
			expande.expandGroup(groupPosition);
			expande.setSelectedGroup(groupPosition);
			oldGroupPosition = groupPosition;
		} else if (oldGroupPosition == groupPosition) {
			expande.collapseGroup(oldGroupPosition);
			oldGroupPosition = -1;
		} else {
			expande.collapseGroup(oldGroupPosition);
			expande.expandGroup(groupPosition);
			expande.setSelectedGroup(groupPosition);
			oldGroupPosition = groupPosition;
		}

		mExamAdapter.setSelectGourpIndex(groupPosition);
		mExamAdapter.setSelectChildIndex(0);
		mExamAdapter.notifyDataSetChanged();
		refresListView(groupPosition, 0);
		return true;
	}

	/**
	 * Parses the network response only to log it and closes the loading dialog; a parse failure is
	 * logged, and the dialog still closes.
	 */
	@Override
	public void onComplete(Object object, String methodName) {
		JSONObject jo = (JSONObject) object;
		try {
			
			Log.i("test",Exam.getExamsByJson(jo).toString());
			
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		CommonUtils.closeProgressDialog();
	}

	@Override
	public void onError(Object object) {
		// Closes the loading dialog so a failed request does not leave it on screen.
		CommonUtils.closeProgressDialog();
	}

	private String getSecurityCode(long time) {
		int userId = GlobalModel.getInstance().getUser().getUid();
		return CryptoUtil.md5HexDigest(userId + "SALT_PLACEHOLDER" + time, "");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible, INIT rebuilds the lists from the exams in
		// GlobalModel.
		if (!hidden) {
			CommonUtils.log(tag, "onHiddenChanged");
			handler.sendEmptyMessage(INIT);
		}
	}
	/**
	 * Filters GlobalModel's exams through ExamService, rebuilds subjects and, when any exist,
	 * refreshes the totals and reopens the remembered group and course.
	 */
	private void initData() {
		List<Exam> exams = GlobalModel.getInstance().getExams();
		mLocalExams = ExamService.getExams(getActivity(), (ArrayList<Exam>) exams);
		mExamAdapter.setExams(mLocalExams);
		if(subjects!=null){
			subjects.clear();
		}
		setSubjects(mLocalExams);
		if(subjects!=null&&!subjects.isEmpty()){
			updateDownloadNum();
			// One step back when the group count shrank. Example: index 3 with 3 groups becomes 2.
			if (currGroupIndex >= mExamAdapter.getGroupCount()) {
				currGroupIndex--;
			}else{
				if(mExamAdapter.getGroupCount()==0){
					currGroupIndex=0;
				}
			}
			expande.expandGroup(currGroupIndex);
			mExamAdapter.setSelectGourpIndex(currGroupIndex);
			// A course index past the end of the group's courses falls back to the first course.
			if (currChildIndex >= mExamAdapter.getChildrenCount(currGroupIndex)) {
				currChildIndex = 0;
			}
			mExamAdapter.setSelectChildIndex(currChildIndex);
			mExamAdapter.notifyDataSetChanged();

			// Synced so the next onGroupClick on this group collapses it instead of treating it as
			// a new group.
			oldGroupPosition = currGroupIndex;
			refresListView(currGroupIndex, currChildIndex);
		}
	}
	
	/**
	 * The row's state text drives the action. A paused or failed item is relabelled as waiting and
	 * resumed; a downloading or waiting item is relabelled as paused and paused. Any other text
	 * leaves the row unchanged.
	 */
	public void updateDownload(CourseWare cw,TextView tvState){
		String state = tvState.getText().toString();
		if(state.contains("已暂停")||state.contains("失败")){
			tvState.setText("等待下载");
			download(cw); // 续接一个下载
			
		}else if(state.contains("正在下载")||state.contains("等待下载")){
			tvState.setText("已暂停");
			mDownLoadService.pauseDownload(cw);
		}
	}

	/**
	 * The per-user key is the uid plus a suffix and defaults to true. When the warning is on and
	 * the connection is mobile, the download starts only after the user accepts the dialog;
	 * otherwise it starts at once.
	 */
	private void download(final CourseWare cw) {
		SharedPreferences sp = getActivity().getSharedPreferences("3gnotify",
				Context.MODE_PRIVATE);
		if(sp.getBoolean(GlobalModel.getInstance().getUser().getUid()+"_" + "3gnotify",true)){
			if (NetWorkUtil.is3G(getActivity())) {
				NetWorkUtil.alertDialog(getActivity(), "您目前为2G/3G连接状态，" + "继续使用可能会产生较大的数据流量费用（由电信运营商收取），" + "是否继续听课",
						null, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDownLoadService.downLoad(cw);
							}
						});
			} else {
				mDownLoadService.downLoad(cw);
			}
		}else{
			mDownLoadService.downLoad(cw);
		}
		
	}

	/**
	 * Child clicks in the sectioned lists, with the same edit-mode and playback rules as
	 * itemClientListener. The finished list indexes mFinishSections by group and child position;
	 * the download list asks its adapter and ignores a null child.
	 */
	private class childClickListener implements ExpandableListView.OnChildClickListener{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			if(parent==mListSeiconCw){
				Course course = subjects.get(currGroupIndex).getCourse().get(currChildIndex);
				CourseWare cw = mFinishSections.get(groupPosition).getCourseWare().get(childPosition);
				if (mLocalcource_Edit.getVisibility()==View.INVISIBLE) {
	        		if(cw.isChecked){
	        			cw.isChecked =false;
	        		}else{
	        			cw.isChecked =true;
	        		}
	        		mLocalCourseSectionAdapter.notifyDataSetChanged();
	        	}else{
	        		if (course.getProgress().contains("关闭")) {
						new AlertDialog.Builder(getActivity())
								.setTitle("提示")
								.setMessage("很抱歉，本课程已关闭")
								.setPositiveButton("确定", null).show();
					}else{
		        		GlobalModel.getInstance().setFromLocalOrFree(true);
		        		playVideo(mFinishSections,groupPosition,childPosition,-1);
					}
	        	}
			}else if(parent==mListSeiconDownloadCw){
				CourseWare cw =(CourseWare) mLocalDownloadCourseSectionAdapter.getChild(groupPosition, childPosition);
				if(cw!=null){
					if (mLocalcource_Edit.getVisibility()==View.INVISIBLE) {
		        		if(cw.isChecked){
		        			cw.isChecked =false;
		        		}else{
		        			cw.isChecked =true;
		        		}
		        		mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
		        	}else{
		        		TextView tvState = (TextView) v.findViewById(R.id.localcource_downlaod_item_state);
		        		updateDownload(cw,tvState);
		        		mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
		        	}
				}
			}
			return false;
		}
	}
	
	/**
	 * Full rebuild, then a return to the page stored in DEFAULT_INDEX, because
	 * refresListView(int,int) always switches to page 0.
	 */
	public void refresListView() {
		
		initData();
		
		handleButtonState(DEFAULT_INDEX,true);
		mViewPager.setCurrentItem(DEFAULT_INDEX);
		
	}
	
	/**
	 * Picks the flat or sectioned placeholder widgets, shows each page's placeholder when it has
	 * no courseware, and finally turns checkboxes off.
	 */
	private void showNodownCw(ArrayList<Section> mUnfinishSections,ArrayList<Section> mFinishSections,boolean flatList){
		
		if(flatList){
			if (this.isEmpty(mFinishSections)) {
			notify_NoDownloadedCource(mLocalcource_Downloaded_iv,mLocalcource_Downloaded_tv,View.VISIBLE,false);
			}else{
				notify_NoDownloadedCource(mLocalcource_Downloaded_iv,mLocalcource_Downloaded_tv,View.INVISIBLE,false);
			}
			if(this.isEmpty(mUnfinishSections)){
				notify_NoDownloadedCource(mLocalcource_Downloading_iv,mLocalcource_Downloading_tv,View.VISIBLE,true);
			}else{
				notify_NoDownloadedCource(mLocalcource_Downloading_iv,mLocalcource_Downloading_tv,View.INVISIBLE,true);
			}
		}else{
			if (this.isEmpty(mFinishSections)) {
			notify_NoDownloadedCource(mLocalcource_Downloaded_iv2,mLocalcource_Downloaded_tv2,View.VISIBLE,false);
			}else{
				notify_NoDownloadedCource(mLocalcource_Downloaded_iv2,mLocalcource_Downloaded_tv2,View.INVISIBLE,false);
			}
			if(this.isEmpty(mUnfinishSections)){
				notify_NoDownloadedCource(mLocalcource_Downloading_iv2,mLocalcource_Downloading_tv2,View.VISIBLE,true);
			}else{
				notify_NoDownloadedCource(mLocalcource_Downloading_iv2,mLocalcource_Downloading_tv2,View.INVISIBLE,true);
			}
		}
		hideCheckBox();
	}
	
	/**
	 * True for null, for no sections, or when every section has an empty courseware list. Example:
	 * sections with 0 and 2 items give false.
	 */
	private boolean isEmpty(ArrayList<Section> sections) {
		boolean isempty = true;
		if (sections != null) {
			if(!sections.isEmpty()){
				for (Section section : sections) {
					ArrayList<CourseWare> mWares = section.getCourseWare();
					if (!mWares.isEmpty()) {
						isempty = false;
						break;
					}
				}
			}
		}
		return isempty;
	}
	public void RefreshCouerceWare(){
		
	}

	/**
	 * The two flags choose which of the finished and downloading count labels receive their
	 * formatted resource strings.
	 */
	private void updateCourceDownloadNum(int loadednum,int loadingnum,boolean flagdownlaoded,boolean flagdownlaoding ){
		
		String mLoadedNum = String.format(getResources().getString(R.string.downloadded_num),loadednum);
		String mLoadingNum = String.format(getResources().getString(R.string.downloading_num),loadingnum);
		 
		if(flagdownlaoded && flagdownlaoding){
			mLocalCource_loaded_bt2.setText(mLoadedNum);
			
			mLocalcource_loading_bt2.setText(mLoadingNum);
		}else if(flagdownlaoded){
			mLocalCource_loaded_bt2.setText(mLoadedNum);
		}else if(flagdownlaoding){
			mLocalcource_loading_bt2.setText(mLoadingNum);
		}
	}
	public void updateDownloadNum(int allnum,int loadednum, int loadingnum) {

		// The three counts sit in bold red font tags, which Html.fromHtml turns into styled text.
		String mNums = String
				.format("全部课程累计下载<b><font color='red'>%1$d</font></b>讲已下载<b><font color='red'>%2$d</font></b>讲下载中<b><font color='red'>%3$d</font></b>讲",
						allnum, loadednum, loadingnum);
		mTvcource_all.setText(Html.fromHtml(mNums));
	}

	private void playVideo(ArrayList<Section> sections, int sectionIndex,
			int cwIndex, long jumpTime) {
		Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
		Section s = sections.get(sectionIndex);
		CourseWare cw = s.getCourseWare().get(cwIndex);
		intent.putExtra("cw", cw);
		intent.putExtra("cwUrl", cw.getVideoUrl());
		intent.putExtra("lectureUrl", cw.getLectureUrl());
		intent.putExtra("interModule", 1);

		// Started from the activity, so the result with request code 0 is delivered to the
		// activity's onActivityResult.
		getActivity().startActivityForResult(intent, 0);
	}
	
	/**
	 * Gathers unfinished courseware from every subject, not only the shown course, and queues it
	 * behind the same mobile-data check as download.
	 */
	private void downLoadAll() {
		final ArrayList<CourseWare> unfinishedCws = ExamService
				.getAllUnFinishedSection(getActivity(), subjects);
		SharedPreferences sp = getActivity().getSharedPreferences("3gnotify",
				Context.MODE_PRIVATE);
		if (sp.getBoolean(GlobalModel.getInstance().getUser().getUid()+"_" + "3gnotify",
				true)) {
			if (NetWorkUtil.is3G(getActivity())) {
				NetWorkUtil
						.alertDialog(getActivity(), "您目前为2G/3G连接状态，"
								+ "继续使用可能会产生较大的数据流量费用（由电信运营商收取），"
								+ "是否继续听课", null,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mDownLoadService
												.downLoad(unfinishedCws);
									}
								});
			} else {
				mDownLoadService.downLoad(unfinishedCws);
			}
		} else {
			mDownLoadService.downLoad(unfinishedCws);
		}

	}
	
	public void pauseAll(){
		ArrayList<CourseWare> unfinishedCws = ExamService.getAllUnFinishedSection(getActivity(), subjects);
		// Pauses only when there is at least one unfinished item.
		if(unfinishedCws!=null&&!unfinishedCws.isEmpty()){
			mDownLoadService.pauseDownload(unfinishedCws);
			
		}
		
	}

	/**
	 * Returns the same fragment on every call, creating it on the first.
	 */
	public static LocalCourceFragment3 getInstance() {
		if (instance == null) {
			instance = new LocalCourceFragment3();
		}
		return instance;
	}

	@Override
	public void onLoadCacheComplete(Object object) {
		try {
			// The parsed exams are stored in GlobalModel because initData reads them from there,
			// not from mLocalExams.
			mLocalExams = Exam.getExamsByJson((JSONObject) object);
			GlobalModel.getInstance().setExams(mLocalExams);
			// Views are not touched here; the handler runs the rebuild.
			handler.sendEmptyMessage(INIT);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
			handler.sendEmptyMessage(INIT); // 仍要关闭加载框
		}
	}

	@Override
	public void onLoadCacheError(Object object) {
		// initData then works from whatever exams GlobalModel already holds.
		handler.sendEmptyMessage(INIT); // 没有缓存也要关闭加载框
	}
	
}
