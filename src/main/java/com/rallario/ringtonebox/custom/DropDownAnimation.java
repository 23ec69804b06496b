package com.rallario.ringtonebox.custom;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height each frame, from its current height to toHeight, growing when
 * down is true and shrinking otherwise.
 */
public class DropDownAnimation extends Animation {
	/**
	 * View to be animated
	 */
	View mView;
	/**
	 * height the animation will change the view by
	 */
   int mAnimationHeight = 0;
   int mFromHeight = 0;
   boolean mDown = true;// 上盖下 下盖上
   boolean mIsGone = true;// 最后隐藏还是透明
	/**
	 * 
	 * @param view
	 *            View to be animated
	 * @param toHeight
	 *            the layout height the view will be set to
	 * @param down
	 *            animation should be done downward
	 * @param duration
	 *            animation time
	 * @param isGone
	 *            after animation ends view be set to be GONE mode instead of
	 *            INVISIBLE mode
	 */
	public DropDownAnimation(View view, int toHeight, boolean down, int duration, boolean isGone) {
		mView = view;
		// Height delta taken from the current layout height; e.g. current 0, toHeight 200, down
		// gives 200, while current 200, toHeight 0, up gives 200.
		mAnimationHeight = down ? toHeight - view.getLayoutParams().height : view.getLayoutParams().height - toHeight;
		mFromHeight = view.getLayoutParams().height;
		mDown = down;
		mIsGone = isGone;
		this.setDuration(duration);
		this.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Only an upward animation hides the view at the end; a downward one leaves it
				// visible.
				if (!mDown && mIsGone) {
					mView.setVisibility(View.GONE);
				} else if (!mDown && !mIsGone) {
					mView.setVisibility(View.INVISIBLE);
				}
				// restore childs to visible mode
				if (mIsGone) {
					// Casts to ViewGroup whenever isGone is set, so a plain View with isGone true
					// throws ClassCastException here.
					ViewGroup vg = (ViewGroup) mView;
					for (int i = 0; i < vg.getChildCount(); i++) {
						vg.getChildAt(i).setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				// set changing mode to visible
				mView.setVisibility(View.VISIBLE);
				// set childs of the object GONE to prevet participate measurement
				// if the changing mode is GONE
				if (mIsGone) {
					// Children are hidden during the animation so they take no part in measurement
					// while the height changes.
					ViewGroup vg = (ViewGroup) mView;
					for (int i = 0; i < vg.getChildCount(); i++) {
						vg.getChildAt(i).setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * calculate the changes
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// A zero delta leaves the height untouched; otherwise height runs from the starting height
		// to toHeight, e.g. from 0 with delta 200 at half time gives 100.
		mView.getLayoutParams().height = mAnimationHeight == 0 ? mView.getLayoutParams().height : (int) (mDown ? mFromHeight + mAnimationHeight * interpolatedTime
				: mFromHeight - mAnimationHeight * interpolatedTime);
		// Changing the layout params alone does not resize the view; a new layout pass is needed
		// each frame.
		mView.requestLayout();
	}

   @Override
   public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {

		// Tells the framework the view's bounds change, since the height is rewritten each frame.
		return true;
	}
}
