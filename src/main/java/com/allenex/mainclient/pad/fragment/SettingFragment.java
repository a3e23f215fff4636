/*
 * Builds a settings screen with a vertical menu of four entries, each of which switches which of
 * four child fragments is visible. initView looks up the child fragments held by the fragment
 * manager under four layout ids and hides all but the first. It then inflates one menu row per
 * label and gives each row its index as its view id. MyOnclickListener reads that id, commits a
 * transaction that shows the matching fragment and hides the other three, and setButtonState
 * highlights the clicked row. The id constants, the label order and the loop bound in
 * setButtonState must stay in step.
 */
package com.allenex.mainclient.pad.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.mainclient.R;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends Fragment {

	private FragmentManager fragmentManager;
	private Fragment basicSettingFragment;
	private Fragment commonProblemFragment;
	private Fragment feedbackFragment;
	private Fragment recordFragment;
	/**
	 * Kept from onCreateView so that initView can inflate the menu rows later.
	 */
	private LayoutInflater inflater;

	private String[] items;
	private MyOnclickListener listener;
	private LinearLayout setting_item_container;
	/**
	 * Rows and their title views are kept in parallel lists at matching indices, so setButtonState
	 * can restyle a row and its text together.
	 */
	private List<View> views;
	private List<TextView> textViews;

	/**
	 * These values double as the view ids given to the menu rows, in the same order as the labels
	 * in items.
	 */
	private static final int BASICSETTING = 0;
	private static final int COMMONPROBLEM = 1;
	private static final int FEEDBACK = 2;
	private static final int RECORD_LEARNING = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// If inflation throws, the error is logged and null is returned, so the fragment ends up
		// with no view.
		try {
			this.inflater = inflater;
			view = inflater.inflate(R.layout.setting_layout, container, false);
		} catch (Exception e) {
			Log.e("SettingFragment", e.getMessage());
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view) {
		initFragment();

		setting_item_container = (LinearLayout) view.findViewById(R.id.setting_item_container);
		items = new String[] { "基本设置", "常见问题", "意见反馈", "学习记录" };
		listener = new MyOnclickListener();
		views = new ArrayList<View>();
		textViews = new ArrayList<TextView>();

		fragmentManager = getFragmentManager();
		basicSettingFragment = fragmentManager.findFragmentById(R.id.basicfragment);
		commonProblemFragment = fragmentManager.findFragmentById(R.id.problemfragment);
		feedbackFragment = fragmentManager.findFragmentById(R.id.feedfragment);
		recordFragment = fragmentManager.findFragmentById(R.id.recordfragment);

		// Only the basic-settings fragment stays visible at start, which matches the first row
		// highlighted below.
		fragmentManager.beginTransaction().hide(commonProblemFragment).commit();
		fragmentManager.beginTransaction().hide(feedbackFragment).commit();
		fragmentManager.beginTransaction().hide(recordFragment).commit();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < items.length; i++) {
			// The row is inflated with no parent, so the shared params set next supply its size:
			// full width, with height fitting the content.
			View item = inflater.inflate(R.layout.setmenu, null);
			item.setLayoutParams(params);
			// The row index becomes the view id, which onClick maps to a constant; for example,
			// the third row gets id 2 and selects FEEDBACK.
			item.setId(i);
			item.setOnClickListener(listener);
			TextView title_tv = (TextView) item.findViewById(R.id.title);
			title_tv.setText(items[i]);
			textViews.add(title_tv);
			views.add(item);
			setting_item_container.addView(item);
		}
		// Highlights the first row to match the fragment that is visible at start.
		setButtonState(views.get(0));
	}

	private void initFragment() {
		basicSettingFragment = new BasicSettingFragment();
		commonProblemFragment = new CommonProblemFragment();
		feedbackFragment = new FeedbackFragment();
		recordFragment = new RecordFragment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Each case commits one transaction that fades in one fragment and hides the other
			// three, so exactly one is visible afterwards.
			switch (view.getId()) {
			case BASICSETTING: // 基本设置
				FragmentTransaction transaction_BasicSetting = fragmentManager.beginTransaction();
				// The fade animations are set before the show and hide calls so that they apply to
				// those operations.
				transaction_BasicSetting.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				transaction_BasicSetting.show(basicSettingFragment);
				transaction_BasicSetting.hide(commonProblemFragment);
				transaction_BasicSetting.hide(feedbackFragment);
				transaction_BasicSetting.hide(recordFragment);
				transaction_BasicSetting.commit();
				break;
			case COMMONPROBLEM: // 常用问题
				FragmentTransaction transaction_CommonPro = fragmentManager.beginTransaction();
				transaction_CommonPro.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				transaction_CommonPro.hide(basicSettingFragment);
				transaction_CommonPro.show(commonProblemFragment);
				transaction_CommonPro.hide(feedbackFragment);
				transaction_CommonPro.hide(recordFragment);
				transaction_CommonPro.commit();
				break;
			case FEEDBACK: // 意见反馈
				FragmentTransaction transaction_Feedback = fragmentManager.beginTransaction();
				transaction_Feedback.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				transaction_Feedback.hide(basicSettingFragment);
				transaction_Feedback.hide(commonProblemFragment);
				transaction_Feedback.show(feedbackFragment);
				transaction_Feedback.hide(recordFragment);
				transaction_Feedback.commit();
				break;
			case RECORD_LEARNING: // 学习记录
				FragmentTransaction transaction_Reord = fragmentManager.beginTransaction();
				transaction_Reord.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				transaction_Reord.hide(basicSettingFragment);
				transaction_Reord.hide(commonProblemFragment);
				transaction_Reord.hide(feedbackFragment);
				transaction_Reord.show(recordFragment);
				transaction_Reord.commit();
				break;
			}
			// Runs after the commit on every click; the fragment manager applies the commit
			// asynchronously, so highlighting can come before the fragment switch appears.
			setButtonState(view);
		}

	}

	private void setButtonState(View v) {
		// The bound of 4 assumes views and textViews hold exactly four entries, as built from
		// items.
		for (int i = 0; i < 4; i++) {
			if (views.get(i) == v) {
				// The selected row gets a red background with white text, and every other row
				// turns transparent with black text; rows are compared by reference, so v must be
				// one of the inflated rows.
				views.get(i).setBackgroundColor(Color.rgb(217, 68, 59));
				textViews.get(i).setTextColor(Color.WHITE);
			} else {
				views.get(i).setBackgroundColor(Color.TRANSPARENT);
				textViews.get(i).setTextColor(Color.BLACK);
			}
		}
	}

}
