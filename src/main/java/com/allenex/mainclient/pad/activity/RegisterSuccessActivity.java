/*
 * Logs in the account that was just registered, using the username and password that
 * RegisterActivity passed as intent extras. initData prepares the login params with an MD5 hex of
 * the password and builds a local User holding a random 4-character salt and a salted hash. When
 * the login button is pressed with no network, a dialog sends the user to LoginActivity. Otherwise
 * the request adds a machine sign; on success it stores uid, t and checked in GlobalModel, saves
 * the local User through UserDao and opens ListenningActivity.
 */
package com.allenex.mainclient.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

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

public class RegisterSuccessActivity extends Activity{
	
	private static final String TAG = "RegisterSuccessActivity";
	
	private Button mBtnLogin;
	
	/**
	 * Created in initView; initData and login fill it, so initView must run first.
	 */
	private RequestParams params;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Built in initData but saved only after a successful login supplies its uid.
	 */
	private User mUser;
	private UserDao mDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success);
		initView();
		initData();
		ActivityTaskManager.getInstance().putActivity(TAG,RegisterSuccessActivity.this);
	}
	private void initView() {
		mBtnLogin = (Button) findViewById(R.id.loginnow);
		mBtnLogin.setOnClickListener(btnClickListener);	
		params = new RequestParams();
	}
	
	private void initData() {
		Intent data = getIntent();
		String username = data.getStringExtra("username");
		String password = data.getStringExtra("password");
		// pwd is the unsalted digest; the same value goes to the server and into the saved User.
		String pwd = CryptoUtil.md5HexDigest(password,null);
		params.put("userName", username);
		params.put("password", pwd);		
		mDao = new UserDao(RegisterSuccessActivity.this);
		mUser = new User();
		mUser.setName(username);
		// A new 4-character salt on every onCreate; the stored password is the digest of the salt
		// followed by the plain password.
		String salt = StringUtils.getRandomString(4);
		mUser.setSalt(salt);
		mUser.setPassword(CryptoUtil.md5HexDigest(salt + password,null));
		mUser.setPwd(pwd);
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			login();
		}
	};
	
	private void login() {
		boolean netConnected = NetWorkUtil.isNetworkConnected(this);
		if(!netConnected) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.notify))
			.setMessage("请您连接网络")
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent loginIntent = new Intent(RegisterSuccessActivity.this,LoginActivity.class);
					startActivity(loginIntent);
					finish();	
				}
			})
			.show();
		}else {
			// Added on every press; put replaces the previous value, so repeated attempts send a
			// single machineSign.
			params.put("machineSign", UUIDUtil.getDeviceUUID(this));
			NetWork.getInstance().login(params, new CallBackListener() {
				@Override
				public void onComplete(Object object, String methodName) {
					try {
						JSONObject jo = new JSONObject((String) object);
						int mflag = jo.getInt("mCodeFlag");
						int notify=0;
						// An mCodeFlag of 0 stops the login with the logintimeerror message and
						// saves nothing.
						if(mflag == 0) {
							notify = R.string.logintimeerror;
						}
						if(notify != 0) {
							Toast.makeText(RegisterSuccessActivity.this, notify, Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
							return;
						}
						// A missing userId, t or checked throws JSONException, which shows
						// notifynet and leaves GlobalModel and the database untouched.
						int uid = jo.getInt("userId");
						long t = jo.getLong("t");
						int checked = jo.getInt("checked");
						//存储到全局model
						User user = new User();
						user.setUid(uid);
						user.setT(t);
						user.setChecked(checked);
						GlobalModel.getInstance().setUser(user);
						mUser.setUid(uid);
						mDao.insertUser(mUser);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						Toast.makeText(RegisterSuccessActivity.this, getString(R.string.notifynet), Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
						return;
					}
					// Reached only when parsing succeeded and mCodeFlag was not 0.
					Intent intent = new Intent(RegisterSuccessActivity.this,ListenningActivity.class);
					intent.putExtra("from", "RegisterSuccessActivity");
					startActivity(intent);
					finish();
					progressDialog.dismiss();
				}			
				@Override
				public void onError(Object object) {
					Toast.makeText(RegisterSuccessActivity.this, getString(R.string.notifynet), Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});
			// Created once after the first request starts and reused on later presses.
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.loginwait));
			}
			progressDialog.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
