/*
 * A composite view that inflates the actionbar layout into itself, then sets the title and the two
 * buttons from the navigation styleable attributes. It has only the (Context, AttributeSet)
 * constructor, the one used when the view is inflated from XML.
 */
package com.allenex.mainclient.pad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.R;

/**
 * 顶部导航条：左按钮、标题、右按钮，内容取自 navigation 属性
 */
public class NavigationBar extends RelativeLayout {

	private Button mBtnLeft;
	private TextView mTvTitle;
	private Button mBtnRight;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true this RelativeLayout becomes the parent of the inflated views, so
		// the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.actionbar, this, true);
		mBtnLeft = (Button) findViewById(R.id.btnback);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mBtnRight = (Button) findViewById(R.id.btncourselist);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.navigation);
		mTvTitle.setText(ta.getString(R.styleable.navigation_tv_title));
		initButton(mBtnLeft, ta.getString(R.styleable.navigation_btn_leftText),
				ta.getDrawable(R.styleable.navigation_left_drawable));
		initButton(mBtnRight, ta.getString(R.styleable.navigation_btn_rightText),
				ta.getDrawable(R.styleable.navigation_right_drawable));
		// The TypedArray is recycled only after the last read; it must not be used after this
		// line.
		ta.recycle();
	}

	/**
	 * 按钮既无文字也无图片时不显示
	 */
	private void initButton(Button button, String text, Drawable drawable) {
		button.setText(text);
		if (drawable != null) {
			button.setBackgroundDrawable(drawable);
		}
		// A button shows if it has text or a drawable or both. For example, a left drawable with
		// no text gives a visible button with an empty label.
		button.setVisibility(text == null && drawable == null ? View.GONE : View.VISIBLE);
	}
}
