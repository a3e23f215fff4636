/*
 * Runs the registration screen: the send button requests a mobile code for the entered phone
 * number, and the register button checks every field locally before posting the registration.
 * validInputContent must pass before register makes its request, because it is what fills the
 * shared params and the data bundle the request and the next screen read. Both requests use the
 * same params object, so the phoneNumber and type entries put by send are still in it when
 * register posts. After a code is sent, a background thread posts a countdown to mHandler, which
 * relabels the send button each second and re-enables it at zero. A successful registration opens
 * RegisterSuccessActivity with the username and password carried in data; onDestroy interrupts a
 * running countdown.
 */
package com.allenex.mainclient.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allenex.mainclient.R;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.StringUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity{
	
	private static final String TAG = "RegisterActivity";
	
	/**
	 * Matches a 1, then one character from the class [3|4|5|8], then nine digits: eleven
	 * characters in all, so 13812345678 passes and 12812345678 fails.
	 */
	private static final String PHONE = "^1[3|4|5|8][0-9]\\d{8}$";
	
	private static final String EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
	
	/**
	 * One or more ASCII letters, digits or characters from the range 一 to 龥; validInputContent
	 * also requires a length of at least 4.
	 */
	private static final String USERNAME = "^[A-Za-z0-9一-龥]+$";
	
	/**
	 * Send-button label with two trailing spaces; send compares the button text against it to
	 * choose the code type, and mHandler appends the seconds to it.
	 */
	private String resend;
	private String second;
	
	private EditText mEtUsername;
	private EditText mEtPassword;
	private EditText mEtPhone;
	private EditText mEtCode;
	private EditText mEtEmail;
	
	private Button   mBtnRegister;
	private Button   mBtnFreelisten;
	private Button   mBtnSend;
	private Button   mBtnHide;   //显示或隐藏密码
	
	/**
	 * Shared by send and register; put on an existing key replaces its value, so a later
	 * phoneNumber overwrites an earlier one.
	 */
	private RequestParams params;
	/**
	 * Filled only by validInputContent and passed as extras to RegisterSuccessActivity.
	 */
	private Bundle data;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Set each time a code is sent successfully; only the latest thread is kept for onDestroy to
	 * interrupt.
	 */
	private Thread countdown;  //倒计时线程
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		initView();
		ActivityTaskManager.getInstance().putActivity(TAG,RegisterActivity.this);	
	}	
	
	private void initView() {
		mEtUsername = (EditText) findViewById(R.id.rusername);
		mEtPassword = (EditText) findViewById(R.id.rpassword);
		// The password starts visible; hide decides what to do by comparing against this exact
		// input type.
		mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		mEtPhone = (EditText) findViewById(R.id.phone);
		mEtCode = (EditText) findViewById(R.id.code);
		mEtEmail = (EditText) findViewById(R.id.email);
		mBtnRegister = (Button) findViewById(R.id.registernow);
		mBtnFreelisten = (Button) findViewById(R.id.return_listen);
		mBtnSend = (Button) findViewById(R.id.send);
		mBtnHide = (Button) findViewById(R.id.hide);
		mBtnRegister.setOnClickListener(btnClickListener);
		mBtnFreelisten.setOnClickListener(btnClickListener);
		mBtnSend.setOnClickListener(btnClickListener);
		mBtnHide.setOnClickListener(btnClickListener);
		// The two spaces separate the label from the seconds that mHandler appends after it.
		resend = getString(R.string.resend) + "  ";
		second = getString(R.string.second);
		params = new RequestParams();
		data = new Bundle();
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registernow:
				register();
				break;
			case R.id.return_listen:
				start(ListenningActivity.class,true);
				break;
			case R.id.send:
				send();
				break;
			case R.id.hide:
				hide();
				break;
			default:break;
			}
		}
	};
	
	/**
	 * Opens the given activity and closes this one when finish is true.
	 */
	private void start(Class start, boolean finish) {
		Intent intent = new Intent(this,start);
		startActivity(intent);
		if(finish) {
			finish();
		}
	}
	
	//隐藏软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs for touches that no child view consumed, such as taps on empty space, and hides the
		// keyboard of the focused field.
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE); 
		if (imm.isActive() && this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Sends nothing when validation fails; validInputContent has already shown the reason.
	 */
	private void register() {
		boolean flag = validInputContent();		
		if(flag) {
			NetWork.getInstance().register(params, new CallBackListener() {
				@Override
				public void onComplete(Object object, String methodName) {
					try {
						JSONObject jo = new JSONObject((String) object);
						int result = jo.getInt("result");
						int reason = jo.getInt("reason");
						// A notify of 0 means success; a reason of 1 to 4 overrides result, so
						// result 0 with reason 2 shows notifycodeerror, and only result 1 with any
						// other reason leads to RegisterSuccessActivity.
						int notify = 0;   //提示内容是空的
						if(reason == 1) {
							notify = R.string.userexist;
						}else if(reason == 2) {
							notify = R.string.notifycodeerror;
						}else if(reason == 3) {
							notify = R.string.codetimeout;
						}else if(reason == 4) {
							notify = R.string.sensitiveword;
						}else {
							if(result != 1) {
								notify = R.string.registerfail;
							}
						}
						if(notify != 0) {
							Toast.makeText(RegisterActivity.this, notify, Toast.LENGTH_LONG).show();
							// Returns early because the dismiss after the try block would
							// otherwise run a second time.
							progressDialog.dismiss();	
							return;
						}else {
							Intent intent = new Intent(RegisterActivity.this,RegisterSuccessActivity.class);
							intent.putExtras(data);
							startActivity(intent);
							finish();	
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					}
					// Also reached after a JSONException, so the progress dialog closes on a
					// malformed response too.
					progressDialog.dismiss();			
				}
	
				@Override
				public void onError(Object object) {
					Toast.makeText(RegisterActivity.this, getString(R.string.networkerror), Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});
			// Created on the first attempt and reused for later ones.
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.registerwait));
			}
			progressDialog.show();
		}
	}	
	
	/**
	 * Checks only the phone field, with the same rules validInputContent uses, before requesting a
	 * code.
	 */
	private void send() {
		String phone = mEtPhone.getText().toString();
		int result = 0;
		if(StringUtils.isEmpty(phone)) {
			result = R.string.notifyphonenull;
		}else {
			if(!phone.matches(PHONE)) {
				result = R.string.notifyphoneerror;
			}
		}
		if(result != 0) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.notify))
			.setMessage(result)
			.setPositiveButton(getString(R.string.ok), null)
			.show();
		}else {
			params.put("phoneNumber", phone);
			// The label equals resend only after a countdown has reached 0, so the first request
			// sends type 0 and any later request sends type 1.
			if(resend.equals(mBtnSend.getText())) {
				params.put("type", "1");
			}else {
				params.put("type", "0");
			}
			NetWork.getInstance().getMobileVaildCode(params, new CallBackListener() {
				@Override
				public void onComplete(Object object, String methodName) {
					try {
						JSONObject jo = new JSONObject((String)object);
						int result = jo.getInt("result");
						if(result == 0) {
							Toast.makeText(RegisterActivity.this, R.string.senderror, Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(RegisterActivity.this, R.string.sendsuccess, Toast.LENGTH_LONG).show();
							mBtnSend.setBackgroundResource(R.drawable.btn_resend_selected);
							// The button stays disabled until mHandler receives 0.
							mBtnSend.setEnabled(false);
							//倒计时，每秒通知一次剩余秒数
							countdown = new Thread(){
								@Override
								public void run() {
									// Posts 59, 58 and so on down to 0, one per second, so the
									// button comes back about 59 seconds after the first update.
									int i = 59;
									while(i >= 0) {
										try {
											// Sent from the background thread; mHandler was
											// created on the main thread, so the button is updated
											// there.
											mHandler.sendEmptyMessage(i);
											i--;
											Thread.sleep(1000L);
										} catch (InterruptedException e) {
											e.printStackTrace();
											break;
										}
									}
								}
							};
							countdown.start();
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						Toast.makeText(RegisterActivity.this, R.string.senderror, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onError(Object object) {
					Toast.makeText(RegisterActivity.this, R.string.networkerror, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * msg.what is the number of seconds left: 30 shows resend plus "30" plus the second text, and
	 * 0 restores the send background and enables the button.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				mBtnSend.setBackgroundResource(R.drawable.btn_send_selected);
				mBtnSend.setText(resend);
				mBtnSend.setEnabled(true);
			}else {
				mBtnSend.setText(resend + msg.what + second);
			}
		}		
	};

	/**
	 * Switches between the visible and hidden password types and shows the matching button image.
	 */
	private void hide() {
		if(mEtPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
			mBtnHide.setBackgroundResource(R.drawable.show);
			mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else {
			mBtnHide.setBackgroundResource(R.drawable.hide);
			mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure, so only one message is
	 * shown per attempt; it returns true only when every check passes and params and data are
	 * filled.
	 */
	private boolean validInputContent() {
		boolean flag = false;
		String username = mEtUsername.getText().toString();
		int usernamelen = username.length();
		
		String password = mEtPassword.getText().toString();
		int passwordlen = password.length();
		
		String phone = mEtPhone.getText().toString();
		
		String code = mEtCode.getText().toString();
		
		String email = mEtEmail.getText().toString();
		
		int result = 0;    //提示内容是空的
		View view = null;
		if(StringUtils.isEmpty(username)) {
			result = R.string.notifyusernamenull;
			view = mEtUsername;
		}else {
			// Length is counted in chars: "ab1" fails for being too short, and "ab_c" fails the
			// pattern because of the underscore.
			if(usernamelen < 4 || !username.matches(USERNAME)) {
				result = R.string.notifyusernameerror;
				view = mEtUsername;
			}else {
				if(StringUtils.isEmpty(password)) {
					result = R.string.notifypasswordnull;
					view = mEtPassword;
				}else {
					// The password needs at least 4 characters, with no limit on which characters.
					if(passwordlen < 4) {
						result = R.string.notifypassworderror;
						view = mEtPassword;
					}else {
						if(StringUtils.isEmpty(phone)) {
							result = R.string.notifyphonenull;
							view = mEtPhone;
						}else {
							if(!phone.matches(PHONE)) {
								result = R.string.notifyphoneerror;
								view = mEtPhone;
							}else {
								if(StringUtils.isEmpty(code)) {
									result = R.string.notifycodenull;
									view = mEtCode;
								}else {
									//验证码由服务器校验
									if(StringUtils.isEmpty(email)) {
										result = R.string.notifyemailnull;
										view = mEtEmail;
									}else {
										if(!email.matches(EMAIL)) {
											result = R.string.notifyemailerror;
											view = mEtEmail;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if(result != 0) {
			// view is never null here, since every non-zero result also sets it; focusing that
			// field and toggling the keyboard lets the user correct it at once.
			view.setFocusable(true);
			view.requestFocus();   //获得焦点
			InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE); 
			//显示软键盘
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.notify))
			.setMessage(result)
			.setPositiveButton(getString(R.string.ok), null)
			.show();
		}else {
			// The code is not checked here; the server validates it and answers with reason 2 or
			// 3.
			params.put("userName", username);
			params.put("password", password);
			params.put("phoneNumber", phone);
			params.put("email", email);
			params.put("mobileCode", code);
			// RegisterSuccessActivity reads these two keys from its intent extras.
			data.putString("username", username);
			data.putString("password", password);
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no code was ever sent successfully.
		if(countdown != null) {
			countdown.interrupt();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
