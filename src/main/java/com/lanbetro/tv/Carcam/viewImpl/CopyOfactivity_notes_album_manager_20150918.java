/*
 * An Android screen with two swipeable pages of thumbnail grids. The first page lists files in two
 * fixed folders on external storage, images then videos, and the second lists every image path the
 * MediaStore reports. Tapping a cell opens an image in activity_filter_lens or a video in
 * activity_play_local_file, and a multi-select mode lets cells be highlighted and their files
 * deleted. Pulling down on the first page starts a network download through the presenters,
 * guarded by a SharedPreferences flag, and EventBus events then report progress. Work done off the
 * main thread or after a delay goes through the handler, which updates lists and views on the main
 * thread.
 */
package com.lanbetro.tv.Carcam.viewImpl;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.common.CarRecordContant;
import com.lanbetro.tv.Carcam.CallBack.IDownloadImageAndVedio;
import com.lanbetro.tv.Carcam.CallBack.INetCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.annotation.ViewInject;
import com.lanbetro.tv.Carcam.customClass.message_note_album;
import com.lanbetro.tv.Carcam.factory.IBaseFactory;
import com.lanbetro.tv.Carcam.factoryImpl.baseFactory;
import com.lanbetro.tv.Carcam.presenter.IBasePresenter;
import com.lanbetro.tv.Carcam.presenter.IMediaSyncPresenter;
import com.lanbetro.tv.Carcam.presenter.INetPresenter;
import com.lanbetro.tv.Carcam.presenter.model.bean_machine_bitmap;
import com.lanbetro.tv.Carcam.presenter.model.system_nails_bean;
import com.lanbetro.tv.Carcam.view.BaseActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Implements the click, network-result, pull-to-refresh and download callbacks itself, so the
 * presenters built in init report straight back to this activity.
 */
public class CopyOfactivity_notes_album_manager_20150918 extends BaseActivity implements View.OnClickListener,INetCallBack,SwipeRefreshLayout.OnRefreshListener,IDownloadImageAndVedio{
	
	
	private String TAG = "activity_album_manage";
	
	@ViewInject(R.id.text1)
	private TextView text1;
	@ViewInject(R.id.text2)
	private TextView text2;
	@ViewInject(R.id.cursor)
	private ImageView cursor;
	@ViewInject(R.id.album_vp)
	private ViewPager vp;
	/**
	 * Counts shown on the shared bottom button, one per page, kept alongside the selection sets:
	 * each multi-mode tap moves them by one, and deleting or leaving multi mode resets them to 0.
	 */
	private int phone_album_choosen_count = 0;
	private int album_choosen_count = 0;
	
	
	
	private IBasePresenter bPresenter;
	private IBaseFactory bFactory;
	private INetPresenter nPresenter;
	@ViewInject(R.id.btn_already_choose)
	private Button btn_already_choose;
	private SharedPreferences sp;
	
	
	
	
		
	
	/**
	 * Replaced in init by dip2px(100), so after init it holds pixels, for example 300 at density
	 * 3.
	 */
	private int cursor_width = 100;
	/**
	 * Holds the display width in pixels, as returned by getWindowWidth.
	 */
	private int windows_width_dp;
	/**
	 * Left margin that centres the tab cursor under the first tab: a quarter of the width minus
	 * half the cursor. At width 1080 and cursor 300 this is 270 - 150 = 120.
	 */
	private double startLeft;
	/**
	 * The same for the second tab at three quarters of the width: 810 - 150 = 660 in the example
	 * above.
	 */
	private double completeRight;
	/**
	 * One params object, shared by init and setImageViewPositionMargin, so each move only changes
	 * its left margin.
	 */
	private LinearLayout.LayoutParams lp;
	
	private GridView album_manage;
	private album_adapter alAdapter;
	private AlertDialog dialog;
	private SwipeRefreshLayout machine_swip;
	@ViewInject(R.id.download_tipping)
	private LinearLayout LL_downloading_tipping;

	private GridView phone_album;
	private SwipeRefreshLayout phone_swip;
	
	/**
	 * The two page views, first page at index 0 and phone page at index 1, which viewPagerAdapter
	 * hands out by position.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();
	private IMediaSyncPresenter mPresenter;
	
	
	/**
	 * Backing list of the phone page; positions in phone_selectedItem_set index into it.
	 */
	private ArrayList<system_nails_bean> nailsList = new ArrayList<system_nails_bean>();
	/**
	 * Backing list of the first page, filled with images before videos; positions in
	 * album_selectedItem_set index into it.
	 */
	private ArrayList<bean_machine_bitmap> machineBmList = new ArrayList<bean_machine_bitmap>();
	private FinalBitmap finalBitmap_album;
	private FinalBitmap finalBitmap_phone;
	/**
	 * One drawable, shared by every unselected cell.
	 */
	private Drawable transBG = new ColorDrawable(Color.TRANSPARENT);
	
