/*
 * Plays a dashcam video file and, when matching GPS records exist, follows the car's position on
 * an AMap map as the video plays. initVideo reads the file path from the launching Intent, takes
 * the title and duration from the file name and starts a background thread running initGps.
 * initGps finds the raw GPS records for that time span, checks map availability, and fills
 * LatLngList with one converted point per second. playPause starts a polling thread that posts the
 * playback position to the handler every 150 ms. The handler moves the seek bar and recentres the
 * map marker on the matching point until the shared VideoPlaying flag is cleared.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.GpsRawBean;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.exception.GpsExtractException;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.view.CustomVideoView;
import com.lanlatia.zhuaweizhang.sdk.ImportAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 播放视频和地图的Activity
 * 
 */
public class VideoWithMap extends Activity{

	private final String TAG = "VideoWithMap";
	private MapView AMapView;
	private AMap aMap;
	private CustomVideoView vv;
	private ImageView icon, play_icon, iv_map_hide;
	private RelativeLayout filter_actionbar;
	private Drawable pause, playback;
	/**
	 * Set from the file path in initVideo and used only to pick the resolution label shown when
	 * playback is toggled.
	 */
	private boolean is720p = false;
	/**
	 * Shared with the polling thread from playPause; clearing it (pause, completion, onPause,
	 * back) is the only thing that ends that thread's loop.
	 */
	private boolean VideoPlaying = false;
	/**
	 * Starts true and is cleared by initGps when no usable GPS data or map is found; it gates
	 * showing the map and moving the marker.
	 */
	private boolean FindRelatedGPS = true;
	private final int MESSAGE_UPDATE_SEEKBAR = 1;
	private final int MESSAGE_CANNOT_USE_MAP = 2;
	private BitmapDescriptor bitmapDescriptor;
	private MarkerOptions markerOptions;
	private Marker marker;
	private SeekBar play_seekBar;
	private TextView tv_title, tv_playSeek, tv_totalTime, tv_resolution;
	
