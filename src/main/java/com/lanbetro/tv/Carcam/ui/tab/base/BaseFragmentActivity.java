/*
 * Hosts the app's four bottom-tab fragments and a radial pop-up tool menu that opens over a
 * blurred snapshot of the screen. onCreate binds the views, wires the four tab bars to selTabIndex
 * and builds the fragment list handed to FragmentTabAdapter, whose indices 0 to 3 selTabIndex and
 * onKeyDown rely on. Tapping the center button captures the window, blurs it below the status bar,
 * shows maintoolLy and calls showLinearMenus. showLinearMenus flips areMenusShowing on each call,
 * and the menu buttons and close button share that flag. Back presses on tab 2 go first to the
 * TabAlbumBase registered through setSelectedFragment, and two presses within two seconds end the
 * process.
 */
package com.lanbetro.tv.Carcam.ui.tab.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.share.activity_new_youji;
import com.lanbetro.tv.Carcam.ui.share.activity_traval;
import com.lanbetro.tv.Carcam.ui.tab.FragmentTabAdapter;
import com.lanbetro.tv.Carcam.ui.tab.TabMedia;
import com.lanbetro.tv.Carcam.ui.tab.TabPersion;
import com.lanbetro.tv.Carcam.ui.tab.TabRecordDevice;
import com.lanbetro.tv.Carcam.ui.tab.tab3ex.TabAlbumBase;
import com.lanbetro.tv.Carcam.ui.video.process.SelectMergeVideoActivity;
import com.lanbetro.tv.Carcam.ui.view.bmenu.animation.SpringAnimation;
import com.lanbetro.tv.Carcam.ui.view.bmenu.animation.ZoomAnimation;
import com.lanbetro.tv.Carcam.ui.view.bmenu.utility.DeviceUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

/**
 * Implements TabAlbumBase.BackHandlerInterface so that an album fragment can register itself
 * through setSelectedFragment and be offered back presses while tab index 2 is current.
 */
