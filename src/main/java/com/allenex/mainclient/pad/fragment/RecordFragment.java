/*
 * Shows the current user's study-log entries in a list and lets the user erase them. After the
 * view is inflated, initView wires the widgets, creates the DAO and reads the user id from the
 * global model. initData then queries the DAO and switches between the list panel and the
 * empty-state panel. initData runs again on every resume and whenever the fragment is shown after
 * being hidden, so the list picks up changes made elsewhere. The clear button asks for
 * confirmation, deletes the user's rows through the DAO and switches to the empty panel.
 */
package com.allenex.mainclient.pad.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclinet.pad.adpter.RecordAdapter;

import java.util.List;

public class RecordFragment extends Fragment {

	private Button mBtnClear;
	private ListView mLvRecord;
	private View mVNorecord;
	private View mVRecord;
	/**
	 * Raw list returned by the DAO; it is handed to the adapter and cleared in place by the clear
	 * action.
	 */
	private List datas;
	private RecordAdapter mRecordAdapter;
	private StudyLogDao studyLogDao;
	private int userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.record_learning_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Any exception during setup is logged and not rethrown, so a failure leaves the layout
		// blank or only partly wired.
		try {
			super.onViewCreated(view, savedInstanceState);
			initView(view);
			initData();
		} catch (Exception e) {
			Log.e("RecordFragment", e.toString());
		}

	}

	private void initData() {
		// Depends on initView having run first, since that is where studyLogDao, userId and
		// mRecordAdapter are set.
		datas = studyLogDao.queryByUserId(userId);
		mRecordAdapter.setRecords(datas);
		// Exactly one of the two panels is visible: with three rows the list shows and the empty
		// view is hidden, and with zero rows it is the reverse.
		if (datas.size() > 0) {
			mVRecord.setVisibility(View.VISIBLE);
			mVNorecord.setVisibility(View.GONE);
		} else {
			mVNorecord.setVisibility(View.VISIBLE);
			mVRecord.setVisibility(View.GONE);
		}
	}

	private void initView(View view) {
		mVNorecord = view.findViewById(R.id.norecord);
		mVRecord = view.findViewById(R.id.recordlist);
		mBtnClear = (Button) view.findViewById(R.id.clear);
		mLvRecord = (ListView) view.findViewById(R.id.record_learning_lv);
		// The adapter starts with no records; initData supplies them.
		mRecordAdapter = new RecordAdapter(getActivity(), null);
		mLvRecord.setAdapter(mRecordAdapter);
		mBtnClear.setOnClickListener(btnClickListener);
		studyLogDao = new StudyLogDao(getActivity());
		// The user id is read only once here, while initData reuses the field on every refresh.
		userId = GlobalModel.getInstance().getUser().getUid();
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fragments toggled with show and hide transactions get this callback rather than
		// onResume, so the list is refreshed only when it becomes visible.
		if (!hidden) {
			initData();
		}
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.notify)).setMessage("是否要清空听课记录？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 还要从数据库删除
							studyLogDao.deleteByUserId(userId);
							datas.clear();
							mRecordAdapter.setRecords(datas);
							mVNorecord.setVisibility(View.VISIBLE);
							mVRecord.setVisibility(View.GONE);
							// A second dialog reports success; the negative button on the first
							// dialog dismisses it with no change.
							new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.notify))
									.setMessage(R.string.clearsuccess)
									.setPositiveButton(getString(R.string.ok), null).show();
						}
					}).setNegativeButton(getString(R.string.cancel), null).show();
		}
	};
}