	/**
	 * Background transitions of the two grids: started on entering multi mode and reversed on
	 * leaving it.
	 */
	private TransitionDrawable PhoneTransitionBackground;
	private TransitionDrawable AlbumTransitionBackground;
	/**
	 * These sets hold adapter positions, not paths, so multi_delete clears each one whenever its
	 * list is rebuilt.
	 */
	private HashSet<Integer> phone_selectedItem_set = new HashSet<Integer>();
	private HashSet<Integer> album_selectedItem_set = new HashSet<Integer>();
	@ViewInject(R.id.share_delete)
	private LinearLayout share_delete;
	
	
	private final int normal_mode = 1;
	private final int multi_mode = 2;
	/**
	 * Tap behaviour for both grids: normal_mode opens the item, multi_mode toggles its selection.
	 */
	private int SELECT_MODE = normal_mode;
	private final int refreshPhoneAlbum = 0X5A;
	/**
	 * SharedPreferences key, true while a download started by onRefresh is running, so another
	 * pull is ignored until it is cleared.
	 */
	private final String fobidenDownloadMachineImages = "fobidenDownloadMachineImages";
	private final int BottomButton_delete_Refresh = 0X320;
	private final int SIMPLE_REFRESH_MACHINE = 0X2BC;
	private final int JUST_ALBUM_NOTIFY = 123348;
	
	/**
	 * Created along with the activity, so messages run on the main thread; the worker threads and
	 * the delayed phone refresh use it to touch lists and views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent 2000 ms after a phone-page delete. nailsList was cleared there, so this
			// re-query refills it, then the dialog closes and multi mode ends with its backgrounds
			// reversed.
			case refreshPhoneAlbum:
				initExtractImageFromSystem();
				phAdapter.notifyDataSetChanged();
				dialog.dismiss();
				SELECT_MODE = normal_mode;
				btn_already_choose.setText("已经选择"+phone_album_choosen_count+"张");
				PhoneTransitionBackground.reverseTransition(1000);
				AlbumTransitionBackground.reverseTransition(1000);
				break;
			// Sent after a first-page delete: updates the label with the reset count and rescans
			// both folders.
			case BottomButton_delete_Refresh:
				btn_already_choose.setText("已经选择"+album_choosen_count+"张");
				justRefreshMachineAlbumList_OnlyForBottomButton();
				break;
			case SIMPLE_REFRESH_MACHINE:
				simpleRefreshMachineAlbumList();
				break;
			case JUST_ALBUM_NOTIFY:
				// The worker's list replaces the shown one here, on the main thread.
				machineBmList.clear();
				machineBmList.addAll((ArrayList<bean_machine_bitmap>) msg.obj);
				alAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
		
	@Override
	protected void doBeforeSetContent() {
		
	}

	@Override
	protected int setLayout_id() {
		return R.layout.activity_notes_album_manage;
	}

	
	/**
	 * EventBus delivers this on the main thread. Both progress tags show index and sum (index 3 of
	 * 10 shows 3 / 10) and rescan the folders so new files appear. "fobiden" stores the event's
	 * flag, and "complete" clears the flag and hides the progress bar.
	 */
	public void onEventMainThread(message_note_album event){
		if(event.getTag().equals("refresh_Downloading")){
			Log.e(TAG, "eventBus");
			machine_swip.setRefreshing(true);
			LL_downloading_tipping.setVisibility(View.VISIBLE);
			tv_downloading_tip.setText("正在下载图片  ："+event.getIndex()+" / "+event.getSum());
			justRefreshMachineAlbumList_OnlyForBottomButton();
		}else if(event.getTag().equals("fobiden")){
			Log.e(TAG, "fobiden");
			bPresenter.setBoolean(sp, fobidenDownloadMachineImages, event.isFobiden());
		}else if(event.getTag().equals("complete")){
			Log.e(TAG, "下载图片结束");
			bPresenter.setBoolean(sp, fobidenDownloadMachineImages, false);
			LL_downloading_tipping.setVisibility(View.GONE);
			machine_swip.setRefreshing(false);
		}else if(event.getTag().equalsIgnoreCase("downloading_mp4")){
			machine_swip.setRefreshing(true);
			LL_downloading_tipping.setVisibility(View.VISIBLE);
			tv_downloading_tip.setText("正在下载视频  ："+event.getIndex()+" / "+event.getSum());
			justRefreshMachineAlbumList_OnlyForBottomButton();
		}
	}
	
	
	@ViewInject(R.id.tv_downloading_tip)
	private TextView tv_downloading_tip;
	
