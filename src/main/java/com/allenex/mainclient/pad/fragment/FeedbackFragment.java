/*
 * Feedback form that counts down the remaining characters as the user types and posts the text to
 * the server through NetWork.feedback. Submit requires a network connection and non-empty text,
 * then sends moduletype '31' plus a JSON message with userId and suggestion, and shows a progress
 * dialog that either callback dismisses. The field is cleared on success and on every resume.
 */
package com.allenex.mainclient.pad.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.R;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {
	private static final String TAG = "FeedbackFragment";
	private EditText mEtContent;
	private Button mBtnSubmit;
	private ProgressDialog progressDialog;
	private TextView mTvNotify;
	private RequestParams params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.feedback_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view) {
		mTvNotify = (TextView) view.findViewById(R.id.feedback_tv);
		mEtContent = (EditText) view.findViewById(R.id.feedback_edit);
		mEtContent.addTextChangedListener(watcher);
		mBtnSubmit = (Button) view.findViewById(R.id.submit);
		mBtnSubmit.setOnClickListener(btnClickListener);
		// One RequestParams instance is kept for the fragment's life, and the same two keys are
		// written on each submit.
		params = new RequestParams();
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows 200 minus the current length, e.g. 35 characters gives '还可以输入165字'.
			mTvNotify.setText("还可以输入" + (200 - s.length()) + "字");
		}
	};

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		// Reassigned on each submit; the callback parses the reply into its own local jo.
		JSONObject jo;

		@Override
		public void onClick(View v) {
			try {
				if (!NetWorkUtil.isNetworkConnected(getActivity())) {
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.notify))
							.setMessage("请您连接网络")
							.setPositiveButton(getString(R.string.ok), null)
							.show();
				} else {
					String content = mEtContent.getText().toString();
					// An empty field shows the messagenull alert and sends nothing.
					if (StringUtils.isEmpty(content)) {
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.notify)
								.setMessage(R.string.messagenull)
								.setPositiveButton(R.string.ok, null).show();
					} else {
						jo = new JSONObject();
						jo.put("userId", GlobalModel.getInstance().getUser().getUid());
						jo.put("suggestion", content);
						params.put("moduletype", "31");
						params.put("message", jo.toString());
						// 提交申请
						NetWork.getInstance().feedback(params, new CallBackListener() {
							@Override
							public void onComplete(Object object, String method) {
								try {
									JSONObject jo = new JSONObject((String) object);
									// A resultCode of 1 means success and any other value is a
									// failure. A missing key or non-JSON reply throws
									// JSONException and is a failure too.
									int state = jo.getInt("resultCode");
									if (state != 1) {// 提交失败
										Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_LONG).show();
										progressDialog.dismiss();
									} else {//提交成功
										// Clearing the field also fires the watcher, resetting the
										// counter to 200.
										mEtContent.setText("");
										Toast.makeText(getActivity(), "感谢您对东奥会计课堂的支持与关注", Toast.LENGTH_SHORT).show();
										progressDialog.dismiss();
									}
								} catch (JSONException e) {
									Log.e(TAG, e.getMessage());
									Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_LONG).show();
									progressDialog.dismiss();
								}
							}

							@Override
							public void onError(Object object) {
								Toast.makeText(getActivity(), getString(R.string.netnotify), Toast.LENGTH_LONG).show();
								progressDialog.dismiss();
							}
						});

						// The first submit creates and shows the indeterminate dialog in one call;
						// later submits reuse that instance, and the show() below is what displays
						// it again.
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.sendwait), true);
						}
						progressDialog.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Each resume empties the field, and the watcher then resets the counter to 200.
		mEtContent.setText("");
	}
}
