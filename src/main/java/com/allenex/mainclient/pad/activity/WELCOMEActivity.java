/*
 * Shows a splash screen for DelayTime milliseconds and then opens IntroduceActivity on the first
 * launch or MainActivity on later ones. The FirstUse preference decides this, and it is set to
 * false after either branch, so only one launch can ever see the introduction.
 */
package com.allenex.mainclient.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.allenex.mainclient.MainActivity;
import com.allenex.mainclient.R;

/**
 * @ClassName: WELCOMEActivity
 * @Description: 欢迎界面
 */
public class WELCOMEActivity extends Activity {
	private SharedPreferences preferences;
	/**
	 * Delay in milliseconds before the next screen opens; 1000 ms is shorter than alphaAnimTime,
	 * so the activity finishes before a fade could end.
	 */
	private int DelayTime = 1000;// 延迟跳出欢迎界面的时间单位ms
	private int alphaAnimTime = 2000;// 透明度动画的时间单位ms
	private ImageView imageView;
	/**
	 * While false, the fade block in onCreate does not run.
	 */
	private boolean isAnim = false;// 是否播放透明度动画，默认为否

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		imageView = (ImageView) findViewById(R.id.image);
		if (isAnim) {
			AnimationSet as = new AnimationSet(true);
			// Fades the image from fully opaque to fully transparent.
			AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.0f);
			alphaAnim.setDuration(alphaAnimTime);
			as.addAnimation(alphaAnim);
			imageView.startAnimation(as);
		}

		// The Handler is created on the main thread, so the runnable runs there after the delay.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent;
				preferences = getSharedPreferences("FirstUse", MODE_PRIVATE);
				Boolean isFirstUse = preferences
						.getBoolean("FirstUse", true);
				if (isFirstUse) {
					intent = new Intent(WELCOMEActivity.this,
							IntroduceActivity.class);

				} else {
					intent = new Intent(WELCOMEActivity.this,
							MainActivity.class);
				}
				// Written on both branches, so every launch after the first goes to MainActivity.
				SharedPreferences.Editor editor = preferences.edit();
				// 已不是首次使用，将值设置为false
				editor.putBoolean("FirstUse", false);
				editor.commit();
				startActivity(intent);
				finish();
			}
		}, DelayTime);

	}
}