public class BaseFragmentActivity extends FragmentActivity implements TabAlbumBase.BackHandlerInterface  {
	protected FragmentTabAdapter tabAdapter;
	/**
	 * The order of insertion fixes each fragment's tab index, which selTabIndex and onKeyDown
	 * address by number.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	protected RelativeLayout tipsRl;
	protected TextView tipsTv;
	protected PreferencesUtil preferencesUtil;
	// ---底部菜單控件---
	private ImageView img1, img2,  img3, img4, centerBtn ;
	private TextView text1, text2, text3, text4;
	private RelativeLayout tabRl1, tabRl2, tabRl3, tabRl4;
	// ---底部探索---放射狀
	private RelativeLayout maintoolLy;
	private ImageView bgRl;
	private LinearLayout closeBtn;
	private ViewGroup menusWrapper;
	private Animation  animRotateClockwise, animRotateAntiClockwise;
	/**
	 * True while the radial menu is expanded. showLinearMenus reads it to choose between show and
	 * hide and then inverts it, and SpringMenuLauncher resets it to false when it launches a
	 * screen.
	 */
	private boolean areMenusShowing = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_fragment);
		preferencesUtil = new PreferencesUtil(this);
		tipsRl = (RelativeLayout) findViewById(R.id.tips);
		tipsTv = (TextView) findViewById(R.id.tipTv);
		// -----底部菜單控件-----
		tabRl1 = (RelativeLayout) findViewById(R.id.tabRl1);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		centerBtn = (ImageView)findViewById(R.id.centerBtn);
		bgRl =(ImageView) findViewById(R.id.bgRl);
		closeBtn =(LinearLayout)findViewById(R.id.closeBtn);
		maintoolLy = (RelativeLayout)findViewById(R.id.maintoolLy);
		menusWrapper = (ViewGroup) findViewById(R.id.menus_wrapper);
		//----关闭按钮动画----
		animRotateClockwise = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise);//顺时针旋转
		animRotateAntiClockwise = AnimationUtils.loadAnimation(this, R.anim.rotate_anticlockwise);//逆时针旋转
		//----------点击关闭启用动画-------
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLinearMenus();				
			}
		});
		//---------点击菜单menus_wrapper中的按钮打开对应页面-------
		Log.d("zwh", "有多少个"+menusWrapper.getChildCount());
		// Every child of menusWrapper gets the same launcher, built with a null class argument;
		// only children with the travalBtn or mergaBtn id do anything when tapped.
		for (int i = 0; i < menusWrapper.getChildCount(); i++) {
			menusWrapper.getChildAt(i).setOnClickListener(new SpringMenuLauncher(null));
		}
		//-----点击圆形按钮显示菜单----
		centerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A snapshot of the whole window is taken on every tap, even when maintoolLy is
				// already shown and the tap ends up doing nothing else.
				View view = BaseFragmentActivity.this.getWindow().getDecorView()
						.getRootView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap temBitmap = view.getDrawingCache();
				// Cropping the top by the status bar height keeps only the app area; for example,
				// a 1080x1920 capture with a 72-pixel status bar becomes a 1080x1848 bitmap
				// starting at y=72.
				int height = getOtherHeight();
				Bitmap bmp2 = Bitmap.createBitmap(temBitmap, 0, height,
						temBitmap.getWidth(), temBitmap.getHeight() - height);
				// The crop is made before the drawing cache is disabled, because turning the cache
				// off releases the bitmap that temBitmap refers to.
				view.setDrawingCacheEnabled(false);
				// The blurred image becomes bgRl's backdrop, and the menu expands, only when the
				// overlay is hidden.
				if (!maintoolLy.isShown()) {
					maintoolLy.setVisibility(View.VISIBLE);
						if (null != bmp2) {
							bgRl.setImageBitmap(BitmapUtil
								.blurBitmap(bmp2, 25f,BaseFragmentActivity.this));
						}
					showLinearMenus();
				}
			}
		});
		// The first tab's highlight is set by hand here instead of through selTabIndex(0), because
		// tabAdapter is not created until the end of onCreate and selTabIndex dereferences it.
		text1.setTextColor(getResources().getColor(R.color.lightOrange));
		img1.setBackgroundResource(R.drawable.record_device2);
		//-----底部菜单列表----
		tabRl1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//点击录制
				selTabIndex(0);
			}
		});
		tabRl2 = (RelativeLayout) findViewById(R.id.tabRl2);
		tabRl2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//点击发现
			selTabIndex(1);
			}
		});
		tabRl3 = (RelativeLayout) findViewById(R.id.tabRl3);
		tabRl3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//事项
			selTabIndex(2);
			}
		});
		tabRl4 = (RelativeLayout) findViewById(R.id.tabRl4);
		tabRl4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//点击我的
				selTabIndex(3);
			}
		});
		
		TabMedia tab2= new TabMedia();
		TabRecordDevice tab = new TabRecordDevice();
		// A freshly constructed fragment is not yet added, so each check passes. The list ends up
		// as record device, new_youji, media, persion, matching indices 0 to 3, even though tab2
		// is built first.
		if (!tab.isAdded()) {
			fragments.add(tab);
		}
		activity_new_youji tab1 = new activity_new_youji();
		if (!tab1.isAdded()) {
			fragments.add(tab1);
		}
		if(!tab2.isAdded()){
			fragments.add(tab2);
		}
		TabPersion tab3= new TabPersion();
		if(!tab3.isAdded()){
			fragments.add(tab3);
		}
		// The adapter is created last, after the list is complete, with null as its last argument.
		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content,
				null);
	}

	// ---展开或者收缩的菜单---
	private void showLinearMenus() {
		int[] size = DeviceUtility.getScreenSize(this);
		// When collapsed, the menu springs open and the close button rotates clockwise; when
		// expanded, the menu springs shut and the button rotates back.
		if (!areMenusShowing) {
			SpringAnimation.startAnimations(menusWrapper, ZoomAnimation.Direction.SHOW, size);
			closeBtn.startAnimation(animRotateClockwise);
			
		} else {
			SpringAnimation.startAnimations(menusWrapper, ZoomAnimation.Direction.HIDE, size);
			closeBtn.startAnimation(animRotateAntiClockwise);

			// The listener is set each time the menu hides, replacing any earlier one. It removes
			// the overlay only after the rotation has finished, so the closing animation stays
			// visible.
			animRotateAntiClockwise.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if(maintoolLy.isShown()){
						maintoolLy.setVisibility(View.GONE);
					}
				}
			});
		}
		// The flag is inverted after the animations start, so the next call takes the opposite
		// branch.
		areMenusShowing = !areMenusShowing;
	}
	
	//--获取状态栏高度--
	private int getOtherHeight(){
		Rect rect = new Rect();
		// The top of the visible display frame is the height taken by the status bar, which the
		// screenshot crop removes.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		return statusBarHeight;
	}
	/** 菜单点击事件 **/
	private class SpringMenuLauncher implements View.OnClickListener {
		private final Class<?> cls;
		private SpringMenuLauncher(Class<?> cls) {
			this.cls = cls;
		}
		@Override
		public void onClick(View v) {
			// The flag is cleared without running the hide animation, so the next center-button
			// tap takes the show branch of showLinearMenus.
			areMenusShowing = false;
			switch (v.getId()) {
			case R.id.travalBtn://游记
				Intent i =new Intent(BaseFragmentActivity.this, activity_traval.class);
				startActivity(i);
				// The overlay is hidden right after the activity is started, so it is gone when
				// the user comes back.
				if(maintoolLy.isShown()){
					maintoolLy.setVisibility(View.GONE);
			    }
				break;
			case R.id.mergaBtn://合并视频
				startActivity(new Intent(BaseFragmentActivity.this,SelectMergeVideoActivity.class));
				if(maintoolLy.isShown()){
					maintoolLy.setVisibility(View.GONE);
			   }
				break;
			}
		}
	}

	//底部菜单选择((录制，发现，动态，我的))
	public void selTabIndex(int index) {
		
		// Each case makes its tab current and posts a VideoDownloadStop event. It then colors its
		// own label lightOrange with the active icon and restores the other three labels and icons
		// to their selector drawables. Indices outside 0 to 3 change nothing.
		switch (index) {//---->index:录制，发现，动态，我的

		case 0: 
			tabAdapter.setCurrentTab(0);
			EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
			text1.setTextColor(getResources().getColor(R.color.lightOrange));
			img1.setBackgroundResource(R.drawable.record_device2);
			text2.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
			text3.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
			text4.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
			img2.setBackgroundResource(R.drawable.selector_footerbg_tofind);
			img3.setBackgroundResource(R.drawable.selector_footerbg_workover);
			img4.setBackgroundResource(R.drawable.selector_footerbg_person);
			break;

		case 1:
			tabAdapter.setCurrentTab(1);
			EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
			text2.setTextColor(getResources().getColor(R.color.lightOrange));
			img2.setBackgroundResource(R.drawable.tofind2);
			text1.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
			img1.setBackgroundResource(R.drawable.selector_footerbg_recode_device);
			text3.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
			text4.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
			img3.setBackgroundResource(R.drawable.selector_footerbg_workover);
			img4.setBackgroundResource(R.drawable.selector_footerbg_person);
			break;

		case 2:
			// Tabs 2 and 3 switch only when VLCApplication.checkConnectAuth returns false;
			// otherwise the current tab and all highlights stay as they were.
			boolean ischeck2 = VLCApplication.checkConnectAuth(this);
			if (!ischeck2) {
				tabAdapter.setCurrentTab(2);
				EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
				text3.setTextColor(getResources().getColor(R.color.lightOrange));
				img3.setBackgroundResource(R.drawable.workover2);
				text2.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
				img2.setBackgroundResource(R.drawable.selector_footerbg_tofind);
				text1.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
				img1.setBackgroundResource(R.drawable.selector_footerbg_recode_device);
				text4.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
				img4.setBackgroundResource(R.drawable.selector_footerbg_person);
			}

			break;

		case 3:
			boolean ischeck3 = VLCApplication.checkConnectAuth(this);
			if (!ischeck3) {
				// Here the event is posted before the tab switch, the reverse of the order in the
				// other cases.
				EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
				tabAdapter.setCurrentTab(3);
				text4.setTextColor(getResources().getColor(R.color.lightOrange));
				img4.setBackgroundResource(R.drawable.person2);
				text1.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
				img1.setBackgroundResource(R.drawable.selector_footerbg_recode_device);
				text2.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
				img2.setBackgroundResource(R.drawable.selector_footerbg_tofind);
				text3.setTextColor(getResources().getColor(R.color.tab_bar_text_color_selector));
				img3.setBackgroundResource(R.drawable.selector_footerbg_workover);
			}

			break;
		}

	}

	/**
	 * Stays null until a TabAlbumBase registers; onKeyDown checks for null before delegating.
	 */
	private TabAlbumBase selectedFragment;

	@Override
	public void setSelectedFragment(TabAlbumBase requestLoseFocusedFragment) {
		this.selectedFragment = requestLoseFocusedFragment;
	}

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			
			// On tab index 2 the selected TabAlbumBase gets the back press first. Whether or not it
			// consumes it, execution continues into the double-press exit check below.
			if (tabAdapter.getCurrentTab() == 2) { // 第三个标签页先交给选中的子Fragment处理返回
			
				if (selectedFragment != null && selectedFragment.onBackPressed()) {// 子Fragment已处理返回
				}
				
			} 
			
			// Two back presses within 2000 ms exit. A press at 10000 ms shows the toast and stores
			// that time; a second press at 11500 ms (gap 1500) exits, while one at 12500 ms (gap
			// 2500) shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.notice_exit),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Before exiting, downloads are told to stop and the image loader's memory cache
				// is cleared. finish is followed by System.exit, which ends the whole process.
				EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
				ImageLoader.getInstance().clearMemoryCache();
				finish();
				System.exit(0);

			}
			// Every back press is consumed here, so the default back handling never runs; other
			// keys go to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
