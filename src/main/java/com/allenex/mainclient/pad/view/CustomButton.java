/*
 * Compound button that stacks an image above a caption inside a RelativeLayout and switches both
 * between a normal look and a pressed look. The attribute constructor reads the caption and two
 * drawables from the CustomButton styleable, builds the child views, pins the caption to the
 * bottom and places the image above it. Callers change mState through setViewState, which
 * invalidates the view, and onDraw then applies the colours and drawable for that state.
 */
package com.allenex.mainclient.pad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.R;

public class CustomButton extends RelativeLayout {

	/**
	 * Only these two values change the look in onDraw; any other value leaves the current styling
	 * as it is.
	 */
	public static final int STATE_UNPRESSED = 0;  //未按下
	public static final int STATE_PRESSED = 1;    //已经按下

	/** 图片控件 **/
	private ImageView mImageView;

	/** 文字控件 **/
	private TextView mTextView;

	/** 上下文引用 **/
	private Context mContext;

	/** 图片 **/
	private Drawable image;

	/** 按下时图片 **/
	private Drawable image_p;

	/** 按钮状态 **/
	private int mState;

	/**
	 * Sets only the state; the child views and mContext are created only by the attribute
	 * constructor.
	 */
	public CustomButton(Context context) {
		super(context);
		mState = STATE_UNPRESSED;
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mState = STATE_UNPRESSED;
		mContext = context;

		// ViewGroups skip onDraw by default, and the state styling is applied in onDraw, so
		// drawing has to be enabled.
		setWillNotDraw(false);
		mImageView = new ImageView(context);
		mTextView = new TextView(context);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		mTextView.setPadding(0, 0, 0, dip2px(10));
		mTextView.setTextSize(12.0F);
		// The fixed id lets the image's ABOVE rule refer to the caption.
		mTextView.setId(1000);

		String text = ta.getString(R.styleable.CustomButton_text);
		mTextView.setText(text);

		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(CENTER_HORIZONTAL);
		lp2.addRule(ABOVE, 1000);

		// Either drawable may be missing from the attributes, and the image view then shows
		// nothing in that state.
		image = ta.getDrawable(R.styleable.CustomButton_src);
		image_p = ta.getDrawable(R.styleable.CustomButton_src_p);
		mImageView.setImageDrawable(image);
		mImageView.setMinimumWidth(dip2px(18));
		mImageView.setMinimumHeight(dip2px(25));
		mImageView.setPadding(0, 0, 0, dip2px(5));
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The caption is added before the image, but it is the relative rules, not the add order,
		// that put the image above it.
		addView(mTextView, lp);
		addView(mImageView, lp2);

		// Styled attributes are released once all their values have been read.
		ta.recycle();
	}

	/**
	 * 设置图片
	 * 
	 * @param resId
	 */
	public void setImage(int resId) {
		mImageView.setImageResource(resId);
	}
	
	/**
	 * 设置文字
	 * 
	 * @param text
	 */
	public void setText(String text) {
		mTextView.setText(text);
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}

	/**
	 * 根据手机的分辨率从dp的单位转为px
	 * 
	 * @param dpValue
	 * @return int
	 */
	private int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 5dp gives 7.5
		// + 0.5 = 8.0, which becomes 8.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Styling is reapplied from mState on each draw, so a colour set through setTextColor is
		// overwritten at the next draw.
		if(mState == STATE_UNPRESSED){
			mTextView.setTextColor(Color.BLACK);
			this.setBackgroundColor(Color.WHITE);
			mImageView.setImageDrawable(image);
		}else if(mState == STATE_PRESSED){
			mTextView.setTextColor(Color.WHITE);
			this.setBackgroundColor(getResources().getColor(R.color.allenex_red));
			mImageView.setImageDrawable(image_p);
		}
	}

	/**
	 * 设置显示状态，mState==1 为按下状态，以红色背景和按下时图片显示，否则为白色背景和默认图片。
	 * 
	 * @param mState
	 *            the mState to set
	 */
	public void setViewState(int mState) {
		this.mState = mState;
		// Requests a redraw so that onDraw applies the new state's colours and image.
		invalidate();
	}

	/**
	 * @return the mState
	 */
	public int getViewState() {
		return mState;
	}
}
