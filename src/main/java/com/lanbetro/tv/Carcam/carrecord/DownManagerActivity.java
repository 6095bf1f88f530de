/*
 * Shows a two-page download manager for car-camera videos: a ViewPager whose first page lists
 * entries in state "progres" or "pause" and whose second lists entries in state "finish", all
 * taken from the global CarRecordContant.mVideoInfo. initAdapter rebuilds two static lists from
 * that global list, and the adapters draw rows from them; row buttons resume, pause, toggle a
 * check mark, delete a downloaded file, or play a video. Download progress arrives over EventBus
 * as "persent:" events. These update the global entry, and at 100 they mark it finished, rebuild
 * the lists and refresh both adapters. Playback goes through GotoPlay, either directly or after a
 * confirmation dialog when MeHomeService reports a download still running.
 */
package com.lanbetro.tv.Carcam.carrecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.lanbetro.common.AsyncBitmapLoader;
import com.lanbetro.common.AsyncBitmapLoader.ImageCallback;
import com.lanbetro.common.CarRecordContant;
import com.lanbetro.common.FileSizeUtil;
import com.lanbetro.common.RemoteImageView;
import com.lanbetro.common.VideoInfo;
import com.lanbetro.tv.Carcam.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with EventBus from onCreate until onDestroy, so onEventMainThread receives events
 * only during that span. The VideoInfo.OnChangeListenner callback is implemented but does nothing
 * here.
 */
public class DownManagerActivity extends Activity implements VideoInfo.OnChangeListenner{
	static final String TAG = "VideoListActivity";
	/**
	 * Static lists rebuilt by initAdapter. They hold the same VideoInfo objects as
	 * CarRecordContant.mVideoInfo, so a state change made through either list is seen in the
	 * global list too. Being static, they outlive the activity and are cleared at the start of
	 * each rebuild.
	 */
	public static List<VideoInfo> mVideoDowning = new ArrayList<VideoInfo>();;
	public static List<VideoInfo> mVideoDowned = new ArrayList<VideoInfo>();;
	View ViewMain;
	Context mContext;
	private ListView listview;
	private ListView downing_list;
	private ListView downed_list;
	private TextView downing_tv;
	private TextView downed_tv;
	private ViewPager down_pager;
	private DowningAdapter mDowningAdapter;
	private DownedAdapter mDownedAdapter;
	ImageView check_all;
	Button update_all;
	private View mback;
	/**
	 * Set from the launching intent's "id" extra in onCreate; it is null when the extra is absent.
	 */
	String id="";
	/**
	 * Flipped by CheckAllVideo; it decides both the icon check_all shows and which way the next
	 * call goes.
	 */
	private boolean isCheckAll = false;
	AsyncHttpClient client = new AsyncHttpClient();
	private List<ListView> listviews=new ArrayList<ListView>();
	
	private View check_view;
	private View check_view2;
	private TranslateAnimation animation;
	private TranslateAnimation animation2;
	/**
	 * Display width in pixels, read once in initView; it sizes the two tab indicator bars and the
	 * distance their slide animations travel.
	 */
	private int WIDTH;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView below, otherwise Android throws
		// because content has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏

		super.onCreate(savedInstanceState);
		// The root is inflated by hand so a reference to it is kept for the click listener set
		// further down.
		ViewMain = LayoutInflater.from(this).inflate(R.layout.activity_down_manager, null);
		setContentView(ViewMain);
		mContext = this;
		mback = findViewById(R.id.back);
		mback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		// Setting a listener makes the root clickable, so touches that no child takes end here and
		// do nothing.
		ViewMain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
		id = getIntent().getStringExtra("id");
		// Must be created before initView, because every adapter's getView loads thumbnails
		// through sLoader.
		sLoader = new AsyncBitmapLoader(this);
		EventBus.getDefault().register(this);   
		initView();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	
	/**
	 * 继续下载视频
	 * @param index
	 */
	void DownLoadVideo(int index){
		try{
			// If no global entry has the same file name (compared ignoring case), nItemIndex keeps
			// index and that same position of the global list is used.
			int nItemIndex = index;
			for(int j = 0; j < CarRecordContant.mVideoInfo.size(); j++)
			{
				if (CarRecordContant.mVideoInfo.get(j).getfilename().equalsIgnoreCase(mVideoDowning.get(index).getfilename())){
					nItemIndex = j;
					break;
				}
			}
			
			// A download already marked running is left alone, so a second tap does not start it
			// again.
			if (CarRecordContant.mVideoInfo.get(nItemIndex).isRunning)
				return;
			// DownloadFile is given the position in the global list, the same index space that
			// onEventMainThread reads from "persent:" events.
			CarRecordContant.mVideoInfo.get(nItemIndex).DownloadFile(DownManagerActivity.this, nItemIndex);
		}
		catch(Exception error){
		}
	}
	
