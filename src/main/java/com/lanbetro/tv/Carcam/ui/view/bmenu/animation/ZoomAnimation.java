/*
 * Builds the fly-out and fly-back animation for one menu button around a center button, running a
 * scale, a move and a fade together. The constructor picks the start and end frames from the
 * direction. apply then sets the button's visibility and clickability and starts the animation on
 * it.
 */
package com.lanbetro.tv.Carcam.ui.view.bmenu.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 类描述：菜单按钮的放缩动画，SHOW 时从中心按钮处飞出并放大，HIDE 时缩回中心按钮处。
 */
public class ZoomAnimation extends AnimationSet {

	public enum Direction {
		HIDE, SHOW
	}

	protected final Direction direction;

	/**
	 * @param direction 展开或收起
	 * @param duration  时长（毫秒）
	 * @param dx        按钮到中心按钮的水平距离
	 * @param dy        按钮到中心按钮的垂直距离
	 */
	public ZoomAnimation(Direction direction, long duration, float dx, float dy) {
		// Passing true makes the three child animations share this set's interpolator, so the
		// scale, move and fade stay in step.
		super(true);
		this.direction = direction;
		if (direction == Direction.SHOW) {
			addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
			// The button starts offset by (dx, dy) from its layout position, the way to the center
			// button, and ends at its own place.
			addAnimation(new TranslateAnimation(dx, 0f, dy, 0f));
			addAnimation(new AlphaAnimation(0f, 1f));
		} else {
			addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
			addAnimation(new TranslateAnimation(0f, dx, 0f, dy));
			addAnimation(new AlphaAnimation(1f, 0f));
		}
		setDuration(duration);
		// fillAfter keeps the last frame after the animation ends, so a hidden button stays shrunk
		// and transparent.
		setFillAfter(true);
	}

	public Direction getDirection() {
		return direction;
	}

	/**
	 * SHOW 时先把按钮设为可见，HIDE 结束后按钮不可见。
	 */
	protected void apply(final View child) {
		if (direction == Direction.SHOW) {
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
		} else {
			// Clickability drops at once, so a collapsing button can't be tapped while it
			// animates.
			child.setClickable(false);
			setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(android.view.animation.Animation animation) {
				}

				@Override
				public void onAnimationRepeat(android.view.animation.Animation animation) {
				}

				@Override
				public void onAnimationEnd(android.view.animation.Animation animation) {
					child.setVisibility(View.INVISIBLE);
				}
			});
		}
		child.startAnimation(this);
	}
}
