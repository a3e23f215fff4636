/*
 * Builds a first-run walkthrough in a ViewPager. There are five help pages, each filled from the
 * image, title and subtitle arrays at the same index, and a final page whose button opens
 * MainActivity and finishes this activity. A row of indicator dots, one per page, is built in
 * onCreate and kept in step with the pager, because onPageSelected calls selectDot. The adapter
 * does not create views; it hands out the pages already inflated in mPageViews, so that list must
 * be complete before setAdapter is called.
 */
package com.allenex.mainclient.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.mainclient.MainActivity;
import com.allenex.mainclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: IntroduceActivity
 * @Description: 首次使用的引导页，最后一页点“开始使用”进入主界面
 */
public class IntroduceActivity extends Activity {

	/**
	 * The three arrays are read with the same index, so they must stay the same length.
	 * HELP_IMAGES.length decides how many help pages are built.
	 */
	private static final int[] HELP_IMAGES = { R.drawable.help1, R.drawable.help2, R.drawable.help3,
			R.drawable.help4, R.drawable.help5 };
	private static final int[] HELP_BIG = { R.string.help1big, R.string.help2big, R.string.help3big,
			R.string.help4big, R.string.help5big };
	private static final int[] HELP_SMALL = { R.string.help1small, R.string.help2small, R.string.help3small,
			R.string.help4small, R.string.help5small };

	private ViewPager mViewPager;
	private List<View> mPageViews;
	private ImageView[] mDots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_introduce);

		LayoutInflater inflater = getLayoutInflater();
		mPageViews = new ArrayList<View>();
		for (int i = 0; i < HELP_IMAGES.length; i++) {
			View page = inflater.inflate(R.layout.introduce_view, null);
			((ImageView) page.findViewById(R.id.image2)).setImageResource(HELP_IMAGES[i]);
			((TextView) page.findViewById(R.id.helpbigtext)).setText(HELP_BIG[i]);
			((TextView) page.findViewById(R.id.helpsmalltext)).setText(HELP_SMALL[i]);
			mPageViews.add(page);
		}
		// This page is added after the loop, so it is always the last one, at index
		// HELP_IMAGES.length (5 here).
		View lastPage = inflater.inflate(R.layout.view_03, null);
		lastPage.findViewById(R.id.btnBegin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IntroduceActivity.this, MainActivity.class));
				// Finishing removes the walkthrough from the back stack, so pressing Back in
				// MainActivity does not return here.
				finish();
			}
		});
		mPageViews.add(lastPage);

		// 底部圆点，每页一个
		LinearLayout dotGroup = (LinearLayout) findViewById(R.id.mybottomviewgroup);
		// The array is sized from the finished page list, giving six dots for five help pages plus
		// the final page.
		mDots = new ImageView[mPageViews.size()];
		for (int i = 0; i < mDots.length; i++) {
			mDots[i] = new ImageView(this);
			mDots[i].setPadding(10, 0, 10, 0);
			dotGroup.addView(mDots[i]);
		}
		// The pager starts on page 0 and no page change has happened yet, so the first dot is
		// marked by hand.
		selectDot(0);

		mViewPager = (ViewPager) findViewById(R.id.myviewpager);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Every dot is reset on each call and only the one at position is focused. A position outside
	 * 0..length-1 leaves all dots unfocused.
	 */
	private void selectDot(int position) {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
	}

	/**
	 * This initializer runs before onCreate, but getCount reads mPageViews only when the pager
	 * asks for it, which is after setAdapter.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity comparison is enough because instantiateItem returns the page view
			// itself as the key object.
			return view == object;
		}

		// The page is only detached from the pager. The view stays in mPageViews and is added
		// again when the pager returns to that position.
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews.get(position));
		}

		// The stored page is attached and returned as its own key, which isViewFromObject relies
		// on.
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageViews.get(position));
			return mPageViews.get(position);
		}
	};
}