	/**
	 * Adapters are created before either list loads, because
	 * justRefreshMachineAlbumList_OnlyForBottomButton notifies alAdapter at its end.
	 */
	@Override
	protected void init() {
		Log.e(TAG, "init");
		// Two loaders with separate disk caches under the app's files directory, three load
		// threads each, one per grid.
		finalBitmap_album = FinalBitmap.create(this);
		finalBitmap_album.configBitmapLoadThreadSize(3);
		finalBitmap_album.configDiskCachePath(getFilesDir().toString()+"/image_cache");
		finalBitmap_phone = FinalBitmap.create(this);
		finalBitmap_phone.configBitmapLoadThreadSize(3);
		finalBitmap_phone.configDiskCachePath(getFilesDir().toString()+"/image_phone_cache");
		
		
		
		alAdapter = new album_adapter();
		phAdapter = new phone_adapter();
		// Builds the list off the main thread, including each video's related thumbnail path, and
		// hands it to the handler, which replaces machineBmList. The synchronous refresh two lines
		// below fills machineBmList first, without related paths.
		new thread_findRelated_image().start();
		initExtractImageFromSystem();
		justRefreshMachineAlbumList_OnlyForBottomButton();
		EventBus.getDefault().register(this);
		
				bFactory = new baseFactory();
				bPresenter = bFactory.getBasePresenter();
				nPresenter = bFactory.getNetPresenter(this);
				mPresenter = bFactory.getMediaSyncPresenter(this);
				sp = bPresenter.getSPinstance(this);
				// A sync flag left set by a process that was killed mid-sync is cleared, as no
				// sync of this screen is running yet.
				bPresenter.setBoolean(sp, fobidenDownloadMachineImages, false);
		
		phoneAlbumOnclickListener = new phone_album_imageView_onclick_listener();
		albumOnclickListener = new album_imageView_onclick_listener();
		
		
		// The cursor maths below depends on these two values and must run before the margin is
		// first set.
		windows_width_dp = this.getWindowWidth();
		cursor_width =  dip2px(100);
		Log.d(TAG, "屏幕宽度::"+windows_width_dp);
		
		
		
		startLeft = (double) windows_width_dp*(0.25) - (cursor_width/2);
		Log.d(TAG, "cursor左侧起点::"+startLeft);
		completeRight = (double) windows_width_dp*(0.75) - (cursor_width/2);
		Log.d(TAG, "cursor右侧起点::"+completeRight);
		
		
		lp = new LinearLayout.LayoutParams(dip2px(100), LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)startLeft, 0, 0, 0);
		cursor.setLayoutParams(lp);
		
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		// The page views are inflated here rather than taken from the activity layout. Both swipe
		// layouts call this activity's onRefresh, which decides by the current page.
		View view_machine = View.inflate(this, R.layout.item_album_manager, null);
		album_manage = (GridView) view_machine.findViewById(R.id.machine_gridview);
		machine_swip = (SwipeRefreshLayout) view_machine.findViewById(R.id.machine_swip);
		machine_swip.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light, 
				android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
		machine_swip.setOnRefreshListener(this);
		
		
		View view_phone = View.inflate(this, R.layout.item_phone_album, null);
		phone_album = (GridView) view_phone.findViewById(R.id.phone_gridview);
		phone_swip = (SwipeRefreshLayout) view_phone.findViewById(R.id.phone_swip);
		phone_swip.setOnRefreshListener(this);
		phone_swip.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light, 
				android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
		
		
		// The casts expect the grids' layout backgrounds to be TransitionDrawables and throw
		// ClassCastException otherwise.
		AlbumTransitionBackground= (TransitionDrawable)album_manage.getBackground();
		PhoneTransitionBackground= (TransitionDrawable)phone_album.getBackground();
		
		
		
		
		album_manage.setAdapter(alAdapter);
		// A transparent selector leaves the bg drawable of each cell as the only highlight.
		album_manage.setSelector(new ColorDrawable(Color.TRANSPARENT));
		album_manage.setOnItemClickListener(albumOnclickListener);
		
		phone_album.setAdapter(phAdapter);
		phone_album.setSelector(new ColorDrawable(Color.TRANSPARENT));
		phone_album.setOnItemClickListener(phoneAlbumOnclickListener);
		
		mViews.add(view_machine);
		mViews.add(view_phone);
		
