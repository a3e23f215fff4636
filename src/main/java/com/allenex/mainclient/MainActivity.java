/*
 * Serves as the main screen after login and switches between three fragments declared in the
 * layout: my courses, local courses and settings. It uses three side buttons for this, and a
 * free-listening button opens ListenningActivity. When the activity is not re-entered with a held
 * user, onCreate restores the latest stored user or sends the user to LoginActivity; with no
 * network it marks the session offline. An offline session opens on local courses, and the
 * my-courses button must first log in online through autoLogin. init binds the download service,
 * starts an HTTP server over the download folder and registers the activity with GlobalModel and
 * ActivityTaskManager. onPause stores a timestamp that onResume compares with a ten-day period to
 * force a fresh login.
 */
package com.allenex.mainclient;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.db.DBHelper;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.download.DownloadService;
import com.allenex.mainclient.exception.CrashHandler;
import com.allenex.mainclient.httpserver.NanoHTTPD;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.pad.activity.ListenningActivity;
import com.allenex.mainclient.pad.activity.LoginActivity;
import com.allenex.mainclient.pad.fragment.MyCourceFragment;
import com.allenex.mainclient.pad.view.CustomButton;
import com.allenex.mainclient.pad.view.NavigationBar;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.DoubleBack;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.UUIDUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * The three side buttons, with left_button1 for my courses; setButtonState keeps exactly one
	 * of them pressed, and left_button1 starts pressed.
	 */
	private CustomButton left_button1;

	private CustomButton left_button2;
	private CustomButton left_button3;

	private FragmentManager fm;

	private List<Fragment> fragments;

	/**
	 * These fragments are looked up by id in initView. Tabs switch by hiding two of them and
	 * showing the third, never by adding or replacing.
	 */
	private Fragment mMycourceFragment, mLocalcourceFragment;

	private Fragment rightfragment;

	private Fragment mSettingFragment;

	private MyCourceFragment myCourseFragment;

	private String DOWNLOADSERVICE = "com.allenex.mainclient.download.DownloadService";

	private UserDao mDao;

	private RequestParams mParams;

	/**
	 * True only after autoLogin succeeds. While from is set and this is false, the my-courses
	 * button demands an online login first.
	 */
	private boolean login = false;

	/**
	 * Set to "offline" only when onCreate restores a user without network. Any non-null value
	 * makes initView open on local courses.
	 */
	private String from;

	private NavigationBar navBar;

	private Button mBtnFree;

	/**
	 * Ten days in milliseconds: 10 * 24 * 60 * 60 * 1000 = 864,000,000, which still fits in int
	 * arithmetic before it is widened to long.
	 */
	private static final long PERIOD = 10 * 24 * 60 * 60 * 1000;
	
	/**
	 * Time of the last onPause. It stays 0 until the first pause, which makes onResume skip the
	 * expiry check on the first start.
	 */
	private long currentTime;

	/* download service start */
	private Intent mDownloadServiceItent;
	/**
	 * Binding only ties the download service to this activity's lifetime; both callbacks ignore
	 * the binder.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	private TextView mTvMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			// Without a "from" extra, or when no user is held globally, the session is rebuilt
			// from the latest stored user. Otherwise the current global user is kept and mParams
			// stays unset.
			if (getIntent().getStringExtra("from") == null
					|| GlobalModel.getInstance().getUser() == null) // 如果非退出重进
			{
				mDao = new UserDao(this);
				User user = mDao.getLatestUser();
				if (user == null) {
					Intent intent = new Intent(this, LoginActivity.class);
					this.startActivity(intent);
					finish();
					return;
				}
				// The credentials are kept in mParams for autoLogin. autoLogin only runs when from
				// is set, and from is only set inside this branch, so mParams exists whenever it
				// is used.
				mParams = new RequestParams();
				mParams.put("userName", user.getName());
				mParams.put("password", user.getPwd());
				GlobalModel.getInstance().setUser(user);
				if (!NetWorkUtil.isNetworkConnected(this)) {
					from = "offline";
					Toast.makeText(this, "网络异常，当前登录为离线登录",
							Toast.LENGTH_LONG).show();
				} else {
					GlobalModel.getInstance().setmLoginType(1);
				}
			}
			init();
		} catch (Exception e) {
			Log.e("MainActivityonCreate", e.toString());
		}
	}

	private void init() {
		setContentView(R.layout.activity_main);
		initView();
		initContrl();

		startApplicationService(); // 启动下载服务

		CrashHandler.getInstance();
		GlobalModel.getInstance().setCurrentActivity(this);
		GlobalModel.getInstance().setNotify(false);

		// Registered under the key "MainActivity" with ActivityTaskManager, whose closeAllActivity
		// is called from the expiry dialog in onResume.
		ActivityTaskManager.getInstance().putActivity("MainActivity", this);
	}

	/**
	 * 启动下载服务
	 */
	private void startApplicationService() {
		mDownloadServiceItent = new Intent(this, DownloadService.class);
		// BIND_AUTO_CREATE creates the service if needed. onDestroy unbinds it and treats a
		// non-null mDownloadServiceItent as the sign that this bind happened.
		bindService(mDownloadServiceItent, conn, Context.BIND_AUTO_CREATE);

		/*----------------http服务----------*/
		int port = 8081;

		try {
			// Serves files from the download folder on port 8081. Any exception while starting is
			// only logged, and the activity carries on.
			new NanoHTTPD(port, new File(FileUtil.getDownloadPath(this)));

			Log.i("httpserver", "start httpserver success port:" + port);
		} catch (Exception e) {
			Log.i("httpserver", "start httpserver fail:" + e.toString());
		}
	}

	/**
	 * 布局设置监听事件
	 */
	private void initContrl() {
		left_button1.setOnClickListener(this);
		left_button2.setOnClickListener(this);
		left_button3.setOnClickListener(this);
		mBtnFree.setOnClickListener(this);

		left_button2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				event.getAction();
				return false;
			}
		});
	}

	private void initView() {

		mTvMenu = (TextView) findViewById(R.id.menu);
		mBtnFree = (Button) findViewById(R.id.btn_free);
		left_button1 = (CustomButton) findViewById(R.id.left_button1);
		left_button1.setViewState(CustomButton.STATE_PRESSED);
		left_button2 = (CustomButton) findViewById(R.id.left_button2);
		left_button3 = (CustomButton) findViewById(R.id.left_button3);

		fragments = new ArrayList<Fragment>();
		fm = getSupportFragmentManager(); // 用来操作fragments
		mMycourceFragment = fm.findFragmentById(R.id.mycourcefragment);
		mLocalcourceFragment = fm.findFragmentById(R.id.localcourcefragment);
		mSettingFragment = fm.findFragmentById(R.id.settingfragment);

		// onCreate has already set from by this point, so an offline start shows local courses and
		// hides the free-listening button; otherwise my courses stays visible.
		if (from != null) { // 离线登录？
			mTvMenu.setText("本地课程");
			setButtonState(left_button2);
			mBtnFree.setVisibility(View.INVISIBLE);
			// Each hide is committed in its own transaction. The net effect is that exactly one of
			// the three fragments is visible.
			fm.beginTransaction().hide(mMycourceFragment).commit();
			fm.beginTransaction().hide(mSettingFragment).commit();
		} else {
			fm.beginTransaction().hide(mLocalcourceFragment).commit(); // 默认显示我的课程页面
			fm.beginTransaction().hide(mSettingFragment).commit();
		}

		navBar = (NavigationBar) findViewById(R.id.navBar);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/*
	 * 双击返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press goes through DoubleBack, and its return value decides whether the event
		// is consumed.
		return DoubleBack.doubleBackHanlder(this, keyCode);
	}

	@Override
	protected void onPause() {
		super.onPause();

		currentTime = System.currentTimeMillis();
	}

	/**
	 * 10天未在线登录则需重新登录
	 */
	@Override
	protected void onResume() {

		try {
			super.onResume();
			if (GlobalModel.getInstance().getUser() == null)
			{
				this.finish();
			}
			/* 设定当前的Activity和下载在通知栏的通知状态 */
			GlobalModel.getInstance().setCurrentActivity(this);
			GlobalModel.getInstance().setNotify(false);

			
			// Example: paused and resumed 11 days later, the gap exceeds 864,000,000 ms and the
			// dialog appears; a resume after 9 days shows nothing.
			if(currentTime!=0){
				if (System.currentTimeMillis() - currentTime > PERIOD) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle("提示")
					.setMessage("您已10天未在线登录，为了您的账号安全请重新登录")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Closes the activities registered with ActivityTaskManager
									// before starting LoginActivity, so the user continues from a
									// fresh login.
									ActivityTaskManager.getInstance()
											.closeAllActivity();
									Intent intent = new Intent(
											MainActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								}
							}).show();
				}
			}
		} catch (Exception e) {
			Log.e("MainActivityonResume", e.getMessage());
		}
	}

	/**
	 * 按钮和自由听监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button1: {

			// Without network, an offline session that has not yet logged in online only gets a
			// prompt to connect. Every other case shows my courses.
			if (!NetWorkUtil.isNetworkConnected(this)) {
				if (from != null && !login) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.notify))
							.setMessage("请您连接网络")
							.setPositiveButton(getString(R.string.ok), null)
							.show();
				} else {
					showMyCourse();
				}
			} else {//2g/3g提示
				// With network, an offline session must log in online first. When is3GNotify flags
				// a mobile connection, the negative button runs autoLogin and the positive one
				// only closes the dialog.
				if (from != null && !login) {
					if (NetWorkUtil.is3GNotify(this)) {
						new AlertDialog.Builder(this)
								.setTitle("提示")
								.setMessage("即将通过2G/3G网络加载数据，为了节约流量推荐您使用WIFI无线网络。")
								.setNegativeButton("继续", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										autoLogin();
									}
								})
								.setPositiveButton("取消", null)
								.show();
					} else {
						autoLogin();
					}
				}
				else{
					showMyCourse();
				}
			}

		}
			break;

		case R.id.left_button2: {// 本地课程

			// Switching away hides the free-listening button, and only showMyCourse makes it
			// visible again.
			mTvMenu.setText("本地课程");
			setButtonState(v);
			mBtnFree.setVisibility(View.INVISIBLE);
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.setCustomAnimations(android.R.anim.fade_in,
					android.R.anim.fade_out);
			transaction.hide(mMycourceFragment);
			transaction.hide(mSettingFragment);
			transaction.show(mLocalcourceFragment);
			transaction.commit();
		}
			break;

		case R.id.left_button3: {

			mTvMenu.setText("设置");
			setButtonState(v);
			mBtnFree.setVisibility(View.INVISIBLE);
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.setCustomAnimations(android.R.anim.fade_in,
					android.R.anim.fade_out);
			transaction.hide(mMycourceFragment);
			transaction.hide(mLocalcourceFragment);
			transaction.show(mSettingFragment);
			transaction.commit();
		}

			break;

		case R.id.btn_free: { // 自由听（免费点播）
			Intent intent = new Intent(this, ListenningActivity.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}

	}

	/**
	 * 展示我的课程
	 */
	private void showMyCourse() {
		// Both the my-courses button and a successful autoLogin call this, so they leave the same
		// UI state.
		mTvMenu.setText("我的课程");
		setButtonState(left_button1);
		mBtnFree.setVisibility(View.VISIBLE);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(android.R.anim.fade_in,
				android.R.anim.fade_out);
		transaction.hide(mLocalcourceFragment);
		transaction.hide(mSettingFragment);
		transaction.show(mMycourceFragment);
		transaction.commit();
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// Adds the device identifier from UUIDUtil to the stored user name and password before
		// they are posted through NetWork.login.
		mParams.put("machineSign", UUIDUtil.getDeviceUUID(this));
		NetWork.getInstance().login(mParams, new CallBackListener() {

			@Override
			public void onComplete(Object object, String methodName) {
				try {
					JSONObject jo = new JSONObject((String) object);
					// resultCode 0 means rejected credentials. For any other result, mCodeFlag 0
					// leads to the logintimeerror message. Both cases clear login, send the user
					// to LoginActivity and finish this activity.
					int result = jo.getInt("resultCode");
					int mflag = jo.getInt("mCodeFlag");
					if (result == 0) {
						login = false;
						new AlertDialog.Builder(MainActivity.this)
								.setTitle(
										MainActivity.this
												.getString(R.string.notify))
								.setMessage(R.string.loginerror)
								.setPositiveButton(
										MainActivity.this
												.getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														MainActivity.this,
														LoginActivity.class);
												MainActivity.this
														.startActivity(intent);
												MainActivity.this.finish();
											}
										}).show();
					} else {
						if (mflag == 0) {
							login = false;
							new AlertDialog.Builder(MainActivity.this)
									.setTitle(
											MainActivity.this
													.getString(R.string.notify))
									.setMessage(R.string.logintimeerror)
									.setPositiveButton(
											MainActivity.this
													.getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															MainActivity.this,
															LoginActivity.class);
													MainActivity.this
															.startActivity(intent);
													MainActivity.this.finish();
												}
											}).show();
						} else {

							// On success the global user is replaced by a new User that carries
							// only userId, t and checked from the response. Then login becomes
							// true and the login type is set to 1.
							int uid = jo.getInt("userId");
							long t = jo.getLong("t");
							int checked = jo.getInt("checked");
							User user = new User();
							user.setUid(uid);
							user.setT(t);
							user.setChecked(checked);
							GlobalModel.getInstance().setUser(user);
							login = true;

							Toast.makeText(MainActivity.this, "当前网络可用，自动在线登录",
									Toast.LENGTH_LONG).show();
							GlobalModel.getInstance().setmLoginType(1);
							showMyCourse();
						}
					}

				} catch (JSONException e) {
					// A response that is not valid JSON, or that lacks one of the read keys, is
					// treated like a network failure: login stays false and the login type drops
					// to 0.
					login = false;
					new AlertDialog.Builder(MainActivity.this)
							.setTitle(MainActivity.this
									.getString(R.string.notify))
							.setMessage("请您连接网络")
							.setPositiveButton(
									MainActivity.this
											.getString(R.string.ok), null)
							.show();
					Log.e("MainActivity", e.toString());
					GlobalModel.getInstance().setmLoginType(0);
				}
			}

			@Override
			public void onError(Object object) {
				// A failed request takes the same path as a bad response: connect prompt, login
				// false, login type 0.
				login = false;
				new AlertDialog.Builder(MainActivity.this)
						.setTitle(
								MainActivity.this.getString(R.string.notify))
						.setMessage("请您连接网络")
						.setPositiveButton(
								MainActivity.this.getString(R.string.ok), null)
						.show();
				Log.e("MainActivity", object.toString());
				GlobalModel.getInstance().setmLoginType(0);
			}
		});
	}

	/**
	 * 设置下方三选一按钮的状态
	 * 
	 * @param button
	 *            被选中的按钮
	 */
	private void setButtonState(View button) {
		// All three buttons are reset before the chosen one is pressed, so exactly one stays
		// pressed. The argument must be a CustomButton, or the cast throws.
		left_button1.setViewState(CustomButton.STATE_UNPRESSED);
		left_button2.setViewState(CustomButton.STATE_UNPRESSED);
		left_button3.setViewState(CustomButton.STATE_UNPRESSED);
		CustomButton custombutton = (CustomButton) button;
		custombutton.setViewState(CustomButton.STATE_PRESSED);
	}

	/*
	 * 重写内置函数,接收本事件.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 refreshes the my-courses list at its current group and child positions.
		// Codes 1 and 2 end the whole process with System.exit.
		if (requestCode == 0) {
			if (mMycourceFragment != null) {

				MyCourceFragment fragment = (MyCourceFragment) mMycourceFragment;
				fragment.refresListView(fragment.getCurrGroupIndex(),
						fragment.getCurrChildIndex());
			}
		} else if (requestCode == 1) {
			System.exit(0);
		} else if (requestCode == 2) {
			System.exit(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 自由听事件监听
	 */
	private class NavButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,
					ListenningActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {

		// mDownloadServiceItent is set only when startApplicationService has bound the service. So
		// the unbind is skipped when onCreate returned early to LoginActivity.
		if (mDownloadServiceItent != null) {
			unbindService(conn);
		}
		// Clears the global current-activity reference that init and onResume set, then closes the
		// database through DBHelper.
		GlobalModel.getInstance().setCurrentActivity(null);
		DBHelper.closeDB();
		Log.i("test", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		try {
			super.onStart();
			// activityStart here is paired with activityStop in onStop, so EasyTracker sees
			// exactly when this screen is visible; a failure here is only logged.
			EasyTracker.getInstance().activityStart(this);
		} catch (Exception e) {
			Log.e("MainActivityonStart", e.toString());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