	/**
	 * 暂停下载视频
	 * @param index
	 */
	public void PauseDown(int index){
		// Same mapping as DownLoadVideo: index counts in mVideoDowning, and the pause is issued
		// on the matching entry of the global list. Exceptions are swallowed.
		try{
			int nItemIndex = index;
			for(int j = 0; j < CarRecordContant.mVideoInfo.size(); j++)
			{
				if (CarRecordContant.mVideoInfo.get(j).getfilename().equalsIgnoreCase(mVideoDowning.get(index).getfilename())){
					nItemIndex = j;
					break;
				}
			}
			CarRecordContant.mVideoInfo.get(nItemIndex).PauseDown(nItemIndex);
		}
		catch(Exception error){
		}
	}
	

	private void onLoadItem() {

	}


	/**
	 * Toggles select-all. Turning it off clears the check on every entry not in state "finish".
	 * Turning it on checks only entries in state "nomal", so downloading, paused or finished
	 * entries are never checked by it. check_all's icon follows the new flag. An exception stops
	 * the loop where it is and is dropped.
	 */
	private void CheckAllVideo(){
		try{
			if (isCheckAll){
				
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check_no);
				check_all.setImageBitmap(bitmap);
				isCheckAll = false;
				for(int i = 0; i < CarRecordContant.mVideoInfo.size(); i++){
					String s = CarRecordContant.mVideoInfo.get(i).getstate();
					VideoInfo info = 	CarRecordContant.mVideoInfo.get(i);
					if (!s.equalsIgnoreCase("finish")){
						CarRecordContant.mVideoInfo.get(i).setCheckBox(false);
					}
				}
			}
			else{
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check_yes);
				check_all.setImageBitmap(bitmap);
				isCheckAll = true;
				for(int i = 0; i < CarRecordContant.mVideoInfo.size(); i++){
					String s = CarRecordContant.mVideoInfo.get(i).getstate();
					VideoInfo info = 	CarRecordContant.mVideoInfo.get(i);
					if(s.equalsIgnoreCase("nomal")){
						CarRecordContant.mVideoInfo.get(i).setCheckBox(true);
					}
				}
			}
		}
		catch(Exception err){
	
		}
	}
	