		vp.setAdapter(new viewPagerAdapter());
		vp.setOnPageChangeListener(new vpChangeListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in init.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	
	@Override
	public void onBackPressed() {
		// Selections are dropped before the screen closes.
		if(phone_selectedItem_set !=null){
			phone_selectedItem_set.clear();
		}
		if(album_selectedItem_set!=null){
			album_selectedItem_set.clear();
		}
		super.onBackPressed();
	}

	/**
	 * Reads the data column of every external image row and appends each non-null path. It never
	 * clears nailsList, so callers that reload must clear it first. The local cursor hides the
	 * ImageView field of the same name inside this method.
	 */
	private void initExtractImageFromSystem() {
		Uri originalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(originalUri, null, null, null, null);
		if (cursor != null)
		{
			Log.e(TAG,"数据库中的数量 : " +cursor.getCount());
			cursor.getCount();
			cursor.moveToFirst();
			String path;
			while (!cursor.isAfterLast())
			{
				path = cursor.getString(cursor.getColumnIndex("_DATA"));
				system_nails_bean bean = new system_nails_bean();
				bean.setAbsolutePath(path);
				if(path!=null) {
					nailsList.add(bean);
				}
				
				cursor.moveToNext();
			}
		}
	}


	/**
	 * The Display width is in pixels, which the cursor margins are built from.
	 */
	private int getWindowWidth() {
		Display display = this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}


	/**
	 * Moves the tab cursor by changing only its left margin in the shared lp.
	 */
	private void setImageViewPositionMargin(int marginLeft) {
		lp.setMargins(marginLeft, 0, 0, 0);
		cursor.setLayoutParams(lp);
	}
	

	/**
	 * Rounds to the nearest dp: 150 px at density 1.5 gives 100 + 0.5 → 100.
	 */
	private int px2dip(float pxValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Rounds to the nearest pixel: 100 dp at density 1.5 gives 150 + 0.5 → 150, and at density 2
	 * gives 200.
	 */
	private int dip2px(float dpValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	

	
	class vpChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

			switch (state) {
			case 0:
				break;

			case 1:
				break;

			case 2:
				break;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Log.d(TAG, "arg2:" + position);

			// Position is the page on the left of the scroll and positionOffset runs from 0 to 1.
			// From page 0 with startLeft 120 and completeRight 660, an offset of 0.5 places the
			// cursor at 120 + 540 * 0.5 = 390.
			switch (position) {
			case 0:
				setImageViewPositionMargin((int) (startLeft + (completeRight-startLeft)*positionOffset));
				break;

			case 1:
				// When scrolling from page 1, offset 0 keeps the cursor at completeRight.
				setImageViewPositionMargin((int) (completeRight - (completeRight-startLeft)*positionOffset));
				break;

			}

		}

	

		@Override
		public void onPageSelected(int position) {
			
			Log.d(TAG,"onPageSelected : " +position);
			
			// The bottom button shows the count of whichever page is now selected.
			switch (position) {
			case 0:
				Log.e(TAG,"滑动到相册界面");
				btn_already_choose.setText("已经选择"+album_choosen_count+"张");
				break;
			case 1:
				Log.e(TAG,"滑动到手机图片界面");
				btn_already_choose.setText("已经选择"+phone_album_choosen_count+"张");
				break;

			}
		}

	}
	
	/**
	 * Serves the same two views from mViews. The page is the view itself, so isViewFromObject
	 * compares identities.
	 */
	class viewPagerAdapter extends PagerAdapter{

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}
		
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	/**
	 * Its View parameter fits it for use as a click handler. Files are deleted while the selected
	 * positions still index the old list, and only then are the list and set cleared.
	 */
	public void multi_delete(View view){
		switch (vp.getCurrentItem()) {
		case 0:
			if(album_selectedItem_set.size() == 0) return;
			Iterator<Integer> aIte = album_selectedItem_set.iterator();
			while(aIte.hasNext()){
				int i = aIte.next();
				bean_machine_bitmap bean = machineBmList.get(i);
				zRemovePhotoAbsolute(bean.getFilePath());
			}
			album_selectedItem_set.clear();
			machineBmList.clear();
			album_choosen_count = 0;
			// The rescan runs through the handler, which also rewrites the label with the reset
			// count.
			handler.sendEmptyMessage(BottomButton_delete_Refresh);
			break;
		case 1:
			if(phone_selectedItem_set.size() == 0) return;
			Iterator<Integer> it = phone_selectedItem_set.iterator();
			while(it.hasNext()){
				int i = it.next();
				system_nails_bean bean = nailsList.get(i);
				Log.e(TAG, "要删除路径是  ："+bean.getAbsolutePath());
				zRemovePhotoAbsolute(bean.getAbsolutePath());
			}
			phone_selectedItem_set.clear();
			nailsList.clear();
			// The dialog stays up until the refreshPhoneAlbum message, posted 2000 ms later,
			// re-queries MediaStore.
			dialog = bPresenter.getDialog(this, getView(refreshPhoneAlbum, null));
			dialog.show();
			Log.e(TAG, "刷新完毕");
			phone_album_choosen_count = 0;
			handler.sendEmptyMessageDelayed(refreshPhoneAlbum, 2000);
			break;
		}
	}
	
	/**
	 * Deletes the file if it exists and passes its last path segment to the media-sync presenter:
	 * "/mnt/sdcard/mehome/img/x.JPG" gives "x.JPG". Below API 14 it broadcasts a media-mounted
	 * intent for all external storage; from 14 it asks the scanner about this one file.
	 */
	private void zRemovePhotoAbsolute (String absolutePath) {
		Log.e(TAG, "准备删除文件");
		File fdelete = new File(absolutePath);
		if (fdelete.exists()) {
		if (fdelete.delete()) {
		Log.d(TAG, "file Deleted :" + absolutePath);
		} else {
		Log.d(TAG, "Fail Deleted :" + absolutePath);
		}
		}else{
			Log.e(TAG, "文件不存在");
		}
		String[] temp = absolutePath.split("/");
		Log.e(TAG,temp[temp.length-1]);
		mPresenter.deleteRecordedMachineImages(temp[temp.length-1]);
		if (Build.VERSION.SDK_INT<14) {
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		} else {
			Log.e(TAG, ">14");
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri .fromFile(fdelete)));
		}
	}

