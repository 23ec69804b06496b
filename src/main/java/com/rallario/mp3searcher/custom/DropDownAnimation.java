/*
 * Animates a view's layout height toward a target and sets its visibility around the run. The view
 * is made visible at the start, and when collapsing it ends GONE or INVISIBLE. With isGone the
 * view is cast to a ViewGroup, and its children stay GONE while the height changes and are shown
 * again at the end.
 */
package com.rallario.mp3searcher.custom;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DropDownAnimation extends Animation {

	int mAnimationHeight;
	View mView;
	boolean mDown;
	boolean mIsGone;

	/**
	 * 
	 * @param view
	 *            动画的View
	 * @param height
	 *            目标高度
	 * @param down
	 *            向下或者向上
	 * @param time
	 *            动画时间
	 * @param isGone
	 *            是否是GONE
	 */
	public DropDownAnimation(View view, int height, boolean down, int time, final boolean isGone) {
		mView = view;
		// Size of the height change in pixels. For example, a current height of 0 with a target of
		// 120 going down gives 120, and a current 120 with a target of 0 going up also gives 120.
		mAnimationHeight = down ? (height - mView.getLayoutParams().height) : (mView.getLayoutParams().height - height);
		mDown = down;
		mIsGone = isGone;
		setDuration(time);
		setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mView.setVisibility(View.VISIBLE);
				// Here the view must be a ViewGroup, or the cast throws.
				if (mIsGone) {
					ViewGroup vg = (ViewGroup) mView;
					for (int idx = 0; idx < vg.getChildCount(); idx++) {
						vg.getChildAt(idx).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only a collapse hides the view; an expansion leaves it VISIBLE at its final
				// height.
				if (!mDown && mIsGone) {
					mView.setVisibility(View.GONE);
				} else if (!mDown && !mIsGone) {
					mView.setVisibility(View.INVISIBLE);
				}
				if (mIsGone) {
					ViewGroup vg = (ViewGroup) mView;
					for (int idx = 0; idx < vg.getChildCount(); idx++) {
						vg.getChildAt(idx).setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The height runs from 0 up to mAnimationHeight when down, or from mAnimationHeight down
		// to 0 when up, rather than from the view's current height. With 120 at interpolatedTime
		// 0.5, both give 60. A change of 0 leaves the height as it is.
		mView.getLayoutParams().height = mAnimationHeight == 0 ? mView.getLayoutParams().height : (int) (mDown ? mAnimationHeight * interpolatedTime : mAnimationHeight
				* (1 - interpolatedTime));

		mView.requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
