/*
 * While page index 1 is showing, compares each move's x with the x recorded at the last
 * ACTION_DOWN on that page and bypasses ViewPager's interception when the finger is left of it.
 * Other pages and other actions take ViewPager's normal path.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 在索引为1的页面上，向左移动手指时不拦截触摸事件，交给子控件处理；
 * 同时吞掉父类触摸处理中抛出的异常。
 */
public class HzViewPager extends ViewPager {
	private final String TAG="HzViewPager";
	
	/**
	 * 该boolean变量用于标注右侧viewpage是否是ScrollView
	 */
	private boolean isScrollview=true;
	
	/**
	 * X of the most recent ACTION_DOWN seen on page 1; it is -1 until then, so an earlier move is
	 * compared against -1.
	 */
	private float mFirstX=-1;
	
	public void setIsScrollview(boolean isScrollview) {
		this.isScrollview = isScrollview;
	}
	public boolean isScrollview(){
		return isScrollview;
	}
	public HzViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public HzViewPager(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(getCurrentItem()==1){
			float mCurSecondX= ev.getX();
			
			switch (ev.getAction()) {
			//1、 当接到第一个ACTION_DOWN
			case MotionEvent.ACTION_DOWN:
				mFirstX=mCurSecondX;
			break;
			//2、当接收到的事件性质是ACTION_MOVE
			case MotionEvent.ACTION_MOVE:
				// Any move left of the down point, even by 1 px, returns false before ViewPager
				// sees it; for example, a down at 300 and a move to 290 give -10.
				if (mCurSecondX - mFirstX < 0) {
					Log.e(TAG,"向右滑动，viewpager不处理");
					return false;
				}
				break;
			default:
				break;
			}
		}
		  boolean superResult=false;
		  // 父类处理可能抛出异常，此处忽略
		try{
			// A failure yields false, which lets the event continue to the child views.
			superResult=super.onInterceptTouchEvent(ev);
		}catch(Exception e){
		}
		return superResult;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean superTouchEvent=false;
		try{
			// Only IllegalArgumentException is caught here, and the event is then reported as
			// unhandled; any other exception still propagates.
			superTouchEvent=super.onTouchEvent(ev);
		}catch(IllegalArgumentException e){
		}
		return superTouchEvent;
	}
}
