/*
 * Runs the sign-in screen: it prefills the username and the stored password hash from the "user"
 * preferences, checks the input, then asks the server to log in, while loginoffline checks the
 * same credentials against the local UserDao instead. validInputContent must run before logon,
 * because it fills params and mUser, which logon sends and which the success callback stores. On a
 * successful online login, the uid, t and checked values go into GlobalModel and the "currentUser"
 * preferences, the user row is inserted locally, and control passes to MainActivity or
 * ListenningActivity. remeberUser then saves or blanks the credentials, depending on the checkbox.
 */
package com.allenex.mainclient.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.allenex.mainclient.MainActivity;
import com.allenex.mainclient.R;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CryptoUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.util.UUIDUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText mEtUsername;

	private EditText mEtPassword;

	private CheckBox mCbRemeber;

	private Button mBtnLogin;

	private Button mBtnRegister;

	private Button mBtnFreelisten;

	/**
	 * Reused across attempts; validInputContent sets userName and password, and logon adds
	 * machineSign, so each attempt sets the same keys again before the request goes out.
	 */
	private RequestParams params;

	private ProgressDialog progressDialog;

	/**
	 * Holds the name, the password hash that is sent, and the salt and salted hash built by
	 * validInputContent; the online success path adds the uid and inserts it through mDao, and
	 * remeberUser reads its pwd.
	 */
	private User mUser;

	private UserDao mDao;

	private static final String TAG = "LoginActivity";

	/**
	 * Name of the launching screen; when it equals "RegisterSuccessActivity", a successful online
	 * login opens ListenningActivity instead of MainActivity.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initView();
		initData();
		// Stores this instance in ActivityTaskManager under the key "LoginActivity".
		ActivityTaskManager.getInstance().putActivity("LoginActivity", this);
	}

	/*
	 * 初始化控件
	 */
	private void initView() {

		mEtUsername = (EditText) findViewById(R.id.username);
		mEtPassword = (EditText) findViewById(R.id.password);
		mCbRemeber = (CheckBox) findViewById(R.id.remeber);
		mBtnLogin = (Button) findViewById(R.id.login);
		mBtnRegister = (Button) findViewById(R.id.register);
		mBtnFreelisten = (Button) findViewById(R.id.return_listening);

		// The watcher clears the password on every username edit, so a remembered hash is never
		// sent with a different name.
		mEtUsername.addTextChangedListener(watcher);
		mBtnLogin.setOnClickListener(btnClickListener);
		mBtnRegister.setOnClickListener(btnClickListener);
		mBtnFreelisten.setOnClickListener(btnClickListener);

	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		from = getIntent().getStringExtra("from");
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		// The username is set before the password because the watcher clears the password on every
		// username change; swapping these two lines would wipe the restored password.
		mEtUsername.setText(username);
		mEtPassword.setText(sp.getString("password", ""));

		// A non-empty saved username means the box was checked at the last save, since remeberUser
		// blanks both keys otherwise.
		if (!"".equals(username)) {
			mCbRemeber.setChecked(true);
		}

		params = new RequestParams();
		mDao = new UserDao(this);
		mUser = new User();

	}

	/**
	 * 记住用户名和密码
	 */
	private void remeberUser() {
		boolean check = mCbRemeber.isChecked();
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Saves mUser.getPwd(), the MD5 hash from validInputContent, not the typed text;
		// validInputContent later spots an unchanged field by comparing it with this stored value.
		if (check) {
			editor.putString("username", mEtUsername.getText().toString());
			editor.putString("password", mUser.getPwd());
		} else {
			editor.putString("username", "");
			editor.putString("password", "");
		}
		editor.commit();
	}

	/**
	 * 键盘消失掉
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus is null when no view has focus, and the window token can only be read
		// from a focused view.
		if (imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 输入监听
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 当用户名改变,密码清空
			mEtPassword.setText("");
		}
	};

	/**
	 * 按钮监听
	 */
	private OnClickListener btnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// 免费旁听
			case R.id.return_listening:
				start(ListenningActivity.class, true);
				break;

			// 注册
			case R.id.register:
				start(RegisterActivity.class, false);
				break;

			// 登录
			case R.id.login:
				login();
				break;
			}
		}
	};

	/**
	 * Checks mUser's name and password hash against the local database, where a uid of 0 means no
	 * match. On a match only the uid goes into GlobalModel, login type 0 marks offline mode, and
	 * MainActivity receives md5HexDigest of pwd, which is already a hash.
	 */
	private void loginoffline() {
		String username = mUser.getName();
		String password = mUser.getPwd();
		int uid = mDao.validUser(username, password);
		if (uid == 0) {
			Toast.makeText(this, R.string.loginerror, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "网络异常，当前登录为离线登录", Toast.LENGTH_LONG).show();
			User user = new User();
			user.setUid(uid);
			GlobalModel.getInstance().setUser(user);
			remeberUser();
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("from", "LoginActivity");
			intent.putExtra("username", username);
			intent.putExtra("password", CryptoUtil.md5HexDigest(password, null));
			startActivity(intent);
			// 0 = 离线登录
			GlobalModel.getInstance().setmLoginType(0);
			finish();
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		// Without a connection only the dialog appears; validation is skipped, so params and mUser
		// keep their previous values.
		if (!NetWorkUtil.isNetworkConnected(this)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.notify)).setMessage("请您连接网络").setPositiveButton(getString(R.string.ok), null).show();
		} else {
			if (validInputContent()) {
				// 当前的网络状态是否是3G或2G网络
				if (NetWorkUtil.is3G(this)) {
					new AlertDialog.Builder(this).setTitle("提示").setMessage("即将通过2G/3G网络加载数据，为了节约流量推荐您使用WIFI无线网络。").setNegativeButton("继续", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							logon();

						}
					}).setPositiveButton("取消", null).show();

				} else {
					logon();
				}
			}
		}
	}

	/**
	 * 登陆
	 */
	private void logon() {
		params.put("machineSign", UUIDUtil.getDeviceUUID(this));
		NetWork.getInstance().login(params, new CallBackListener() {

			@Override
			public void onComplete(Object object, String methodName) {
				try {
					JSONObject jo = new JSONObject((String) object);
					int result = jo.getInt("resultCode");
					int mflag = jo.getInt("mCodeFlag");
					int notify = 0;
					// resultCode 0 shows loginerror, and -1 shows uncheck but still remembers the
					// credentials; otherwise mCodeFlag 0 shows logintimeerror. Example: resultCode
					// 1 with mCodeFlag 1 leaves notify at 0 and takes the success path.
					if (result == 0) {
						notify = R.string.loginerror;

					} else if (result == -1) {
						notify = R.string.uncheck;
						remeberUser();
					} else if (mflag == 0) {
						notify = R.string.logintimeerror;
					}
					if (notify != 0) {
						Toast.makeText(LoginActivity.this, notify, Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					} else {
						// userId, t and checked must all be present; a missing key throws
						// JSONException and lands in the catch, which reports a network error.
						int uid = jo.getInt("userId");
						long t = jo.getLong("t");
						int checked = jo.getInt("checked");

						User user = new User();
						user.setUid(uid);
						user.setT(t);
						user.setChecked(checked);
						GlobalModel.getInstance().setUser(user);
						// 1 = 在线登录
						GlobalModel.getInstance().setmLoginType(1);
						mUser.setUid(uid);
						mDao.insertUser(mUser);

						// 记住登陆状态保存在SharedPreferences
						SharedPreferences sp = getSharedPreferences("currentUser", Context.MODE_PRIVATE);
						Editor currentUserEditor = sp.edit();
						currentUserEditor.putString("uid", String.valueOf(uid));
						currentUserEditor.putString("t", String.valueOf(t));
						currentUserEditor.putString("checked", String.valueOf(checked)).commit();

						remeberUser();
						Intent intent = null;
						if (from != null && "RegisterSuccessActivity".equals(from)) {
							intent = new Intent(LoginActivity.this, ListenningActivity.class);
						} else {
							intent = new Intent(LoginActivity.this, MainActivity.class);
						}
						intent.putExtra("from", "LoginActivity");
						startActivity(intent);
						finish();
						progressDialog.dismiss();

					}

				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					Toast.makeText(LoginActivity.this, getString(R.string.networkerror), Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			}

			@Override
			public void onError(Object object) {
				Toast.makeText(LoginActivity.this, getString(R.string.networkerror), Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}

		});
		// Created once and reused on later attempts; every callback branch dismisses it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loginwait));
		}
		progressDialog.show();
	}

	/**
	 * 用户名密码输入验证
	 */
	private boolean validInputContent() {
		String username = mEtUsername.getText().toString();
		String password = mEtPassword.getText().toString();
		View view = null;
		if (StringUtils.isEmpty(username)) {
			view = mEtUsername;
		} else if (StringUtils.isEmpty(password)) {
			view = mEtPassword;
		}

		if (view != null) {
			view.setFocusable(true);
			view.requestFocus();
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			new AlertDialog.Builder(this).setTitle(getString(R.string.notify)).setMessage(R.string.notifynull).setPositiveButton(getString(R.string.ok), null).show();

			return false;
		} else {
			// 记住的是密码的 MD5，未改动时直接使用
			String pwd = password.equals(getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", "")) ? password : CryptoUtil.md5HexDigest(password, null);
			params.put("userName", username);
			params.put("password", pwd);
			mUser.setName(username);
			mUser.setPwd(pwd);
			// A new 4-character salt is drawn on every attempt, and the salted password is MD5 of
			// the salt followed by the field text, which is the stored hash itself when the field
			// was left unchanged.
			String salt = StringUtils.getRandomString(4);
			mUser.setSalt(salt);
			mUser.setPassword(CryptoUtil.md5HexDigest(salt + password, null));
			return true;

		}
	}

	/*
	 * 跳转
	 */
	private void start(Class start, boolean finish) {
		Intent intent = new Intent(this, start);
		startActivity(intent);
		if (finish) {
			finish();
		}
	}

}