//接收到下载进度count
	public void onEventMainThread(BusEvent event){
		// Events look like "persent:<percent>:<index>", and split on ":" yields temp[1] and
		// temp[2]. For "persent:42:3", entry 3 of the global list gets nPercent 42. An index at or
		// past the list's end is ignored, but both adapters are still refreshed.
		if(!event.getText().equalsIgnoreCase("ParseVideoList") && event.getText().startsWith("persent:")){
			String [] temp=event.getText().split(":");
			int nPencent= Integer.valueOf(temp[1]);
			int nItemIndex = Integer.valueOf(temp[2]);
			if (nItemIndex < CarRecordContant.mVideoInfo.size()){
				CarRecordContant.mVideoInfo.get(nItemIndex).nPercent = nPencent;
				
				// At 100 the entry is marked finished, unchecked and not running. initAdapter then
				// moves it from the downloading list to the downloaded list before the refresh
				// below redraws both pages.
				if(nPencent == 100){
					CarRecordContant.mVideoInfo.get(nItemIndex).setstate("finish");
					CarRecordContant.mVideoInfo.get(nItemIndex).setCheckBox(false);
					CarRecordContant.mVideoInfo.get(nItemIndex).isRunning = false;
					// The "AllDownComplete" event that this may post also reaches
					// onEventMainThread here, but it fails the "persent:" test and is ignored.
					CaculateDownComplete();
					
					initAdapter();
					
				}
			}
			mDowningAdapter.notifyDataSetChanged();
			mDownedAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 计算是否所有下载完成
	 */
	void CaculateDownComplete(){
		// DefaultActivity.Downning() is checked on a new worker thread, and "AllDownComplete" is
		// posted only when it returns false. Any exception in the check is dropped, and then no
		// event is posted.
		new Thread(){
			@Override
			public void run() {
				try
				{
					if(!DefaultActivity.Downning())
					{
						EventBus.getDefault().post(new BusEvent("AllDownComplete"));
					}
				}
				catch(Exception error)
				{
					
				}
			}
		}.start();
	
	
	}
	

	
	/**
	 * start the given activity with the video url
	 * @param context
	 * @param mClass
	 * @param strVideoUrl
	 */
	void startDefault(Context context, Class<?> mClass, String strVideoUrl)
	{
		Intent intent = new Intent(context, mClass);

		// The URL travels to the started activity under the "videourl" extra key.
		intent.putExtra("videourl", strVideoUrl);
		// NEW_TASK lets this work from any Context, not only an Activity. SINGLE_TOP makes a
		// target that is already on top receive the intent through onNewIntent instead of a new
		// instance being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(intent);
	}

/**
 * Required by VideoInfo.OnChangeListenner; left empty, so nothing on this screen reacts to it.
 */
@Override
public void onChange(String strFileShortName, VideoInfo mVideo, String state) {
	
}
	//初始化下载中和已完成的列表及分页视图
	private void initView(){
		// initAdapter must fill the static lists before the adapters are attached, because their
		// getCount reads those lists.
		initAdapter();
		mDowningAdapter=new DowningAdapter();
		mDownedAdapter=new DownedAdapter();
		WindowManager wm = this.getWindowManager();    
	          
        WIDTH = wm.getDefaultDisplay().getWidth();    

        downing_tv = (TextView) findViewById(R.id.downling_tv);
        downing_tv.setTextColor(getResources().getColor(R.color.selected));
        downed_tv = (TextView) findViewById(R.id.downed_tv);
        downing_list = new ListView(mContext);
        downing_list.setDivider(getResources().getDrawable(R.drawable.divider1));
		downing_list.setDividerHeight(1);	
		downing_list.setScrollingCacheEnabled(false);
		downing_list.setFadingEdgeLength(0);
		downing_list.setCacheColorHint(0);
		downing_list.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		downing_list.setFocusable(false);
		downed_list = new ListView(mContext);
		downed_list.setDivider(getResources().getDrawable(R.drawable.divider1));
		downed_list.setDividerHeight(1);
		downed_list.setScrollingCacheEnabled(false);
		downed_list.setFadingEdgeLength(0);
		downed_list.setCacheColorHint(0);
		downed_list.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		downed_list.setFocusable(false);
		downing_list.setAdapter(mDowningAdapter);
		downed_list.setAdapter(mDownedAdapter);
		// The order added here makes the downloading list page 0 and the downloaded list page 1.
		// The tab clicks and MyPageChangeListener rely on those indices.
		listviews.add(downing_list);
		listviews.add(downed_list);
        down_pager = (ViewPager) findViewById(R.id.down_manager_pager);
        down_pager.setAdapter(mPagerAdapter);
		down_pager.setOnPageChangeListener(new MyPageChangeListener());
		check_view = findViewById(R.id.down_check_iv);
		// Each indicator bar is half the screen width less 20 px, 4 px high, with a 10 px left
		// margin. On a 720 px wide display that is 340 px wide, and the slides below move a bar
		// 360 px.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(WIDTH/2-20, 4);
		params.setMargins(10, 0, 0, 0);
		check_view.setLayoutParams(params);
		check_view2= findViewById(R.id.down_check_iv2);
		LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(WIDTH/2-20, 4);
		params2.setMargins(10, 0, 0, 0);
		check_view2.setLayoutParams(params2);
		// animation slides the first bar right by half the width, and animation2 slides the second
		// bar left by the same amount, each over 300 ms. Neither keeps its end position; the
		// visibility swap in leftToRight and rightToLeft sets what stays on screen.
		animation=new TranslateAnimation(0, WIDTH/2, 0, 0);
		animation.setDuration(300);
		animation2=new TranslateAnimation(0, -WIDTH/2, 0, 0);
		animation2.setDuration(300);
		downing_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Changing the page also fires onPageSelected, which is where the tab text colours
				// are set.
				down_pager.setCurrentItem(0);
				rightToLeft();
			}
		});
		downed_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				down_pager.setCurrentItem(1);
				leftToRight();
			}
		});
	}
	
	//初始化下载中和已完成的数组，判断加入哪个数组
	@SuppressWarnings("deprecation")
	void initAdapter(){
		mVideoDowned.clear();
		mVideoDowning.clear();
		for(int i = 0; i < CarRecordContant.mVideoInfo.size(); i++){
			VideoInfo mVideoInfo = CarRecordContant.mVideoInfo.get(i);
			
			if(mVideoInfo.getstate().equalsIgnoreCase("finish")){
				mVideoDowned.add(mVideoInfo);
			}else if(mVideoInfo.getstate().equalsIgnoreCase("progres")||mVideoInfo.getstate().equalsIgnoreCase("pause")){
				mVideoDowning.add(mVideoInfo);
			}
		}

	}

	/**
	 * Pages are the ListViews themselves. instantiateItem adds the list for a position to the
	 * container and returns it as the page key, so isViewFromObject compares by identity.
	 * destroyItem removes nothing, so a list stays in the container once added.
	 */
	PagerAdapter mPagerAdapter=new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
		
			return arg0==arg1;
		}
		
		@Override
		public int getCount() {
			
			return listviews.size();
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container,final int position) {
			container.addView(listviews.get(position));
			return listviews.get(position);
		}
	};
	/**
	 * Runs when the downloaded page is chosen: the first bar plays its slide and is hidden, and
	 * the second bar becomes visible.
	 */
	private void leftToRight() {
		check_view.startAnimation(animation);
		check_view.setVisibility(View.INVISIBLE);
		check_view2.setVisibility(View.VISIBLE);
	}
	private void rightToLeft() {
		check_view2.startAnimation(animation2);
		check_view2.setVisibility(View.INVISIBLE);
		check_view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Row adapter over the whole global list. Its rendering and buttons match DowningAdapter, but
	 * positions are counted in CarRecordContant.mVideoInfo.
	 */
	public class UpdataAdapte extends BaseAdapter {
		private float sumSize;
		@Override
		public int getCount() {
			return CarRecordContant.mVideoInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public float getSumSize() {
			return sumSize;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// getCount equals the list size, so the positions the ListView requests stay below it
			// and this test holds.
			if (position != CarRecordContant.mVideoInfo.size()) { // 不是指定cell
				// 添加列表项
				final VideoInfo appInfo = CarRecordContant.mVideoInfo.get(position);
				UpdateViewCache updateViewCache = null;
				// A row is inflated only when there is no view to recycle. The tag marks it, but
				// children are still found with findViewById on each call, because UpdateViewCache
				// keeps no references.
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(mContext);
					convertView = inflater.inflate(R.layout.video_item, null);
					updateViewCache = new UpdateViewCache(convertView);
					convertView.setTag(updateViewCache);
				} else {
					updateViewCache = (UpdateViewCache) convertView.getTag();
				}
				
				TextView tvsize = (TextView) convertView.findViewById(R.id.tvsize);
				TextView tvpercent = (TextView) convertView.findViewById(R.id.tvpercent);
				TextView filetime = 	(TextView) convertView.findViewById(R.id.filetime);
				final ImageView update_check = (ImageView) convertView.findViewById(R.id.update_check);
				final RemoteImageView thumbnail = (RemoteImageView) convertView.findViewById(R.id.thumbnail);
				ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				final View mView =  convertView.findViewById(R.id.left_layout);
				
				try {
					// gettime() holds a compact yyyyMMddHHmmss stamp, which is parsed and
					// rewritten with dashes and colons. If parsing fails, the trace is printed and
					// filetime keeps its previous text, which on a recycled row belongs to another
					// entry.
					String strDatetime = appInfo.gettime();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					 SimpleDateFormat formatternew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
					String strFormatOut = formatternew.format(formatter.parse(strDatetime));
					filetime.setText(strFormatOut);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					String strDatetime = appInfo.gettime();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					 SimpleDateFormat formatternew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
					String strFormatOut = formatternew.format(formatter.parse(strDatetime));
					filetime.setText(strFormatOut);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// FileSizeUtil formats the raw size, and the filesize string resource is prefixed
				// as a label.
				String strFileSize = FileSizeUtil.FormetFileSize(appInfo.getSize());
				strFileSize = getString(R.string.filesize)+strFileSize;
				tvsize.setText(strFileSize);
				// The callback sets the loaded bitmap on the thumbnail view captured as final for
				// this row.
				sLoader.loadBitmap(appInfo.getthumbnail(), new ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						thumbnail.setImageBitmap(imageBitmap);
					}
				}, 0, false);
				progressBar.setProgress(appInfo.nPercent);
				// The row's look follows the state string. "finish" shows the downloaded label and
				// delete icon; "pause" shows the continue label and icon; "progres" shows the
				// percent and the downing icon. Any other state shows the percent only when it is
				// above 0, plus a check icon taken from isCheckBox.
				if(appInfo.getstate().equalsIgnoreCase("finish")){ //已下载
					String strPercent = getString(R.string.downed);
					tvpercent.setText(strPercent);
					update_check.setImageResource(R.drawable.delete_down);
				}else if(appInfo.getstate().equalsIgnoreCase("pause")){ //暂停
					String strPercent = getString(R.string.continuedown);
					tvpercent.setText(strPercent);
					update_check.setImageResource(R.drawable.continue_icon);
				}else if(appInfo.getstate().equalsIgnoreCase("progres")){ //下载中
					tvpercent.setVisibility(View.VISIBLE);
					tvpercent.setText(String.valueOf(appInfo.nPercent)+"%");
					update_check.setImageResource(R.drawable.downing);
					// A downloading entry is unchecked on every render, so it cannot stay selected
					// while it runs.
					CarRecordContant.mVideoInfo.get(position).setCheckBox(false);
				}else{
					if(appInfo.nPercent <= 0)
						tvpercent.setVisibility(View.GONE);
					else{
						tvpercent.setVisibility(View.VISIBLE);
					    tvpercent.setText(String.valueOf(appInfo.nPercent)+"%");
					}
					if(appInfo.isCheckBox()){
						update_check.setImageResource(R.drawable.check_yes);
					}else{
						update_check.setImageResource(R.drawable.check_no);
					}
				}
				// A view keeps a single click listener, so this one is replaced by the listener
				// set on update_check further down, and the later one decides what a tap does.
				update_check.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(appInfo.isCheckBox()){
							appInfo.setCheckBox(false);
						}else{
							appInfo.setCheckBox(true);
						}
					}
				});
				final int nPos = position;
				// Tapping the left part plays the entry. The remote file name, or the local path
				// for a finished entry, is stored in CarRecordContant.strUrlPlay and passed on.
				// When MeHomeService reports a download running, NoticePlay asks the user first.
				mView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							VideoInfo mVideoInfo = CarRecordContant.mVideoInfo.get(nPos);
							CarRecordContant.strUrlPlay = mVideoInfo.getfilename();
							String strPlayUrl = mVideoInfo.getfilename();
							if(mVideoInfo.getstate().equalsIgnoreCase("finish")){ //完成
								strPlayUrl = mVideoInfo.getstrLocalPath();
								CarRecordContant.strUrlPlay = strPlayUrl;
							}
							if(!MeHomeService.Downning())
							{
								GotoPlay(strPlayUrl);
							}
							else
							{
								NoticePlay(strPlayUrl);
							}
						}
						catch(Exception error)
						{
							
						}
					}
				});
				// What the button does depends on state: "pause" resumes through DownLoadVideo and
				// marks the entry "progres"; "progres" pauses and marks it "pause"; any other
				// state toggles the check.
				update_check.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							VideoInfo mVideoInfo = CarRecordContant.mVideoInfo.get(nPos);
							CarRecordContant.strUrlPlay = mVideoInfo.getfilename();
							String strPlayUrl = mVideoInfo.getfilename();
							if(mVideoInfo.getstate().equalsIgnoreCase("pause")){ //暂停中则继续下载
								DownLoadVideo(nPos);
								CarRecordContant.mVideoInfo.get(nPos).setstate("progres");
							}else if(mVideoInfo.getstate().equalsIgnoreCase("progres")){
								PauseDown(nPos);
								CarRecordContant.mVideoInfo.get(nPos).setstate("pause");
							}
							else{
								if(appInfo.isCheckBox()){
									appInfo.setCheckBox(false);
								}else{
									appInfo.setCheckBox(true);
								}
							}
						}
						catch(Exception error)
						{
							
						}
					}
				});
			} else {
				convertView = null;
			}
			return convertView;
		}
	}
	
	/**
	 * Adapter for the downloading page, backed by mVideoDowning. nPos in its listeners counts in
	 * that list, which DownLoadVideo and PauseDown expect.
	 */
	public class DowningAdapter extends BaseAdapter {
		private float sumSize;
		@Override
		public int getCount() {
			return mVideoDowning.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public float getSumSize() {
			return sumSize;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (position != mVideoDowning.size()) { // 不是指定cell
				// 添加列表项
				final VideoInfo appInfo = mVideoDowning.get(position);
				UpdateViewCache updateViewCache = null;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(mContext);
					convertView = inflater.inflate(R.layout.video_item, null);
					updateViewCache = new UpdateViewCache(convertView);
					convertView.setTag(updateViewCache);
				} else {
					updateViewCache = (UpdateViewCache) convertView.getTag();
				}
				
				TextView tvsize = (TextView) convertView.findViewById(R.id.tvsize);
				TextView tvpercent = (TextView) convertView.findViewById(R.id.tvpercent);
				TextView filetime = 	(TextView) convertView.findViewById(R.id.filetime);
				final ImageView update_check = (ImageView) convertView.findViewById(R.id.update_check);
				final RemoteImageView thumbnail = (RemoteImageView) convertView.findViewById(R.id.thumbnail);
				ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				final View mView =  convertView.findViewById(R.id.left_layout);
				
				try {
					String strDatetime = appInfo.gettime();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					 SimpleDateFormat formatternew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
					String strFormatOut = formatternew.format(formatter.parse(strDatetime));
					filetime.setText(strFormatOut);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String strFileSize = FileSizeUtil.FormetFileSize(appInfo.getSize());
				strFileSize = getString(R.string.filesize)+strFileSize;
				tvsize.setText(strFileSize);
				sLoader.loadBitmap(appInfo.getthumbnail(), new ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						thumbnail.setImageBitmap(imageBitmap);
					}
				}, 0, false);
				progressBar.setProgress(appInfo.nPercent);
				if(appInfo.getstate().equalsIgnoreCase("finish")){ //已下载
					String strPercent = getString(R.string.downed);
					tvpercent.setText(strPercent);
					update_check.setImageResource(R.drawable.delete_down);
				}else if(appInfo.getstate().equalsIgnoreCase("pause")){ //暂停
					String strPercent = getString(R.string.continuedown);
					tvpercent.setText(strPercent);
					update_check.setImageResource(R.drawable.continue_icon);
				}else if(appInfo.getstate().equalsIgnoreCase("progres")){ //下载中
					tvpercent.setVisibility(View.VISIBLE);
					tvpercent.setText(String.valueOf(appInfo.nPercent)+"%");
					update_check.setImageResource(R.drawable.downing);
					mVideoDowning.get(position).setCheckBox(false);
				}else{
					if(appInfo.nPercent <= 0)
						tvpercent.setVisibility(View.GONE);
					else{
						tvpercent.setVisibility(View.VISIBLE);
					    tvpercent.setText(String.valueOf(appInfo.nPercent)+"%");
					}
					if(appInfo.isCheckBox()){
						update_check.setImageResource(R.drawable.check_yes);
					}else{
						update_check.setImageResource(R.drawable.check_no);
					}
				}
				update_check.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(appInfo.isCheckBox()){
							appInfo.setCheckBox(false);
						}else{
							appInfo.setCheckBox(true);
						}
						mDowningAdapter.notifyDataSetChanged();
					}
				});
				final int nPos = position;
				mView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							VideoInfo mVideoInfo = mVideoDowning.get(nPos);
							CarRecordContant.strUrlPlay = mVideoInfo.getfilename();
							String strPlayUrl = mVideoInfo.getfilename();
							if(mVideoInfo.getstate().equalsIgnoreCase("finish")){ //完成
								strPlayUrl = mVideoInfo.getstrLocalPath();
								CarRecordContant.strUrlPlay = strPlayUrl;
							}
							if(!MeHomeService.Downning())
							{
								GotoPlay(strPlayUrl);
							}
							else
							{
								NoticePlay(strPlayUrl);
							}
						}
						catch(Exception error)
						{
							
						}
					}
				});
				// The state is written on the shared VideoInfo, so the global list sees it as
				// well. The entry stays on this page, because the lists are rebuilt only by
				// initAdapter, which runs when a download reaches 100 percent.
				update_check.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							VideoInfo mVideoInfo = mVideoDowning.get(nPos);
							CarRecordContant.strUrlPlay = mVideoInfo.getfilename();
							String strPlayUrl = mVideoInfo.getfilename();
							if(mVideoInfo.getstate().equalsIgnoreCase("pause")){ //暂停中则继续下载
								DownLoadVideo(nPos);
								mVideoDowning.get(nPos).setstate("progres");
							}else if(mVideoInfo.getstate().equalsIgnoreCase("progres")){
								PauseDown(nPos);
								mVideoDowning.get(nPos).setstate("pause");
							}
							else{
								if(appInfo.isCheckBox()){
									appInfo.setCheckBox(false);
								}else{
									appInfo.setCheckBox(true);
								}
							}
							// The refresh redraws the row with the icon and label of its new
							// state.
							mDowningAdapter.notifyDataSetChanged();
						}
						catch(Exception error)
						{
							
						}
					}
				});
			} else {
				convertView = null;
			}
			return convertView;
		}
	}
	/**
	 * Row adapter for the downloaded page, backed by mVideoDowned. Unlike the other two adapters
	 * it never sets the progress bar, and its button deletes the local file of a finished entry.
	 */
	public class DownedAdapter extends BaseAdapter {
		private float sumSize;
		@Override
		public int getCount() {
			return mVideoDowned.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public float getSumSize() {
			return sumSize;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (position != mVideoDowned.size()) { // 不是指定cell
				// 添加列表项
				final VideoInfo appInfo = mVideoDowned.get(position);
				UpdateViewCache updateViewCache = null;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(mContext);
					convertView = inflater.inflate(R.layout.video_item, null);
					updateViewCache = new UpdateViewCache(convertView);
					convertView.setTag(updateViewCache);
				} else {
					updateViewCache = (UpdateViewCache) convertView.getTag();
				}
				
				TextView tvsize = (TextView) convertView.findViewById(R.id.tvsize);
				TextView tvpercent = (TextView) convertView.findViewById(R.id.tvpercent);
				TextView filetime = 	(TextView) convertView.findViewById(R.id.filetime);
				final ImageView update_check = (ImageView) convertView.findViewById(R.id.update_check);
				final RemoteImageView thumbnail = (RemoteImageView) convertView.findViewById(R.id.thumbnail);
				ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				final View mView =  convertView.findViewById(R.id.left_layout);
				
				try {
					String strDatetime = appInfo.gettime();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					 SimpleDateFormat formatternew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
					String strFormatOut = formatternew.format(formatter.parse(strDatetime));
					filetime.setText(strFormatOut);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String strFileSize = FileSizeUtil.FormetFileSize(appInfo.getSize());
				strFileSize = getString(R.string.filesize)+strFileSize;
				tvsize.setText(strFileSize);
				sLoader.loadBitmap(appInfo.getthumbnail(), new ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						thumbnail.setImageBitmap(imageBitmap);
					}
				}, 0, false);
				if(appInfo.getstate().equalsIgnoreCase("finish")){ //已下载
					String strPercent = getString(R.string.downed);
					tvpercent.setText(strPercent);
					update_check.setImageResource(R.drawable.delete_down);
				}else if(appInfo.getstate().equalsIgnoreCase("pause")){ //暂停
					String strPercent = getString(R.string.continuedown);
					tvpercent.setText(strPercent);
					update_check.setImageResource(R.drawable.continue_icon);
				}else if(appInfo.getstate().equalsIgnoreCase("progres")){ //下载中
					tvpercent.setVisibility(View.VISIBLE);
					tvpercent.setText(String.valueOf(appInfo.nPercent)+"%");
					update_check.setImageResource(R.drawable.downing);
					mVideoDowned.get(position).setCheckBox(false);
				}else{
					if(appInfo.nPercent <= 0)
						tvpercent.setVisibility(View.GONE);
					else{
						tvpercent.setVisibility(View.VISIBLE);
					    tvpercent.setText(String.valueOf(appInfo.nPercent)+"%");
					}
					if(appInfo.isCheckBox()){
						update_check.setImageResource(R.drawable.check_yes);
					}else{
						update_check.setImageResource(R.drawable.check_no);
					}
				}
				update_check.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(appInfo.isCheckBox()){
							appInfo.setCheckBox(false);
						}else{
							appInfo.setCheckBox(true);
						}
						mDownedAdapter.notifyDataSetChanged();
					}
				});
				final int nPos = position;
				mView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							VideoInfo mVideoInfo = mVideoDowned.get(nPos);
							CarRecordContant.strUrlPlay = mVideoInfo.getfilename();
							String strPlayUrl = mVideoInfo.getfilename();
							if(mVideoInfo.getstate().equalsIgnoreCase("finish")){ //完成
								strPlayUrl = mVideoInfo.getstrLocalPath();
								CarRecordContant.strUrlPlay = strPlayUrl;
							}
							if(!MeHomeService.Downning())
							{
								GotoPlay(strPlayUrl);
							}
							else
							{
								NoticePlay(strPlayUrl);
							}
						}
						catch(Exception error)
						{
							
						}
					}
				});
				update_check.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							VideoInfo mVideoInfo = mVideoDowned.get(nPos);
							CarRecordContant.strUrlPlay = mVideoInfo.getfilename();
							String strPlayUrl = mVideoInfo.getfilename();
							if(mVideoInfo.getstate().equalsIgnoreCase("pause")){ //暂停中则继续下载
								DownLoadVideo(nPos);
								mVideoDowned.get(nPos).setstate("progres");
							}else if(mVideoInfo.getstate().equalsIgnoreCase("progres")){
								PauseDown(nPos);
								mVideoDowned.get(nPos).setstate("pause");
							}else if(mVideoDowned.get(nPos).getstate().equalsIgnoreCase("finish")){
								String strVideoPath = mVideoDowned.get(nPos).getstrLocalPath();
								File fVideoPath = new File(strVideoPath);
								if(fVideoPath.exists()){
									if (fVideoPath.delete()){
										Log.d("name","删除成功");
										mVideoDowned.get(nPos).setstate("nomal");
										mVideoDowned.remove(nPos);
									} else{
										Log.d("name","删除失败！");
									}
								}
							}
							else{
								if(appInfo.isCheckBox()){
									appInfo.setCheckBox(false);
								}else{
									appInfo.setCheckBox(true);
								}
							}
							// The refresh makes a removed row disappear, or redraws a row whose
							// state changed.
							mDownedAdapter.notifyDataSetChanged();
						}
						catch(Exception error)
						{
							
						}
					}
				});
			} else {
				convertView = null;
			}
			return convertView;
		}
	}
	/**
	 * Set as each row's tag. The constructor ignores its view, so thumbnail and update_check stay
	 * null unless the setters are called; getView never reads them.
	 */
	class UpdateViewCache {
		private  RemoteImageView thumbnail;
		private  ImageView update_check;
		ProgressBar progressBar;

		public ImageView getUpdate_check() {
			return update_check;
		}

		public void setUpdate_check(ImageView update_check) {
			this.update_check = update_check;
		}

		public UpdateViewCache(View view) {

		}
		public RemoteImageView getIcon() {
			return thumbnail;
		}

		public void setIcon(RemoteImageView icon) {
			this.thumbnail = icon;
		}
	}
	private class MyPageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		/**
		 * On page 0 the indicator returns to the first bar and the downloading tab takes the
		 * selected colour; page 1 does the reverse. Calling setCurrentItem with the page already
		 * shown does not move the pager.
		 */
		@Override
		public void onPageSelected(int index) {
			down_pager.setCurrentItem(index);
			if(index==0){
				 rightToLeft();
				 downing_tv.setTextColor(getResources().getColor(R.color.selected));
				downed_tv.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));
			}else{
				leftToRight();
				 downing_tv.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));
				downed_tv.setTextColor(getResources().getColor(R.color.selected));
			}
		}
	}
	/**
	 * 播放视频
	 */
   void GotoPlay(String strPlayUrl)
{
	   // isRunning is cleared on every entry, so DownLoadVideo will not skip them later. Then the
	   // notification is cancelled, the full-screen player is started with the URL, and "play" is
	   // posted. Nothing happens when the global list is null.
	   if (CarRecordContant.mVideoInfo != null){
			for(int i = 0; i < CarRecordContant.mVideoInfo.size(); i++){
				CarRecordContant.mVideoInfo.get(i).isRunning = false;
			}
		
			MeHomeService.CancelNoti(this);
			startDefault(DownManagerActivity.this, VideoPlayFullScreen.class, strPlayUrl);
			// This activity's own handler ignores "play", since it lacks the "persent:" prefix.
			EventBus.getDefault().post(new BusEvent("play")); 
	   }
		
}
   /**
    *  提示框
    * @param strPlayUrl
    */
   void NoticePlay(final String strPlayUrl){
		// The dialog asks for confirmation because a download is in progress. The positive button
		// plays through GotoPlay, and the negative one only closes the dialog.
		new AlertDialog.Builder(this).setTitle("提示")
		.setMessage("正在下载中，您确定要进入播放回看吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GotoPlay(strPlayUrl);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
		
			} }).show();
   }
   /**
    * Declared here but assigned in onCreate before initView, and that order must stay, because the
    * adapters' getView uses it.
    */
   AsyncBitmapLoader sLoader;
}
