/*
 * Shows free trial lessons grouped by exam: a tab bar with one tab per exam, and for the selected
 * exam one row per subject, each holding a horizontal strip of courseware tiles. While building
 * views in onCreate, initView starts the network request; initData then parses the locally cached
 * JSON with ExamService.Json2Exam and posts INIT_COURCE. onComplete replaces mListenCources with
 * the parsed response, posts INIT_COURCE again and rewrites the cache, while onError posts NO_NET.
 * Every rebuild of tabs and rows goes through the handler, and tab clicks post CHANGE_COURCE
 * carrying the tab index. Tapping a tile checks connectivity, then opens PlayVideoActivity with
 * the courseware's URLs.
 */
package com.allenex.mainclient.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.MainActivity;
import com.allenex.mainclient.R;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.CourseWare4Free;
import com.allenex.mainclient.domain.Exam4Free;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Subject4Free;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.pad.fragment.ListeningFragment;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.update.UpdateManager;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.LayoutManager;
import com.allenex.mainclient.util.NetWorkUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.vov.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class ListenningActivity extends Activity implements CallBackListener,View.OnClickListener{
	/**
	 * Message codes handled by the handler below.
	 */
	protected static final int NO_NET = 2;
	protected static final int INIT_COURCE = 1;
	private static final int CHANGE_COURCE = 0;
	private LinearLayout mContainer_scroll;
	private String tag = "ListenningActivity";
	private LinearLayout container_cource;
	private TextView cource_name;
	private HorizontalScrollView mScroll;
	private ListView mCoursewareList;
	private TextView mTitle_listening;
	private float mTitleTextSize;
	private LayoutInflater mInflater;
	private LinkedList<Fragment> mFragments;
	private int mTuttonWidth;
	private List<View> mButtonViews;
	private MyOnClickListener mOnclickListener;
	private ItemOnclickListner mItemOnclickListner;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener;
	private LinearLayout container_classes_title;
	private List<Exam4Free> mListenCources;
	private int mButtonHeight;
	private int mLeftMatgin;
	private TextView mListening_Time;
	private View view;
	/**
	 * Set to true only by onComplete, so initScrollView shows the success toast once, after a
	 * network refresh, and then clears it.
	 */
	private boolean success;
	private Button mReturnMyCource;
	private View convertView;
	private String from;
	private Button mListening_login_bt;
	private Button mListening_register_bt;
	private RelativeLayout mNodata_listening;
	private RelativeLayout mNonet_listening;
	/**
	 * Static, so one dialog reference is shared by every instance of this activity; onBackPressed
	 * nulls it.
	 */
	private static ProgressDialog mProgressDialog;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * and its messages rebuild views on that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_COURCE :
				// The id is the exam index that InitCource gave the tab, so it indexes
				// mListenCources directly; tapping the third tab sends 2.
				int mButtonId = (Integer) msg.obj;
				List<Subject4Free> mSubjects = mListenCources.get(mButtonId).getSubject();
				HasCourceData(mButtonId, mSubjects);
				break;
			case INIT_COURCE :// 初始化控件
				// A null or empty list only closes the progress dialog, so any tabs built earlier
				// stay on screen.
				if (mListenCources != null && !mListenCources.isEmpty()) {
					InitCource(mListenCources);
					if (!mButtonViews.isEmpty()) {
						// The first exam is selected by default, and its subjects are shown.
						setButtonState(mButtonViews.get(0));
						if (mNonet_listening.getVisibility() == View.VISIBLE)
							mNonet_listening.setVisibility(View.INVISIBLE);
						HasCourceData(0, mListenCources.get(0).getSubject());
					}
				} else {
					CommonUtils.closeProgressDialog();
				}
				break;
				case NO_NET : // 无网络
					CommonUtils.closeProgressDialog();
					// The no-net panel appears only when nothing is cached; a cached list stays
					// visible after a failed refresh. InitCource ignores null, and with an empty
					// list it clears the tab bar.
					if (mListenCources == null || mListenCources.isEmpty()) {
						mNonet_listening.setVisibility(View.VISIBLE);
						InitCource(mListenCources);
					}
						break;
						
			}
		};

		private void HasCourceData(int mButtonId, List<Subject4Free> mSubjects) {
			// A null or empty subject list clears the rows and shows the no-data panel instead of
			// building rows.
			if (mSubjects == null || mSubjects.isEmpty()) {
				mContainer_scroll.removeAllViews();
				CommonUtils.closeProgressDialog();
				mNodata_listening.setVisibility(View.VISIBLE);
			} else {
				// Subjects are read again from mListenCources by index, which gives the same list
				// both callers passed in.
				initScrollView(mListenCources.get(mButtonId).getSubject());
				mNodata_listening.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linstening_layout);
		initView();
		initContrl();
		ActivityTaskManager mManager = ActivityTaskManager.getInstance();
		// Registers this screen with the shared task manager under its class name.
		mManager.putActivity("ListenningActivity", this);
		if (NetWorkUtil.isNetworkConnected(this)) {
			// The update check runs only when a network connection is present.
			UpdateManager updateManager = new UpdateManager(this);
			updateManager.checkUpdate(false, new View(this));
		}
		initData();

	}
	/**
	 * 获取本地缓存的有课数据列表
	 */
	private void initData() {
		JSONArray mfreeCources = FileUtil.getCacheFree(this);
		// Empties the old list object before the reference is replaced with the newly parsed list.
		if(mListenCources != null){
			mListenCources.clear();
		}
		mListenCources = ExamService.Json2Exam(mfreeCources);
		handler.sendEmptyMessage(INIT_COURCE);
	}
	
	private void initView(){
		mNodata_listening = (RelativeLayout) findViewById(R.id.nodata_listening);
		mNonet_listening = (RelativeLayout) findViewById(R.id.nonet_listening);
		mListening_login_bt = (Button) findViewById(R.id.listening_login_bt);
		mListening_register_bt = (Button) findViewById(R.id.listening_register_bt);
		mReturnMyCource = (Button)findViewById(R.id.listening_return_mycource);
		// Logged-in users get the return button in place of the login and register buttons;
		// otherwise the layout's default visibility applies.
		if(isLogin()){
			mReturnMyCource.setVisibility(View.VISIBLE);
			mListening_login_bt.setVisibility(View.INVISIBLE);
			mListening_register_bt.setVisibility(View.INVISIBLE);
		}
		mImageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration defaultConfiguration = ImageLoaderConfiguration.createDefault(this);
		// The 30dp gap between courseware tiles is converted to pixels once and reused by
		// initScrollView.
		mLeftMatgin = LayoutManager.dip2px(this, 30);
		// 初始化ImageLoader
		mImageLoader.init(defaultConfiguration);
		mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.listening_default)
				.showImageForEmptyUri(R.drawable.listening_default)
				.showImageOnFail(R.drawable.listening_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The network request starts here, before initData shows the cached list; the progress
		// dialog stays open until an exam is shown or onError closes it.
		getFreeCources();
	}

	/**
	 * A user counts as logged in exactly when GlobalModel holds a non-null User.
	 */
	private boolean isLogin(){
		User user = GlobalModel.getInstance().getUser();
		return user != null;
	}
	/**
	 * 初始化控件
	 * @param mExams
	 */
	@SuppressWarnings("deprecation")
	private void InitCource(List<Exam4Free> mExams) {
		if (mExams != null) {
			mContainer_scroll = (LinearLayout) findViewById(R.id.container_scroll);
			container_classes_title = (LinearLayout) findViewById(R.id.container_classes_title);
			// Removes the previous tabs, so a second INIT_COURCE after the network reply does not
			// duplicate them.
			container_classes_title.removeAllViews();
			mTitle_listening = (TextView) findViewById(R.id.title_listening);
			mInflater = LayoutInflater.from(this);
			mButtonViews = new ArrayList<View>();
			mButtonViews.clear();
			mOnclickListener = new MyOnClickListener();
			// Each tab is 231dp wide and fills the bar's height.
			mTuttonWidth = LayoutManager.dip2px(this, 231);
			mTitleTextSize = 42;
			mTitleTextSize = LayoutManager.dip2px(this, 22);
			for (int j = 0; j < mExams.size(); j++) {
				RelativeLayout title_cource = (RelativeLayout) mInflater.inflate(R.layout.title_cource, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mTuttonWidth,LinearLayout.LayoutParams.FILL_PARENT);
				TextView title = (TextView) title_cource.getChildAt(0);
				title.setText(mExams.get(j).getName());
				title_cource.setLayoutParams(layoutParams);
				title_cource.setBackgroundColor(getResources().getColor(R.color.backgroundcolor_unselected_title_cource));
				container_classes_title.addView(title_cource);
				// The id equals the list index, 0 to n-1; MyOnClickListener sends it back so the
				// handler can find the exam.
				title_cource.setId(j);
				title_cource.setOnClickListener(mOnclickListener);
				// mButtonViews keeps the same order as mExams, so index 0 is the first exam's tab.
				mButtonViews.add(title_cource);
			}
		}
	}
	
	private void initContrl() {
		mNonet_listening.setOnClickListener(this);
		mListening_login_bt.setOnClickListener(this);
		mListening_register_bt.setOnClickListener(this);
		mReturnMyCource.setOnClickListener(this);
		from = getIntent().getStringExtra("from");
	} 
	
	/**
	 * 切换按钮条时执行此操作
	 * @param v
	 */
	public void setButtonState(View v) {
		// Compares by identity: only the tab that is the same object as v gets the selected
		// colours, and every other tab is reset; a view not in the list leaves all tabs
		// unselected.
		for (int i = 0; i < mButtonViews.size(); i++) {
			if (mButtonViews.get(i) == v) {
				RelativeLayout mRelativeLayout = (RelativeLayout) mButtonViews.get(i);
				TextView mTextView = (TextView) mRelativeLayout.getChildAt(0);
				mTextView.setTextColor(getResources().getColor(R.color.textcolor_selected_title_item));
				mRelativeLayout.setBackgroundColor(getResources().getColor(R.color.backgroundcolor_selected_title_cource));
			} else {
				RelativeLayout mRelativeLayout = (RelativeLayout) mButtonViews.get(i);
				TextView mTextView = (TextView) mRelativeLayout.getChildAt(0);
				mTextView.setTextColor(getResources().getColor(R.color.textcolor_unselected_title_item));
				mRelativeLayout.setBackgroundColor(getResources().getColor(R.color.backgroundcolor_unselected_title_cource));
			}
		}
	}
	
	private void showCources(View v) {
		if (view == null) {
			view = mInflater.inflate(R.layout.listening_cource_detail, null);
		}
		String cource_class = v.getTag().toString();
		switch (Integer.parseInt(cource_class)) {
		case 0:

			break;
		case 1:

			break;
		case 2:

			break;

		}
	}
	
	/**
	 * Clears the old rows first, then builds one row per subject and adds it to mContainer_scroll.
	 */
	private void initScrollView(List<Subject4Free> mSubjects) {
		mContainer_scroll.removeAllViews();
		mItemOnclickListner = new ItemOnclickListner();
		Log.i(tag, "initScrollView");
		// 初始化每科课程
		for (int i = 0; i < mSubjects.size(); i++) {
			// A fresh row is inflated for each subject; the fields below are overwritten each
			// pass, so afterwards they point at the last row.
			convertView = mInflater.inflate(R.layout.listening_cource_detail,null);
			cource_name = (TextView) convertView.findViewById(R.id.listening_courcedetail_tv);
			container_cource = (LinearLayout) convertView.findViewById(R.id.container_cource);
			mScroll = (HorizontalScrollView) convertView.findViewById(R.id.scroll);
			Subject4Free mSubject = mSubjects.get(i);
			cource_name.setText(mSubject.getName());
			// 初始化课程下面的课件
			List<CourseWare4Free> mcCourseWares = mSubject.getCourse();
			for (int j = 0; j < mcCourseWares.size(); j++) {
				RelativeLayout listening_cource_item = (RelativeLayout) mInflater.inflate(R.layout.listening_cource_item,null);
				
				ImageView listening_cource_item_iv = (ImageView) listening_cource_item.findViewById(R.id.listening_cource_item_iv);
				TextView listening_cource_item_courcetitle = (TextView) listening_cource_item.findViewById(R.id.listening_cource_item_courcetitle);
				TextView listening_cource_item_tv_author = (TextView) listening_cource_item.findViewById(R.id.listening_cource_item_tv_author);
				mListening_Time = (TextView) listening_cource_item.findViewById(R.id.listening_time);
				CourseWare4Free courceWare = mcCourseWares.get(j);
				// The image loads asynchronously; the default drawable is shown while loading, for
				// an empty URI and on failure.
				mImageLoader.displayImage(courceWare.getImgUrl() , listening_cource_item_iv, options,mAnimateFirstDisplayListener);
				listening_cource_item_courcetitle.setText(courceWare.getName());
				listening_cource_item_tv_author.setText(courceWare.getTeacherName());
				// The total time is multiplied by 1000, so it is treated as seconds and passed as
				// milliseconds; 90 becomes 90000.
				mListening_Time.setText(StringUtils.generateTime(courceWare.getTotalTime() * 1000L));
				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// The tag carries the courseware object that play reads back on click.
				listening_cource_item.setTag(courceWare);
				listening_cource_item.setOnClickListener(mItemOnclickListner);
				// The first tile has no left margin and later tiles get 30dp, so gaps appear only
				// between tiles.
				if (j != 0) {
					mLayoutParams.leftMargin = mLeftMatgin;
				}
				container_cource.addView(listening_cource_item, mLayoutParams);
			}
			//如果数据为空时--显示无课程
			if(mcCourseWares.isEmpty()){
				View mNocourceWare = mInflater.inflate(R.layout.listening_cource_item, null);
				container_cource.addView(mNocourceWare);
			} 
			mContainer_scroll.addView(convertView);
		}
		// The dialog closes only once all rows are built; the toast fires only for a
		// network-driven refresh.
		CommonUtils.closeProgressDialog();
		if (success)
			CommonUtils.showToastInHandler(this, "刷新列表成功");
		// Reset, so later rebuilds from the cache or from tab switches show no toast.
		success = false;
	}
	@Override
	public void onComplete(Object object, String methodName) {
		System.out.println(object.toString());
		if(mListenCources != null){
			mListenCources.clear();
		}
		// The response object itself is parsed, and its toString is what gets cached.
		mListenCources = ExamService.Json2Exam(object);
		success = true;
		// Views are rebuilt through the handler, not here, so the work runs on the handler's
		// thread.
		handler.sendEmptyMessage(INIT_COURCE);
		// The next launch's initData reads this cache.
		FileUtil.cacheFree(this,object.toString());
		System.out.println(mListenCources);
	}
	
	@Override
	public void onError(Object object) {
			// NO_NET shows the no-net panel only when no list has been loaded yet.
			success = false;
			CommonUtils.closeProgressDialog();
			handler.sendEmptyMessage(NO_NET);
			CommonUtils.log(tag, object.toString());
			CommonUtils.showToast(this,"刷新列表失败，请检查网络");
	}

	//获取免费的有课试听列表
	private void getFreeCources() {
		CommonUtils.showProgressDialog(this, "正在初始化课程");
		// The response arrives through onComplete or onError on this activity.
		NetWork.getInstance().getFreeExam(null, this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the no-net panel retries the request and reopens the progress dialog.
		case R.id.nonet_listening://重新加载
			getFreeCources();
			break;
		case R.id.listening_login_bt://登录
			CommonUtils.starActivity(this, LoginActivity.class);
			// The screen is finished after login opens, but register leaves it on the back stack.
			finish();
			break;
		case R.id.listening_register_bt://注册
			CommonUtils.starActivity(this, RegisterActivity.class);
			break;
		case R.id.listening_return_mycource://返回
			// The from extra is read in initContrl; when it is present, MainActivity is started
			// before this screen finishes, otherwise it just finishes.
			if(from != null){
				CommonUtils.starActivity(this, MainActivity.class);
			}
			finish();
			break;
		}

	}

	/**
	 * Handles taps on courseware tiles; the tile's tag holds its CourseWare4Free.
	 */
	private class ItemOnclickListner implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// With no connection, only an informational dialog is shown; on 3G the user must
			// confirm; on any other connection playback starts at once.
			if(!NetWorkUtil.isNetworkConnected(ListenningActivity.this)){
				new AlertDialog.Builder(ListenningActivity.this).setTitle("提示").setMessage("请您连接网络").setPositiveButton("确定", null).show();
			}else if(NetWorkUtil.is3G(ListenningActivity.this)){
				new AlertDialog.Builder(ListenningActivity.this).setTitle("提示").setMessage("当前使用3G网络，是否继续听课?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// v is final so the dialog callback can pass the tapped tile to play.
						play(v);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}else{
				play(v);
			}
		}
		
		/**
		 * Builds the player bundle: module 3, lecture and video URLs, and a CourseWare parcel with
		 * only url and name set. The free/local flag is set in GlobalModel before the player
		 * starts.
		 */
		private void play(View v){
			CourseWare4Free mCourseWare4Free = (CourseWare4Free) v.getTag();
			System.out.println(mCourseWare4Free);
			Bundle bundle = new Bundle();
			bundle.putInt("interModule", 3);
			bundle.putString("lectureUrl", mCourseWare4Free.getLectureUrl());
			bundle.putString("cwUrl", mCourseWare4Free.getVideoUrl());
			CourseWare cw = new CourseWare();
			cw.setUrl(mCourseWare4Free.getUrl());
			cw.setName(mCourseWare4Free.getName());
			bundle.putParcelable("cw", cw);
			GlobalModel.getInstance().setFromLocalOrFree(true);
			CommonUtils.starActivity(ListenningActivity.this, PlayVideoActivity.class, bundle);
		}

		private void releaseMemery(ListeningFragment mFragment,FragmentTransaction mTransaction) {
			mFragments.addLast(mFragment);
			mTransaction.remove(mFragments.removeFirst());
		}
	}
	
	/**
	 * 按钮条点击监听器
	 */
	private class MyOnClickListener implements View.OnClickListener {
		int i = 0;

		@Override
		public void onClick(View v) {
			// The tab is highlighted at once, while the content switch is queued to the handler.
			setButtonState(v);
			Message obtainMessage = handler.obtainMessage();
			obtainMessage.what = CHANGE_COURCE;
			// The int id is boxed here and unboxed by the cast in the handler.
			obtainMessage.obj = v.getId();
			handler.sendMessage(obtainMessage);
			Log.i(tag, String.valueOf(v.getId()));
		}
	}
	
	// 加载提示框
	public void showProgressDialog(Context context, String msg) {
		mProgressDialog = new ProgressDialog(this,android.R.style.Theme_Dialog);
		mProgressDialog.setMessage("正在加载试听课程");
		mProgressDialog.show();
	}

	public void closeProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroy is called on the shared singleton; the next onCreate calls init again in
		// initView.
		if (mImageLoader != null)
			mImageLoader.destroy();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Drops the static dialog reference when the user leaves with back.
		mProgressDialog = null;
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Fades an image in only the first time its URI loads. The static synchronized list is shared
	 * by all instances, so a URI already in it shows without animation: loading the same URL for a
	 * second tile skips the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fade-in over 500 milliseconds, after which the URI is recorded.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


}
