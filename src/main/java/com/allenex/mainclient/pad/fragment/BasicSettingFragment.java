/*
 * Settings screen with three controls, a switch for the 2G/3G warning, an update check and logout,
 * all routed through one click listener by view id. The switch state lives in the '3gnotify'
 * preferences under '<uid>_3gnotify', the same key the 3G broadcast receiver reads, and defaults
 * to on. Logout asks for confirmation, then signs the user out in the DAO, closes every tracked
 * activity, hands pending downloads to TempDownloadService, clears the global user and opens
 * LoginActivity.
 */
package com.allenex.mainclient.pad.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.allenex.mainclient.R;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.pad.activity.LoginActivity;
import com.allenex.mainclient.service.TempDownloadService;
import com.allenex.mainclient.update.UpdateManager;
import com.allenex.mainclient.util.ActivityTaskManager;

import java.util.concurrent.LinkedBlockingQueue;

public class BasicSettingFragment extends Fragment {
	private Button mBtnExit;
	private ImageButton mBtnSwitch;
	private View mBtnUpdate;
	private UserDao mDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.basesetting_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView must run before initData, which sets the background on mBtnSwitch; any
		// exception, such as from a null current user, is logged and leaves the screen partly set
		// up.
		try {
			super.onViewCreated(view, savedInstanceState);
			initView(view);
			initData();
		} catch (Exception e) {
			Log.e("BasicSettingFragment", e.toString());
		}
	}

	private void initData() {
		// mDao is created here and used later by the logout dialog.
		mDao = new UserDao(getActivity());
		SharedPreferences sp = getActivity().getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
		boolean isChecked = sp.getBoolean(GlobalModel.getInstance().getUser().getUid() + "_3gnotify", true);
		if (isChecked) {
			mBtnSwitch.setBackgroundResource(R.drawable.bg_switch);
		} else {
			mBtnSwitch.setBackgroundResource(R.drawable.bg_switchoff);// switch.off
		}
	}

	private void initView(View view) {
		mBtnSwitch = (ImageButton) view.findViewById(R.id.gswitch);
		mBtnUpdate = view.findViewById(R.id.checkupdate);
		mBtnExit = (Button) view.findViewById(R.id.exitbutton);
		mBtnSwitch.setOnClickListener(btnClickListener);
		mBtnUpdate.setOnClickListener(btnClickListener);
		mBtnExit.setOnClickListener(btnClickListener);
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gswitch: {
				gswitch();
				break;
			}
			case R.id.checkupdate: {
				checkupdate(v);
				break;
			}
			case R.id.exitbutton: {
				exit();
				break;
			}
			default: {
				break;
			}
			}
		}

		private void exit() {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.notify))
					.setMessage(R.string.exitnotify)
					.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The uid is read here, before setUser(null) below clears the user.
							mDao.exit(GlobalModel.getInstance().getUser().getUid());
							ActivityTaskManager.getInstance().closeAllActivity();
							FragmentActivity activity = getActivity();
							Intent intent = new Intent(activity, LoginActivity.class);
							intent.putExtra("from", "BasicSettingFragment");
							// The running task and the queue are captured and passed to
							// TempDownloadService before removeAllTask empties the runnable;
							// reversing the order would hand over nothing.
							DownloadTask task = GlobalModel.getInstance().getDownloadRunable().getTask();
							LinkedBlockingQueue<DownloadTask> tasks = GlobalModel.getInstance().getDownloadRunable().getTasks();
							TempDownloadService.download(getActivity(), task);
							TempDownloadService.cacheDownload(getActivity(), tasks);
							GlobalModel.getInstance().getDownloadRunable().removeAllTask();
							
							GlobalModel.getInstance().setUser(null);
							// Login is started from the activity captured above, and only then
							// is that activity finished.
							startActivity(intent);
							activity.finish();
						}
					}).setNegativeButton(getString(R.string.cancel), null).show();
		}

		private void checkupdate(View v) {
			// The view is disabled before the check starts, so further taps are ignored, and it is
			// passed to checkUpdate together with true.
			v.setEnabled(false);
			new UpdateManager(getActivity()).checkUpdate(true, v);
		}

		private void gswitch() {
			// Flips the stored value and commits it synchronously, then updates the background
			// from the old value: on to off shows a data-usage warning and bg_switchoff, off to on
			// shows bg_switch. Because the default is true, a user with no stored value turns the
			// warning off on the first tap.
			SharedPreferences sp = getActivity().getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
			boolean isChecked = sp.getBoolean(GlobalModel.getInstance().getUser().getUid() + "_3gnotify", true);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(GlobalModel.getInstance().getUser().getUid() + "_3gnotify", !isChecked);
			editor.commit();
			if (isChecked) {
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("使用2G/3G网络可能会导致超额流量").setPositiveButton("确定", null).show();
				mBtnSwitch.setBackgroundResource(R.drawable.bg_switchoff);
			} else {
				mBtnSwitch.setBackgroundResource(R.drawable.bg_switch);
			}
		}
	};
}