	/**
	 * The tab labels switch pages. The edit button acts only on the phone page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text1:
			vp.setCurrentItem(0);
			break;
		case R.id.text2:
			vp.setCurrentItem(1);
			break;
		case R.id.btn_EditOrMakeVedio:
			switch (vp.getCurrentItem()) {
			case 0:
				break;
			case 1:
				// Together these checks let only a selection of exactly one image through to the
				// filter screen.
				if(phone_selectedItem_set.size() > 1) return;
				if(phone_selectedItem_set.size() != 1) return;
				
				int index = phone_selectedItem_set.iterator().next();
				String path = nailsList.get(index).getAbsolutePath();
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				bPresenter.explicitJumpWithBundle(this, activity_filter_lens.class,bundle);
				break;
			}
			break;
			
		}
		
	}

	
	/**
	 * Builds the dialog body with the progress area visible and the other container hidden, and
	 * sets the deleting text.
	 */
	private View getView(int mode,String errorMsg) {
		View view = View.inflate(this, R.layout.dialog_sendmessage, null);
		
		TextView tv_logining = (TextView) view.findViewById(R.id.tv_logining);
		LinearLayout dialog_container = (LinearLayout) view.findViewById(R.id.ll_login_dialog_all_container);
		RelativeLayout rl_logining_container = (RelativeLayout) view.findViewById(R.id.rl_logining_container);
		rl_logining_container.setVisibility(View.VISIBLE);
		dialog_container.setVisibility(View.INVISIBLE);
		tv_logining.setText("正在删除并刷新相册");
		return view;
	}

	/**
	 * Switching into multi mode only starts the transitions. Switching out also clears both
	 * selections, counts and label, then notifies both adapters so highlights are redrawn off.
	 */
	public void multi_select_mode_change(View view){
		switch (SELECT_MODE) {
		case normal_mode:
			SELECT_MODE = multi_mode;
			PhoneTransitionBackground.startTransition(1000);
			AlbumTransitionBackground.startTransition(1000);
			break;
		case multi_mode:
			SELECT_MODE = normal_mode;
			PhoneTransitionBackground.reverseTransition(1000);
			AlbumTransitionBackground.reverseTransition(1000);
			phone_selectedItem_set.clear();
			album_selectedItem_set.clear();
			phAdapter.notifyDataSetChanged();
			alAdapter.notifyDataSetChanged();
			btn_already_choose.setText("已经选择了0张");
			phone_album_choosen_count = 0;
			album_choosen_count = 0;
			break;
		}
	}

	
	
