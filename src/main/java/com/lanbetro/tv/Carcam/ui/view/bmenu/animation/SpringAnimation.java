/*
 * Picks the interpolator from the direction and leaves the motion itself to ZoomAnimation.
 * startAnimations builds one animation per menu child and staggers their durations.
 */
package com.lanbetro.tv.Carcam.ui.view.bmenu.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * 类描述：放射状菜单的弹簧动画，菜单按钮从屏幕底部中央的中心按钮弹出/收回。
 */
public class SpringAnimation extends ZoomAnimation {

	private static final long DURATION = 300;

	public SpringAnimation(Direction direction, long duration, float dx, float dy) {
		super(direction, duration, dx, dy);
		if (direction == Direction.SHOW) {
			// When showing, the buttons overshoot the end and then settle; when hiding, they first
			// pull back and then move.
			setInterpolator(new OvershootInterpolator(2f));
		} else {
			setInterpolator(new AnticipateInterpolator(2f));
		}
	}

	/**
	 * 对 menusWrapper 的每个子按钮启动动画
	 *
	 * @param menus     菜单按钮的容器
	 * @param direction 展开或收起
	 * @param size      屏幕尺寸 {宽, 高}，中心按钮在底部中央
	 */
	public static void startAnimations(ViewGroup menus, Direction direction, int[] size) {
		int[] origin = new int[2];
		menus.getLocationOnScreen(origin);
		float centerX = size[0] / 2f;
		float centerY = size[1];
		for (int i = 0; i < menus.getChildCount(); i++) {
			View child = menus.getChildAt(i);
			float childX = origin[0] + child.getLeft() + child.getWidth() / 2f;
			float childY = origin[1] + child.getTop() + child.getHeight() / 2f;
			// dx and dy run from the child's centre to the screen's bottom centre; on a 1080×1920
			// screen, a child centred at (300, 1500) gets 240 and 420. Durations step up by 30 ms
			// per child: 300, 330, 360 and so on.
			SpringAnimation anim = new SpringAnimation(direction, DURATION + i * 30,
					centerX - childX, centerY - childY);
			anim.apply(child);
		}
	}
}
