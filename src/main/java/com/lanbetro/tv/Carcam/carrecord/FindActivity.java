/*
 * Shows three inflated pages in a ViewPager and slides a 50dp-wide cursor image beneath them to
 * follow the swipe. init builds the pages and computes three left margins 50dp apart, the first
 * one 75dp left of screen centre. The page listener then moves the cursor by rewriting its left
 * margin in proportion to the scroll offset.
 */
package com.lanbetro.tv.Carcam.carrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanbetro.tv.Carcam.R;

import java.util.ArrayList;
import java.util.List;

public class FindActivity extends Activity{
	private final String TAG = "FindActivity";
	private ViewPager vp;
	private ImageView cursor;
	private scroll_listener sl;
	private double startLeft;
	private double secondLeft;
	private double thirdLeft;
	private LinearLayout.LayoutParams lp;
	private vp_adapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		init();
	}

	private List<View> mViews = new ArrayList<View>();
	private int cursor_flag = 0;
	private Button mVideoListBnt;

	private void init() {
		vp = (ViewPager) findViewById(R.id.find_vp);
		adapter = new vp_adapter();
		sl = new scroll_listener();
		cursor = (ImageView)findViewById(R.id.cursor);

		View newest = View.inflate(FindActivity.this, R.layout.item_tofind_newest, null);
		View hotest = View.inflate(FindActivity.this, R.layout.item_tofind_hotest, null);
		View nearby = View.inflate(FindActivity.this, R.layout.item_tofind_nearby, null);

		mViews.add(newest);
		mViews.add(hotest);
		mViews.add(nearby);

		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(sl);

		// Both values are in pixels despite the name. For example, a 1080px screen at density 3
		// gives centre 540, startLeft 540-225=315, secondLeft 465, thirdLeft 615 and a cursor
		// width of 150.
		int windows_width = this.getWindowWidth();
		int windows_width_dp = windows_width/2;
		int cursor_width = this.dip2px(50);

		Log.d(TAG,"屏幕宽度::"+windows_width);
		startLeft = windows_width_dp - this.dip2px(75);
		secondLeft = startLeft  + this.dip2px(50);
		thirdLeft = secondLeft + this.dip2px(50);
		lp =new LinearLayout.LayoutParams(cursor_width,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)startLeft, 0, 0, 0);
		cursor.setLayoutParams(lp);
	}
	void startDefault(Context con,Class<?>cls){
		Intent intent = new Intent(con,cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		con.startActivity(intent);
	}



	class vp_adapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself serves as the key object, which is why isViewFromObject can
			// compare by identity.
			container.addView(mViews.get(position));
			return mViews.get(position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			container.removeView(mViews.get(position));
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

	}
	/**
	 * 获取的窗口的宽度
	 */
	private int getWindowWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	private int px2dip( float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int dip2px( float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel; 50dp at
		// density 2.625 gives 131.25 and then 131.
		return (int) (dpValue * scale + 0.5f);
	}
	private void setImageViewPositionMargin(int marginLeft){
		lp.setMargins(marginLeft, 0, 0, 0);
		cursor.setLayoutParams(lp);
	}
	/**
	 * 滑动监听器
	 *
	 */
	class scroll_listener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// 三个界面滑动的过程处理
			Log.d(TAG,""+arg0);
			// arg0 is the left page, arg1 the fraction scrolled toward the next one and arg2 the
			// same offset in pixels. When the pager rests on a page the offset is 0 and the cursor
			// keeps its last margin. Only pages 0 and 1 have a page to their right, so these are
			// the only cases. Halfway from page 0, the margin is startLeft plus 25dp.
			if(arg2 != 0){
				switch (arg0) {
				case 0:
					setImageViewPositionMargin((int)(startLeft+dip2px(50)*arg1));
					break;
				case 1:
					setImageViewPositionMargin((int)(secondLeft+dip2px(50)*arg1));
					break;
				}
			}
		}

		@Override
		public void onPageSelected(int selected) {
			// 滑动完选择的界面
			switch (selected) {
				case 0:
				break;
				case 1:
					break;
				case 2:
					break;
			}

		}
	}

}