	/**
	 * Set false before LatLngList and GpsMap are refilled and true afterwards; getDateRawByDate
	 * refuses lookups until it is true.
	 */
	private boolean GpsExtractComplete = false;
	/**
	 * 存储解析后的坐标点集合
	 */
	private List<LatLng> LatLngList = new ArrayList<LatLng>();
	/**
	 * Keyed by the date field of each GPS record, the first comma-separated field, holding the raw
	 * latitude and longitude after SomeUtils.computeLL.
	 */
	private HashMap<String, GpsRawBean> GpsMap;
	/**
	 * Used by initGps to check whether offline map data for the trip's start and end cities has
	 * finished downloading.
	 */
	private OfflineMapManager amapManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_with_map);
		// The marker options are built once and reused: the handler only changes their position
		// before each addMarker call.
		bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.realtime_marker);
		markerOptions = new MarkerOptions();
		markerOptions.icon(bitmapDescriptor);
		markerOptions.draggable(false);
		
		GpsMap = new HashMap<String, GpsRawBean>();
		// FindViews must run before initVideo, because initVideo writes to views and listeners
		// that FindViews assigns.
		FindViews(savedInstanceState);
		
		initVideo();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The AMap MapView has to receive the activity lifecycle calls, so onResume, onPause,
		// onSaveInstanceState and onDestroy pass them on as well.
		AMapView.onResume();
	}
	
	/**
	 * Pushes the current video to the ImportAction SDK with one GPS point from GpsMap, turning a
	 * yyyyMMddHHmmss string into a Unix timestamp in seconds.
	 */
	public void testZHua(){
		ImportAction importAction = new ImportAction(this, "YOUR_PARTNER_ID", "MC1", "YOUR_APP_SECRET");
		GpsRawBean bean = GpsMap.get("20160429155324");
		String date = "20160429155324";
		try {
			String pattern = "yyyyMMddHHmmss";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Date d = sdf.parse(date);
			// Date.getTime is in milliseconds, so dividing by 1000 gives the seconds value passed
			// to addVideo.
			long timestamp = d.getTime()/1000;
			importAction.addVideo(filePath, timestamp, Float.parseFloat(bean.getLatitude()), Float.parseFloat(bean.getLongitude()));
			importAction.pushAll(new com.lanlatia.zhuaweizhang.sdk.Callback() {
				@Override
				public void onError(String code, String message) {
					Log.e(TAG, code + " : " + message);
				}
				
				@Override
				public void onFinish() {
					Log.e(TAG, "抓违章 : onFinish");
				}
			});
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Toggles full screen. In portrait the video container fills its parent and landscape is
	 * requested; otherwise the container goes back to full width and 250 dp tall, and portrait is
	 * requested.
	 */
	public void FullScreen(View view){
		if(this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT){
			FrameLayout videoViewFather = (FrameLayout) findViewById(R.id.videoViewFather);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			videoViewFather.setLayoutParams(linearParams);
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			FrameLayout videoViewFather = (FrameLayout) findViewById(R.id.videoViewFather);
			DisplayMetrics dm = new DisplayMetrics();    
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) videoViewFather.getLayoutParams();
			linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Turns 250 dp into pixels with the screen density; for example, a density of 2.0
			// gives 500 px.
			linearParams.height = (int)(250 * dm.density);
			videoViewFather.setLayoutParams(linearParams);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e(TAG, "onConfigurationChanged : "+newConfig.orientation);
		// The title bar is hidden in landscape so the video can take the whole screen.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			filter_actionbar.setVisibility(View.GONE);
		}else{
			filter_actionbar.setVisibility(View.VISIBLE);
		}
	}
	
	String filePath;
	/**
	 * 初始化视频显示
	 */
	private void initVideo() {
		// A missing extra shows a toast and stops setup, so no video path, duration or GPS thread
		// is set up in that case.
		filePath = getIntent().getExtras().getString("filePath", null);
		if(filePath == null){
			ToastUtil.getShortToast(this, R.string.video_noexist);
			return;
		}
		Log.e(TAG, "filePath : "+filePath);
		is720p = filePath.contains("720p");
		String[] temp = filePath.split("/");
		String last = temp[temp.length - 1];
		// The file name must start with a 14-digit timestamp followed by "_"; that prefix becomes
		// the title.
		String title = last.substring(0, last.indexOf("_"));
		StringBuilder sb = new StringBuilder(title);
		// Each insert shifts the later positions by one, so the offsets 4, 7, 10, 13 and 16 turn
		// yyyyMMddHHmmss into yyyy-MM-dd HH:mm:ss.
		sb.insert(4, "-");
		sb.insert(7, "-");
		sb.insert(10, " ");
		sb.insert(13, ":");
		sb.insert(16, ":");
		tv_title.setText(sb.toString());
		vv.setVideoPath(filePath);
		
		// The part before the first "_" is the recording timestamp, passed to initGps; the part
		// after it is the length in seconds, for example "_60.MP4".
		final String[] array = SomeUtils.GetFileNameFromPath(filePath).split("_");
		String duration = array[1];
		// Only an upper-case ".MP4" suffix is stripped before parsing; for "60.MP4", 60 seconds
		// become 60000 ms, the seek bar maximum.
		if (duration.endsWith(".MP4")) {
			duration = duration.substring(0, duration.indexOf("."));
		}
		// 记录一下video的毫秒数.
		final int miliseconds = Integer.parseInt(duration) * 1000;
		Log.e(TAG, "duration : "+miliseconds);
		play_seekBar.setMax(miliseconds);
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		// Formats the millisecond length as minutes and seconds, so 60000 shows as 01:00.
		String totalTime = format.format(new Date(miliseconds));
		tv_totalTime.setText(totalTime);
		
		// initGps does database work, so it runs off the main thread; the two values it needs are
		// passed in as final locals.
		new Thread(){
			public void run() {
				super.run();
				initGps(miliseconds, array[0]);
			};
		}.start();
		
		// When playback ends, the play icon is restored and VideoPlaying is cleared, which stops
		// the polling thread.
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.e(TAG, "播放结束");
				play_icon.setImageDrawable(playback);
				play_icon.setVisibility(View.VISIBLE);
				VideoPlaying = false;
			}
		});
		vv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(play_icon.isShown()){
	        		play_icon.setVisibility(View.GONE);
	        	}else{
	        		play_icon.setVisibility(View.VISIBLE);
	        	}
				// Returning false leaves the touch event unconsumed, so the video view still
				// handles it after the icon is toggled.
				return false;
			}
		});
	}

	/**
	 * Copies count bytes from src starting at begin into a new array; a range past the end of src
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

	/**
	 * 控件绑定
	 * 
	 * @param savedInstanceState
	 */
	private void FindViews(Bundle savedInstanceState) {
		
		// Looks up the views and sets their listeners, and forwards savedInstanceState to the
		// MapView so the map can restore its state.
		final RelativeLayout container_mapview = (RelativeLayout) findViewById(R.id.container_mapview);
		iv_map_hide = (ImageView) findViewById(R.id.iv_map_hide);
		final Animation vanishAnimation = AnimationUtils.loadAnimation(this, R.anim.map_vanish);
		// With fill-after, the map container keeps the end state of the vanish animation instead
		// of jumping back.
		vanishAnimation.setFillAfter(true);
		iv_map_hide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container_mapview.startAnimation(vanishAnimation);
			}
		});
		
		pause = getResources().getDrawable(R.drawable.pause);
		playback = getResources().getDrawable(R.drawable.playback);
		
		AMapView = (MapView) findViewById(R.id.AMapView);
		// The MapView's own onCreate must receive the saved state before getMap returns a usable
		// map.
		AMapView.onCreate(savedInstanceState);// 此方法必须重写
		if (aMap == null) {
			aMap = AMapView.getMap();
		}
		aMap.getUiSettings().setZoomControlsEnabled(false);
		
		amapManager = new OfflineMapManager(this, new MOfflineMapListener());
		
		filter_actionbar = (RelativeLayout) findViewById(R.id.filter_actionbar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		vv = (CustomVideoView) findViewById(R.id.vv);
		icon = (ImageView) findViewById(R.id.icon);
		play_icon = (ImageView) findViewById(R.id.play_icon);
		play_seekBar = (SeekBar) findViewById(R.id.play_seekBar);
		tv_playSeek = (TextView) findViewById(R.id.tv_playSeek);
		tv_totalTime = (TextView) findViewById(R.id.tv_totalTime);
		tv_resolution = (TextView) findViewById(R.id.tv_resolution);
		
		play_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The player seeks only when the user lets go of the thumb; the progress value is
				// in milliseconds because the maximum was set in milliseconds.
				vv.seekTo(seekBar.getProgress());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	/**
	 * 视频播放或者暂停
	 * 
	 * @param v
	 */
	public void playPause(View v) {

		// The resolution label is set again on every toggle; a 720p file is labelled low
		// resolution and any other file high resolution.
		if (is720p) {
			tv_resolution.setVisibility(View.VISIBLE);
			tv_resolution.setText(getString(R.string.lowResolution));
		} else {
			tv_resolution.setVisibility(View.VISIBLE);
			tv_resolution.setText(getString(R.string.highResolution));
		}
		if (icon.isShown()) {
			icon.setVisibility(View.GONE);
		}
		if (!vv.isShown()) {
			vv.setVisibility(View.VISIBLE);
		}
		if (vv.isPlaying()) {
			Log.e(TAG, "暂停播放");
			vv.pause();
			VideoPlaying = false;
			// The map is hidden while paused and shown again on play, but only if GPS data is
			// still marked as found.
			AMapView.setVisibility(View.GONE);
			play_icon.setImageDrawable(playback);
		} else {
			Log.e(TAG, "开始播放");
			play_icon.setImageDrawable(pause);
			if(FindRelatedGPS)
			AMapView.setVisibility(View.VISIBLE);
			vv.start();
			VideoPlaying = true;
			// Each start creates a new polling thread that reports the playback position every 150
			// ms until VideoPlaying becomes false.
			new Thread() {
				public void run() {
					super.run();
					while (VideoPlaying) {
						Message msg = Message.obtain();
						msg.what = MESSAGE_UPDATE_SEEKBAR;
						msg.obj = vv.getCurrentPosition();
						handler.sendMessage(msg);
						try {
							sleep(150);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AMapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag here stops the polling thread while the activity is in the background.
		VideoPlaying = false;
		AMapView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AMapView.onDestroy();
		// Removes any position or toast messages still queued so they are not handled after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs on the main thread and handles messages from the polling thread and from initGps, so
	 * view and map updates happen here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_UPDATE_SEEKBAR:

				int progress = (Integer) msg.obj;

				play_seekBar.setProgress(progress);

				SimpleDateFormat format = new SimpleDateFormat("mm:ss");
				String nowTime = format.format(new Date(progress));
				tv_playSeek.setText(nowTime);
				
				// LatLngList holds one point per second of video, so the index is the whole number
				// of seconds played; for example, progress 4500 ms selects point 4.
				int accuracy = progress / 1000;

				if (FindRelatedGPS) {
					try {
						// The index is checked against the list size because GPS extraction may
						// still be running or may have produced fewer points than the video has
						// seconds.
						if (accuracy < LatLngList.size()) {
							try {
								aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLngList.get(accuracy), 15), 100, new AMap.CancelableCallback() {
								    @Override
                                    public void onFinish() {
								    }
								    @Override
                                    public void onCancel() {
								    }
								});

								// The old marker is removed before a new one is added, so only one
								// position marker is on the map.
								if (marker != null) {
									marker.remove();
								}

								marker = aMap.addMarker(
										markerOptions.position(LatLngList.get(accuracy)));
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}

						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}

				}
				break;

			case MESSAGE_CANNOT_USE_MAP:
				ToastUtil.getShortToast(VideoWithMap.this, R.string.noNetnoOffmap);
				break;
			}
		};
	};

	/**
	 * 返回上一级页面
	 * 
	 * @param v
	 */
	public void back(View v) {
		VideoPlaying = false;
		finish();
	}

	/**
	 * The extra finish after the default back handling closes the activity; VideoPlaying is not
	 * cleared on this path, unlike back().
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Runs on a background thread. Loads raw GPS bytes whose records start with '!', works out
	 * whether a map can be shown, finds the record that matches videoDateRaw, and converts up to
	 * one record per video second into LatLngList and GpsMap.
	 */
	private void initGps(int miliseconds, String videoDateRaw){
		NotesDataHelper notesDB = new NotesDataHelper(this);
		byte[] path = notesDB.getDateLowerTargetDateRaw(videoDateRaw);
		if (path == null) {
			Log.e(TAG, "没有匹配的数据");
			// 本方法运行在子线程,控件操作切回主线程
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AMapView.setVisibility(View.GONE);
				}
			});
			FindRelatedGPS = false;
		} else {
			Log.e(TAG, "确认叹号的坐标 ");
			List<Integer> flagIndex = new ArrayList<Integer>();
			// Each '!' marks the start of a record, so flagIndex holds record start offsets in
			// byte order.
			Character key = '!';
			for (int i = 0; i < path.length; i++) {
				if ((char) path[i] == key) {
					flagIndex.add(i);
				}
			}
			Log.e(TAG, "共找到 " + flagIndex.size() + "个叹号");
			Log.e(TAG, "开始寻找当前视频对应的数据");
			// flagindex[i]表示第一个叹号的位置.
			int FirstTanHaoIndex = -1;
			//获得path文件的第一行日期record时间.
			String firstLine = new String(subBytes(path, 0, 14));
			String[] cities = notesDB.getCitiesByDateRaw(firstLine.split(",")[0]);
			// Without cities there is nothing to check the offline maps against, so the map is
			// disabled and a toast is posted through the handler.
			if(cities == null && !NetUtil.hasNet(this)){
				Log.e(TAG, "起点终点城市是null");
				FindRelatedGPS = false;
				handler.sendEmptyMessage(MESSAGE_CANNOT_USE_MAP);
				
			}else if (cities == null){
				FindRelatedGPS = false;
				handler.sendEmptyMessage(MESSAGE_CANNOT_USE_MAP);
			}else{
				// With a network and no recorder connection the online map is used and no check is
				// needed; otherwise both cities must have finished offline downloads.
				if(NetUtil.hasNet(this) && !Constant.CarRecordContant.bConnected){//有网络,则直接显示地图找点

				}else{//没网络，查口袋有没有对应的城市下载完成.	
					OfflineMapCity offlineItemStart = amapManager.getItemByCityName(cities[0]);
					OfflineMapCity offlineItemComplete = amapManager.getItemByCityName(cities[1]);
					// Both lookups assume getItemByCityName returns an item for each city name
					// stored for this record.
					boolean StartCityHasOff = offlineItemStart.getState()==OfflineMapStatus.SUCCESS? true: false;
					boolean CompleteCityHasOff = offlineItemComplete.getState()==OfflineMapStatus.SUCCESS? true: false;
					if(StartCityHasOff && CompleteCityHasOff){//有离线地图
						Log.e(TAG, "没有网络，找到离线地图");
					}else{//也没有离线地图
						Log.e(TAG, "没有网络，没有找到离线地图");
						FindRelatedGPS = false;
						handler.sendEmptyMessage(MESSAGE_CANNOT_USE_MAP);
					}
				}
				//程序走到这里意味着需要找点的城市
				if(firstLine.equalsIgnoreCase(videoDateRaw)){
					FirstTanHaoIndex = 0;
				}else{
					//定位该段gps数据是否存在对应本视频的一行数据.
					for (int i = 0; i < flagIndex.size(); i++) {
						try {
							int init = flagIndex.get(i) + 1;
							// The 14 bytes after each '!' hold that record's timestamp, which is
							// compared to the video's timestamp ignoring case.
							String temp = new String(subBytes(path, init, 14));
							if (temp.equalsIgnoreCase(videoDateRaw)) {
								Log.e(TAG, "匹配到目的日期 : " + temp);
								FirstTanHaoIndex = i;
								break;
							}
						} catch (Exception e) {
							Log.e(TAG, "定位该段gps数据是否存在对应本视频的一行数据 : " + e.toString());
						}
					}
				}
				if (FirstTanHaoIndex != -1) {
					Log.e(TAG, "开始提取对应的gps数据");
					List<String> gpsRawList = new ArrayList<String>();
					int number = 0;
					// Takes consecutive records from the match, at most one per second of video;
					// for example, a 60000 ms video takes at most 60 records.
					for (int i = FirstTanHaoIndex; i < flagIndex.size(); i++) {
						number += 1;
						// 这里循环次数是实际次数.
						if (number > (miliseconds / 1000))
							break;
						try {
							int init = flagIndex.get(i) + 1;
							// Each record is read as the 41 bytes after its '!'; a record too
							// close to the end of the data throws, is logged and is skipped.
							String temp = new String(subBytes(path, init, 41));
							gpsRawList.add(temp);
							Log.e(TAG, temp);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}
					//计算得到本视频所需的GPS数据
					GpsMap.clear();
					GpsExtractComplete = false;
					LatLngList.clear();
					//初始化坐标系转换工具
					CoordinateConverter converter = new CoordinateConverter(this);  
					// Points are given as raw GPS coordinates and converted into the map's own
					// coordinate system before being drawn.
					converter.from(CoordinateConverter.CoordType.GPS); 
					for (String s : gpsRawList) {
						try {
							String dateRaw = parseDateFromReadLine(s);
							String latiRaw = parseLatiGPSFromReadLine(s);
							String lontiRaw = parseLontiGPSFromReadLine(s);
							String startSymbol = getLatiSymbol(s);
							String completeSymbol = getLontiSymbol(s);
							// Record fields are comma-separated: 0 is the timestamp, 1 and 2 are
							// latitude and its hemisphere, 3 and 4 are longitude and its
							// hemisphere.
							LatLng sourceLatLng = SomeUtils.turnRawToGaodeLatLng(latiRaw, lontiRaw, startSymbol, completeSymbol);
							converter.coord(sourceLatLng); 
							LatLngList.add(converter.convert());
							GpsMap.put(dateRaw, new GpsRawBean(SomeUtils.computeLL(latiRaw), SomeUtils.computeLL(lontiRaw)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					GpsExtractComplete = true;
					Log.e(TAG, "gps数据提取完毕");
				} else {
					Log.e(TAG, "匹配gps数据失败,不存在对应数据");
					FindRelatedGPS = false;
				}
			}
		}	
	}
	
	private String parseDateFromReadLine(String s){
		return s.split(",")[0];
	}
	
	private String parseLatiGPSFromReadLine(String s)throws Exception{
		return s.split(",")[1];
	}
	
	private String parseLontiGPSFromReadLine(String s)
	{
		return s.split(",")[3];
	}
	
	private String getLatiSymbol(String s)
	{
		 return s.split(",")[2];
	}
	
	private String getLontiSymbol(String s)
	{
		 return s.split(",")[4];
	}
	
	/**
	 * Throws GpsExtractException until extraction has finished; afterwards returns the bean for
	 * the timestamp, or null if there is none.
	 */
	private GpsRawBean getDateRawByDate(String dateRaw)throws GpsExtractException
	{
		if(GpsMap==null||!GpsExtractComplete)
		{
			throw new GpsExtractException("GpsMap is Null");
		}
		return GpsMap.containsKey(dateRaw)?GpsMap.get(dateRaw):null;
	}
	
	/**
	 * Fits the camera to every point in LatLngList, leaving 15 px of padding around the bounds.
	 */
	private void GoBounds(){
		//创建地图边界点
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for(LatLng ll:LatLngList)
			builder.include(ll);
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));
	}
	
	
	/**
	 * Receives offline map download progress and errors from OfflineMapManager and only logs them;
	 * availability itself is checked in initGps.
	 */
	private class MOfflineMapListener implements OfflineMapManager.OfflineMapDownloadListener{
		@Override
		public void onDownload(int status, int completeCode, String downName) {
			Log.e(TAG, "onDownload");
			switch (status) {
			  case OfflineMapStatus.LOADING:
				Log.d("amap-download", "download: " + completeCode + "%" + ","
					 + downName);
				 break;
			  case OfflineMapStatus.UNZIP:
				Log.e("amap-unzip", "unzip: " + completeCode + "%"  + ","
									+ downName);
				break;
			  case OfflineMapStatus.WAITING:
				Log.d("amap-waiting", "WAITING: " + completeCode + "%"
										+ "," + downName);
				break;
			  case OfflineMapStatus.PAUSE:
				Log.d("amap-pause", "pause: " + completeCode + "%" + ","
									 + downName);
				break;
			  case OfflineMapStatus.ERROR:
				Log.e("amap-download", "download:  ERROR " + downName);
				
				break;
			  case OfflineMapStatus.EXCEPTION_AMAP:
				Log.e("amap-download", "download:  EXCEPTION_AMAP " + downName);
				break;
			  case OfflineMapStatus.EXCEPTION_NETWORK_LOADING:
				Log.e("amap-download", "download:  EXCEPTION_NETWORK_LOADING " + downName);
				break;
			  case OfflineMapStatus.EXCEPTION_SDCARD:
				Log.e("amap-download", "download:  EXCEPTION_SDCARD " + downName);
				break;
			  default:
				break;
			}
		}
		
		@Override
		public void onCheckUpdate(boolean hasNew, String name) {
			Log.e(TAG, "onCheckUpdate");
		}

		@Override
		public void onRemove(boolean success, String name, String describe) {
			Log.i("amap-demo", "onRemove " + name + " : " + success + " , " + describe);
		}
		
	}
}
