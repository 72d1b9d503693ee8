/*
 * Spins a ProgressBar by rotating the whole view about its centre with its own RotateAnimation, by
 * default one linear turn per second, repeated forever. Visibility changes start and clear that
 * animation, and startLoading and stopLoading do the same on demand. setIndeterminateDrawable also
 * sets the drawable as the background, so the image turns with the view.
 */
package com.sybelio.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {
	private Animation mProgressRotateAnimation;

	public CustomProgressBar(Context context) {
		super(context);
		init(context);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mProgressRotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		// 动画不间断匀速转动
		mProgressRotateAnimation.setInterpolator(new LinearInterpolator());
		mProgressRotateAnimation.setDuration(1000);
		mProgressRotateAnimation.setRepeatCount(Animation.INFINITE);
		mProgressRotateAnimation.setRepeatMode(Animation.RESTART);
	}

	@Override
	public void setVisibility(int visibility) {
		// Acts only on a real change, so setting VISIBLE twice does not restart the spin from
		// zero.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);
			// Any other value, that is VISIBLE, starts the spin.
			if (visibility == View.GONE || visibility == View.INVISIBLE) {
				clearAnimation();
			} else {
				startAnimation(mProgressRotateAnimation);
			}
		}
	}

	@Override
	public void setIndeterminateDrawable(Drawable d) {
		super.setIndeterminateDrawable(d);
		this.setBackgroundDrawable(d);
	}

	/**
	 * 设置动画时长。
	 * 
	 * @param duration
	 *            载入动画单次循环时长，以毫秒为单位。
	 */
	public void setLoadingDuration(int duration) {
		// Zero or negative durations are ignored, and the previous duration stays.
		if (duration > 0) {
			mProgressRotateAnimation.setDuration(duration);
		}
	}

	/**
	 * 开始旋转载入动画。
	 */
	public void startLoading() {
		startAnimation(mProgressRotateAnimation);
	}

	/**
	 * 停止旋转载入动画。
	 */
	public void stopLoading() {
		clearAnimation();
	}
}