	/**
	 * In normal mode a tap opens the image in activity_filter_lens under "path". In multi mode it
	 * toggles the position and highlights the tapped cell through its view holder, so the grid
	 * needs no redraw.
	 */
	class phone_album_imageView_onclick_listener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG,"onitemClick_catch_phone");
			switch (SELECT_MODE) {
			case normal_mode:
				String path = nailsList.get(position).getAbsolutePath();
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				bPresenter.explicitJumpWithBundle(CopyOfactivity_notes_album_manager_20150918.this, activity_filter_lens.class,bundle);
				break;
			case multi_mode:
				zViewHolder higlightvh = (zViewHolder)view.getTag();
				if(phone_selectedItem_set.contains(position)){
					higlightvh.bg.setBackgroundDrawable(transBG);
					phone_selectedItem_set.remove(position);
					phone_album_choosen_count --;
					btn_already_choose.setText("已经选择"+phone_album_choosen_count+"张");
				}else{
					higlightvh.bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.nails_selected_bg));
					phone_selectedItem_set.add(position);
					phone_album_choosen_count ++;
					btn_already_choose.setText("已经选择"+phone_album_choosen_count+"张");
				}
				break;
			}
		}
		
	}
	/**
	 * In normal mode a video opens in activity_play_local_file under "filePath" and an image opens
	 * in activity_filter_lens under "path". Multi mode toggles the selection as the phone listener
	 * does.
	 */
	class album_imageView_onclick_listener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (SELECT_MODE) {
			case normal_mode:
				if(machineBmList.get(position).isIfMp4()){
					Bundle bundle = new Bundle();
					bundle.putString("filePath", machineBmList.get(position).getFilePath());
					bPresenter.explicitJumpWithBundle(CopyOfactivity_notes_album_manager_20150918.this, activity_play_local_file.class,bundle);
				}else{
					String path = machineBmList.get(position).getFilePath();
					Bundle bundle = new Bundle();
					bundle.putString("path", path);
					bPresenter.explicitJumpWithBundle(CopyOfactivity_notes_album_manager_20150918.this, activity_filter_lens.class,bundle);
				}
				break;
			case multi_mode:
				zViewHolder hlzvh = (zViewHolder)view.getTag();
				if(album_selectedItem_set.contains(position)){
					hlzvh.bg.setBackgroundDrawable(transBG);
					album_selectedItem_set.remove(position);
					--album_choosen_count ;
					btn_already_choose.setText("已经选择"+album_choosen_count+"张");
				}else{

					hlzvh.bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.nails_selected_bg));
					album_selectedItem_set.add(position);
					++album_choosen_count;
					btn_already_choose.setText("已经选择"+album_choosen_count+"张");
				}
				break;
			}
		}
		
	}
	
	/**
	 * Holder stored as each cell's tag by both adapters. Only album_adapter sets play_icon.
	 */
	static class zViewHolder{
		public ImageView iv;
		public RelativeLayout bg;
		public ImageView play_icon;
	}
	
	private phone_album_imageView_onclick_listener phoneAlbumOnclickListener;
	private album_imageView_onclick_listener albumOnclickListener;
	
	private phone_adapter phAdapter;
	
	/**
	 * Resizes the disk cache to 300 KB per image, 1024 * 300 * n bytes, or ten images' worth when
	 * the list is empty. For 25 images that is 7,680,000 bytes.
	 */
	class phone_adapter extends BaseAdapter{
		@Override
		public int getCount() {
			finalBitmap_phone.configDiskCacheSize(
					1024*300*(nailsList.size() == 0?10:nailsList.size()));
			return nailsList.size()==0?0:nailsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			zViewHolder zvh;
			if(view == null){
				zvh = new zViewHolder();
				view = View.inflate(CopyOfactivity_notes_album_manager_20150918.this,
						R.layout.item_gridview_phone_album, null);
				ImageView iv = (ImageView) view.findViewById(R.id.phone_nails);
				RelativeLayout bg = (RelativeLayout) view.findViewById(R.id.phone_nails_bg);
				zvh.iv = iv;
				zvh.bg = bg;
				view.setTag(zvh);
			}else{
				zvh = (zViewHolder)view.getTag();
			}
			// Phone thumbnails are decoded at 80x80. The highlight follows the selection set.
			finalBitmap_phone.display(zvh.iv,nailsList.get(position).getAbsolutePath(),80,80);
			if(phone_selectedItem_set.contains(position)){
				zvh.bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.nails_selected_bg));
			}else{
				zvh.bg.setBackgroundDrawable(transBG);
			}
			return view;
		}
		
	}

	
	/**
	 * Reads the response body as text, parses it into a map with the network presenter, drops
	 * entries the media-sync presenter reports as not needed, and hands the rest to the sync.
	 */
	@Override
	public void onSuccess(HttpResponse response, int mode) {
		HttpEntity entity = response.getEntity();
		try {
			String raw = EntityUtils.toString(entity);
			Log.d(TAG, "网络交互成功 ： "+raw);
			HashMap<String, Object> map = nPresenter.processJsonImageListFromMachine(raw);
			downloadJpgFromMachine(filterOldPictureUrl(map));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private HashMap<String,Object> filterOldPictureUrl(HashMap<String, Object> map) {
		return mPresenter.filterDoNotNeedPicture(map);
	}


	/**
	 * Starts the media-sync presenter's download of the filtered entries.
	 */
	private void downloadJpgFromMachine(HashMap<String, Object> map) {
		mPresenter.sync_machine_images(map);
	}

	/**
	 * Failure releases the sync flag and stops the machine spinner whichever page is visible; on
	 * the phone page the phone spinner stops too.
	 */
	@Override
	public void onFail(HttpResponse response, int mode) {
		Log.e(TAG, "网络交互失败");
		switch (vp.getCurrentItem()) {
		case 0:
			bPresenter.setBoolean(sp, fobidenDownloadMachineImages, false);
			machine_swip.setRefreshing(false);
			break;
		case 1:
			bPresenter.setBoolean(sp, fobidenDownloadMachineImages, false);
			machine_swip.setRefreshing(false);
			phone_swip.setRefreshing(false);
			break;
		}
		
	}

	/**
	 * On the first page a pull does nothing but stop the spinner when CarRecordContant.bConnected
	 * is false, and is ignored while the flag is set. Otherwise the flag is set before the request
	 * starts, so a second pull during the request meets the flag. On the phone page the spinner
	 * simply stops.
	 */
	@Override
	public void onRefresh() {
		switch (vp.getCurrentItem()) {
		case 0:
			if(!CarRecordContant.bConnected){
				machine_swip.setRefreshing(false);
			}else if(bPresenter.getBoolean(sp, fobidenDownloadMachineImages)){
				Log.e(TAG, "禁止滑动");
			}else{
				Log.e(TAG, "开始去记录仪下载数据");
				bPresenter.setBoolean(sp, fobidenDownloadMachineImages, true);
				nPresenter.downloadImageVedioList(this);
			}
			break;
		case 1:
			phone_swip.setRefreshing(false);
			break;
		}
	}

	
	/**
	 * Rebuilds the list from the image folder, then the video folder, each in its own try.
	 * listFiles gives null for a missing folder, so the loop throws and is logged, but the other
	 * folder still loads. The finally block notifies the adapter either way. Videos found here get
	 * no related thumbnail path.
	 */
	private void justRefreshMachineAlbumList_OnlyForBottomButton(){
		machineBmList.clear();
		try {
			String filePath = "/mnt/sdcard/mehome/img/";
			File file = new File(filePath);
			File[] thumbs = file.listFiles();
			for(File f:thumbs){
				bean_machine_bitmap bean = new bean_machine_bitmap();
				bean.setFilePath(f.getAbsolutePath());
				bean.setIfMp4(false);
				machineBmList.add(bean);
			}
		}catch(Exception e){
			Log.e(TAG, "检索图片异常 : "+e.toString());
		}
		try {
			String mp4FilePath = "/mnt/sdcard/mehome/AlarmVedio";
			File mp4File = new File(mp4FilePath);
			File[] mp4s = mp4File.listFiles();
			for(File f:mp4s){
				bean_machine_bitmap mp4Bean = new bean_machine_bitmap();
				mp4Bean.setIfMp4(true);
				mp4Bean.setFilePath(f.getAbsolutePath());
				machineBmList.add(mp4Bean);
			}
		}catch(Exception e){
			Log.e(TAG, "检索图片异常 : "+e.toString());
		}finally{
			alAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Runs reFreshAlbumFromSonThread off the main thread, since it checks many file paths for each
	 * video.
	 */
	class thread_findRelated_image extends Thread{
		@Override
		public void run() {
			reFreshAlbumFromSonThread();
			super.run();
		}
	}
	
	/**
	 * Runs on a worker thread, so it fills its own list and posts it to the handler instead of
	 * touching machineBmList or the adapter. A single try block means a missing image folder also
	 * skips the videos.
	 */
	private void reFreshAlbumFromSonThread() {
			ArrayList<bean_machine_bitmap> found = new ArrayList<bean_machine_bitmap>();
			try {
				String filePath = "/mnt/sdcard/mehome/img/";
				File file = new File(filePath);
				File[] thumbs = file.listFiles();
				for(File f:thumbs){
					bean_machine_bitmap bean = new bean_machine_bitmap();
					bean.setFilePath(f.getAbsolutePath());
					bean.setIfMp4(false);
					found.add(bean);
				}
				String mp4FilePath = "/mnt/sdcard/mehome/AlarmVedio";
				File mp4File = new File(mp4FilePath);
				File[] mp4s = mp4File.listFiles();
				for(File f:mp4s){
					bean_machine_bitmap mp4Bean = new bean_machine_bitmap();
					mp4Bean.setIfMp4(true);
					mp4Bean.setFilePath(f.getAbsolutePath());
					mp4Bean.setRelatedPath( getRelatedImagePathByMp4(f.getName()));
					found.add(mp4Bean);
				}
			}catch(Exception e){
				Log.e(TAG, "刷新记录仪adapter的异常 : "+e.toString());
			}finally{
				handler.obtainMessage(JUST_ALBUM_NOTIFY, found).sendToTarget();
			}
	}

	/**
	 * Parses the name's text before the first underscore as yyyyMMddHHmmss. For each second t+1 up
	 * to t+16 after that time, it returns the image named "A" plus that timestamp plus ".JPG" if
	 * it exists, else the "G" one. An earlier second wins over the letter, and no match or an
	 * unparseable prefix returns null.
	 */
	private String  getRelatedImagePathByMp4(String mpName) {
		String[] mp4_result = mpName.split("_");
		String filePath = "/mnt/sdcard/mehome/img/";
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				Date setdate = new SimpleDateFormat("yyyyMMddHHmmss").parse(mp4_result[0]);
				long mp4_miliseconds = setdate.getTime();
				for(int i = 1;i<17;i++){
					long target_miliseconds = mp4_miliseconds+1000*i;
					String GFileName = format.format(target_miliseconds);
					
					String imageFileNameWithG = "G"+GFileName+".JPG";
					String imageFileNameWithA = "A"+GFileName+".JPG";
					String finalPathG =filePath+imageFileNameWithG;
					String finalPathA =filePath+imageFileNameWithA;
					File GFile = new File(finalPathG);
					File AFile = new File(finalPathA);
					if(AFile.exists()){
						return AFile.getAbsolutePath();
					}else{
						if(GFile.exists()){
							return GFile.getAbsolutePath();
						}else continue;
					}
				}
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		return null;
	}
	
	/**
	 * Rebuilds the list from the image folder only, without setting ifMp4 or notifying the
	 * adapter; the SIMPLE_REFRESH_MACHINE message runs it.
	 */
	private void simpleRefreshMachineAlbumList(){
		try{
		machineBmList.clear();
		String filePath = "/mnt/sdcard/mehome/img/";
		File file = new File(filePath);
		File[] thumbs = file.listFiles();
		for(File f:thumbs){
			bean_machine_bitmap bean = new bean_machine_bitmap();
			bean.setFilePath(f.getAbsolutePath());
			machineBmList.add(bean);
			}
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Sizes its disk cache the same way phone_adapter does, by machineBmList's size.
	 */
	class album_adapter extends BaseAdapter{
		@Override
		public int getCount() {
			finalBitmap_album.configDiskCacheSize(
					1024*300*(machineBmList.size() == 0?10:machineBmList.size()));
			return machineBmList.size()>0?machineBmList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			zViewHolder vh;
			if(view == null){
				vh = new zViewHolder();
				view = View.inflate(CopyOfactivity_notes_album_manager_20150918.this,
						R.layout.item_gridview_album, null);
				RelativeLayout bgg = (RelativeLayout) view.findViewById(R.id.album_nails_bg);
				ImageView im = (ImageView) view.findViewById(R.id.nails_album);
				ImageView play = (ImageView) view.findViewById(R.id.play_icon);
				vh.iv = im;
				vh.bg = bgg;
				vh.play_icon = play;
				view.setTag(vh);
			}else{
				vh = (zViewHolder)view.getTag();
			}
			// A video shows the play icon and, if a related image was found, that image; an image
			// hides the icon and loads the file itself.
			if(machineBmList.get(position).isIfMp4() ==true){
				if(machineBmList.get(position).getRelatedPath()!=null){
					vh.play_icon.setVisibility(View.VISIBLE);
					finalBitmap_album.display(vh.iv,machineBmList.get(position).getRelatedPath());
				}else{
					vh.play_icon.setVisibility(View.VISIBLE);
				}
				
			}else{
				vh.play_icon.setVisibility(View.GONE);
				finalBitmap_album.display(vh.iv,machineBmList.get(position).getFilePath());
			}
			if(album_selectedItem_set.contains(position)){
				vh.bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.nails_selected_bg));
			}else{
				vh.bg.setBackgroundDrawable(transBG);
			}
			return view;
		}
		
	}
	
	
	/**
	 * Merges the image and video listings into one map through the network presenter, then filters
	 * and syncs it as onSuccess does.
	 */
	@Override
	public void DownLoadImageVedioOnSuccess(String imageRaw,String vedioRaw) {
		Log.e(TAG, imageRaw);
		Log.e(TAG, vedioRaw);
		HashMap<String, Object> map = nPresenter.parseJsonBothImagesVedios(imageRaw, vedioRaw);
		
		downloadJpgFromMachine(filterOldPictureUrl(map));
		
	}

	/**
	 * Clears the flag and stops the spinners in the same way onFail does.
	 */
	@Override
	public void DownLoadImageVedioOnFail() {
		Log.e(TAG, "下载图片视频网络交互失败");
		switch (vp.getCurrentItem()) {
		case 0:
			bPresenter.setBoolean(sp, fobidenDownloadMachineImages, false);
			machine_swip.setRefreshing(false);
			break;
		case 1:
			bPresenter.setBoolean(sp, fobidenDownloadMachineImages, false);
			machine_swip.setRefreshing(false);
			phone_swip.setRefreshing(false);
			break;
		default:
			break;
		}
	}

	
	/**
	 * Runs the media-sync presenter's image count check on its own thread.
	 */
	class check_pictrue_excepture extends Thread{
		@Override
		public void run() {
			mPresenter.checkExceptionOfImagesCount();
			super.run();
		}
	}
	/**
	 * Posts the delete refresh from a worker thread, so the rescan and label update still run on
	 * the main thread through the handler.
	 */
	class haha extends Thread{
		@Override
		public void run() {
			handler.sendEmptyMessage(BottomButton_delete_Refresh);
			super.run();
		}
	}

	
}
