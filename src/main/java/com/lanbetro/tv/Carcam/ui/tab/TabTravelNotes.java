/*
 * Shows two swipeable pages: an online media list built from a JSON cache in preferences and
 * refreshed over EventBus, and a list of driving trips read from GPS log files. The log files are
 * split into trips at lines equal to "#", saved to a database through NotesDataHelper and then
 * deleted, and the list is reloaded from that database. Trips without start and end addresses are
 * sent to the Baidu reverse geocoder, and trips without a distance get one from the sampled track;
 * both results are saved and the list is reloaded. Worker threads do the file, database and
 * distance work, while the Handler message codes run the reload, adapter and refresh-header steps.
 * Pulling the trip list either downloads new GPS files while bConnected is set, or checks for
 * missing addresses and distances when there is internet.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.ViewHolder;
import com.lanbetro.tv.Carcam.common.bean.AppVideoBean;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.bean.GpsDownload;
import com.lanbetro.tv.Carcam.common.bean.Message_Internet_Change;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.task.thread_getGps;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.model.StartCompleteLatLng;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.activity_new_trace_nodatabase;
import com.lanbetro.tv.Carcam.ui.base.BindView;
import com.lanbetro.tv.Carcam.ui.base.CommonAdapter;
import com.lanbetro.tv.Carcam.ui.base.KJFragment;
import com.lanbetro.tv.Carcam.ui.preview.activity_gif_preview;
import com.lanbetro.tv.Carcam.ui.preview.activity_img_preview;
import com.lanbetro.tv.Carcam.ui.preview.activity_video_preview;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvAdapter;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;
import com.lanbetro.tv.Carcam.ui.tab.adapter.ViewPagerAdapter;
import com.lanbetro.tv.Carcam.ui.view.HzViewPager;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class TabTravelNotes extends KJFragment implements View.OnClickListener{
	private	View v = null;
	// 广场和游记界面轮询滑动
	@BindView(id = R.id.squareTv)
	private TextView squareTv;
	@BindView(id = R.id.activityTv)
	private TextView activityTv;
	@BindView(id = R.id.cursor)
	private View cursor;// 底部上滑动游标
	@BindView(id = R.id.vp)
	private HzViewPager viewPager;
	/**游记*/
	// 下拉刷新
	private XRefreshView xRefreshView;
	// 上次XRrefresh刷新时间的缓存
	private PreferencesUtil preferencesUtil;
	private final String TAG = "activity_new_notes_no_database";
	/**
	 * Preference key holding the last refresh time of the trip list header; COMPLETE_REFRESH
	 * writes it and initData restores it.
	 */
	private final String lastRefreshTime = "lastRefreshTime";
	private final String sp_cache_position = "CachePosition";
	private final String sp_key_start = "sp_key_start";
	private final String sp_key_complete = "sp_key_complete";

	// 底部上滑动游标
	private LinearLayout.LayoutParams lp;
	/**
	 * Left margins in pixels of the tab cursor when it sits under the left tab or the right tab;
	 * both are set in initViewpager and used as the ends of the scroll interpolation.
	 */
	private double startLeft;
	private double completeRight;
	
	private List<Data> items = new ArrayList<Data>();// 广场视频数据链表
	private List<StartCompleteLatLng> StartCompleteLatlngList = new ArrayList<StartCompleteLatLng>();// 广场首末gps经纬度链表，用于计算地理
	private List<LatLng> laLnthList = new ArrayList<LatLng>();// 经纬度链表
	private List<String> GeoList = new ArrayList<String>();// 地理字符链表
	private List<Double> distanceList = new ArrayList<Double>();// 距离链表

	private int GeoFlag = 0;
	private final int REFRESH_LV_ADAPTER = 1;
	private final int START_REFRESH = 2;
	private final int COMPLETE_REFRESH = 3;
	private final int JUST_REFRESH_ADAPTER = 7;
	private boolean ForbidenRefresh = false;
	private int no_position_decode_flag = 0;
	private final int MESSAGE_SHOW_PB = 777;
	private final int MESSAGE_HIDE_PB = 778;
	/**
	 * Trip list reload chain: MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN loads rows from the
	 * database, which sends MESSAGE_NEW_GPS_REFRESH, which may start testNoPositionList; that in
	 * turn sends the decode and distance messages below, whose results end with another database
	 * reload.
	 */
	private final int MESSAGE_NEW_GPS_REFRESH = 999;
	private final int MESSAGE_NEW_GPS_GO_DECODE = 1001;
	private final int MESSAGE_DECODE_GET_RESULT = 1002;
	private final int MESSAGE_NEW_GPS_GO_CACULATE_DISTANCE = 1003;
	private final int MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN = 1004;
	private final int SAVE_NEW_DATE_COMPLETE_GO_REFREH = 1005;
	private final int MESSAGE_ACTIVITY_STOP_REFREH = 1006;
	private final String adapterNotify = "JUST_REFRESH_ADAPTER";
	// 刷新UI界面
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.e(TAG,"刷新adapter");
				adapter.notifyDataSetChanged();
				pb_notes.setVisibility(View.GONE);
				blankCheck();
				new thread_calculate_route().start();
				break;
			case START_REFRESH:
				ForbidenRefresh = true;
				break;
			case COMPLETE_REFRESH:
				// Ends a trip list pull: re-evaluates the empty tips, hides the GPS download tip
				// and stops the header.
				blankCheck();
				ForbidenRefresh = false;
				tv_gps_download_tip.setVisibility(View.GONE);
				xRefreshView.stopRefresh();
				// 缓存最后一次刷新的时间
				long lastTime = xRefreshView.getLastRefreshTime();
				// The header reports -1 or 0 when it has no time to store, so only a real time is
				// persisted.
				if (lastTime != -1 && lastTime != 0) {
					preferencesUtil.setLong(lastRefreshTime, lastTime);
				}
				break;
			// Refreshes the LvAdapter, hides the progress bar and re-evaluates which empty tip to
			// show.
			case 7:
				adapter.notifyDataSetChanged();
				pb_notes.setVisibility(View.GONE);
				blankCheck();
				break;
			case MESSAGE_SHOW_PB:
				pb_notes.setVisibility(View.VISIBLE);
				break;
			case MESSAGE_HIDE_PB:
				pb_notes.setVisibility(View.GONE);
				break;
			case MESSAGE_NEW_GPS_REFRESH:
				// dbGpsList has just been replaced by a database load, so the list adapter is
				// given the new reference before it is redrawn.
				gpsAdapter.setDbGpsList(dbGpsList);
				gpsAdapter.notifyDataSetChanged();
				//开启地理位置解析
				//开启公里数计算
				if(Constant.CarRecordContant.bConnected || !NetUtil.hasNet(getActivity())){	
					break;
				}
				// testNoPositionList checks the network and walks the rows, so it runs off the
				// Handler's thread.
				new Thread(){
					@Override
					public void run() {
						super.run();
						testNoPositionList();
					}
				}.start();
				break;
			case MESSAGE_NEW_GPS_GO_DECODE:
				// Runs on the Handler's thread; it only issues the geocoder requests, whose
				// answers arrive later through their listeners.
				useDataBaseDecodeAllGeo();		
				break;
			case MESSAGE_DECODE_GET_RESULT:
				// Counts successful address answers; each trip needs two, one for its start and
				// one for its end, so three trips finish at a count of 6.
				no_position_decode_flag++;
				Log.e(TAG,"接收到地理解析结果："+no_position_decode_flag+" &&&& "+no_position_bean_list.size()*2);
				try{
					if(no_position_decode_flag==no_position_bean_list.size()*2){//判断地理解析是否完毕，比对已存储分数和总数
						Log.e(TAG,"地理解析结束,更新数据库");
						for(NewNotesNodatabase bean :no_position_bean_list){
							// Only trips whose start and end addresses both arrived are written;
							// the rest stay without addresses in the database.
							if(bean.getStartPosition()!=null && bean.getCompletePosition() != null){
								try{
									// Rows are keyed by the raw date text, the text before the
									// first comma of the trip's first GPS line.
									notesDB.updateStartPositionCompletePosition(bean.getDateRaw(), bean.getStartPosition(), bean.getCompletePosition());
								}catch(Exception e){
									Log.e(TAG , "更新数据库错误，也许这个时候数据库正在操作" +e.toString());
								}
							}else{
								Log.e(TAG,"网络访问失败,地理解析失败，故而跳过也");
							}
						}		
						Log.e(TAG,"地理解析数据库操作完毕，刷新");				
						CaculatingPosition = false;
						// Reloading makes the list show the saved addresses; the reload sends
						// MESSAGE_NEW_GPS_REFRESH, which runs testNoPositionList again.
						handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
					}
				}catch(Exception e){
					Log.e(TAG, e.toString());
				}
				break;
			case MESSAGE_NEW_GPS_GO_CACULATE_DISTANCE:
				// Distance sums walk every missing trip's track, so they run on a worker thread.
				new Thread(){
					@Override
					public void run() {
						useCauculateNoDistanceList();	
						super.run();	
					}
				}.start();			
				break;
			case MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN:
				CaculatingDistance = false;
				// The database read runs off the Handler's thread; its results come back as
				// MESSAGE_NEW_GPS_REFRESH and COMPLETE_REFRESH.
				new Thread(){
					@Override
					public void run() {
						useDataBaseGetGPSList();
						super.run();
					}
				}.start();
				break;
			case MESSAGE_ACTIVITY_STOP_REFREH:
				// Sent when the lookups cannot start, so the pulled header does not stay open.
				xRefreshView.stopRefresh();
				break;
			default:
				break;
			}
		}
	};

	private CommonAdapter<Data> mAdapter;
	private ListView listview;
	//切换广场/游记页面
	@Override
	public void onClick(View v) {
		// The two tab labels move the pager to page 0 or page 1.
		switch (v.getId()) {
		case R.id.squareTv:
			SwitchToPlayground(null);
			break;
		case R.id.activityTv:
			SwitchToHuodong(null);
			break;
		}
	}
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v= inflater.inflate(R.layout.tab_travel_notes, container, false);
		return v;
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Preferences must exist before initViewpager, because InitAppOnlineVideo reads the cached
		// video list from them.
		preferencesUtil = new PreferencesUtil(getActivity());	
		squareTv.setOnClickListener(this);
		activityTv.setOnClickListener(this);
		// initViewpager finds xRefreshView, squareRefreshView and lv_notes inside the page views,
		// so it has to run before the listeners and adapter below are attached.
		initViewpager();
		xRefreshView.setXRefreshViewListener(new xRefreshViewListener());
		squareRefreshView.setXRefreshViewListener(new xSquareRefreshViewListener());
		// 读取上一次XRefreshView刷新的时间
		long temp = preferencesUtil.getLong(lastRefreshTime, 0);
		if (temp != 0) {
			xRefreshView.restoreLastRefreshTime(temp);
		}		
		// The database helper must exist before the import thread at the end of this method uses
		// it.
		notesDB = new NotesDataHelper(getActivity());
		gpsAdapter = new LvGspAdapter(getActivity(), dbGpsList);
		// Registering here lets the onEventMainThread methods receive download, network and video
		// list events until onDestroy unregisters.
		EventBus.getDefault().register(this);
		df = new DecimalFormat("0.00");
		rgco = new ReverseGeoCodeOption();// 反地理编码初始化
		adapter = new LvAdapter(getActivity(), gpsList);
		// The trip list shows gpsAdapter over dbGpsList, so list positions match dbGpsList indices
		// in the item click listener.
		lv_notes.setAdapter(gpsAdapter);
		lv_notes.setOnItemClickListener(new lv_item_click_Listener());
		geoCoder = GeoCoder.newInstance();
		mGeoDecoder = new MyGeoDecoderListener();
		geoCoder.setOnGetGeoCodeResultListener(mGeoDecoder);
		// The progress bar is shown first; the import thread below hides it through
		// MESSAGE_HIDE_PB or the reload chain.
		handler.sendEmptyMessage(MESSAGE_SHOW_PB);
		new Thread(){
			@Override
			public void run() {
				useDataBaseExtracGpsFromFolderAndRefreshAdapter();	
				super.run();
			}
		}.start();
	}
	@BindView(id = R.id.lv_notes)
	private ListView lv_notes;
	@BindView(id = R.id.ll_no_notes_tip)
	private LinearLayout ll_no_notes_tip;
	@BindView(id = R.id.tv_gps_download_tip)
	private TextView tv_gps_download_tip;
	private DecimalFormat df;
	@BindView(id = R.id.pb_notes)
	private ProgressBar pb_notes;
	@BindView(id = R.id.no_networkly)
	private LinearLayout no_networkly;//无网络
	// 反地理解析
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption rgco;
	private MyGeoDecoderListener mGeoDecoder;
	private NotesDataHelper notesDB;
	private LvAdapter adapter;
	private LvGspAdapter gpsAdapter;
	private List<NewNotesNodatabase> dbGpsList;
	private XRefreshView squareRefreshView;
	private void initViewpager(){
		// Page 0 is the online media list and page 1 the trip list; mViews order sets the pager's
		// page indices.
		View viewVideolist = View.inflate(getActivity(), R.layout.activity_app_videolist, null);
		mViews.add(viewVideolist);
		View view = View.inflate(getActivity(), R.layout.activity_play_note_item_view_note, null);
		mViews.add(view);
		
		xRefreshView = (XRefreshView) view.findViewById(R.id.SwipLayout);
		squareRefreshView = (XRefreshView) viewVideolist.findViewById(R.id.squareRefreshView);
		// The trip list is taken from the page 1 view, so the adapter set in initData lands in the
		// list the pager shows.
		lv_notes = (ListView) view.findViewById(R.id.lv_notes);
		// 底部上滑动游标
		int windows_width_dp =  VLCApplication.getInstrance().WIDTH;// 屏幕宽度
		int cursor_width = DensityUtil.dip2px(getActivity(), 100f);// cursor宽度
		Log.d(TAG, "屏幕宽度::" + windows_width_dp);
		// The cursor is centred under the middle of each half of the width; with a width of 1080
		// and a cursor of 300 px, startLeft is 270 - 150 = 120 and completeRight is 810 - 150 =
		// 660.
		startLeft = (windows_width_dp * 0.25 - cursor_width / 2);// 游标长度的一半为 cursor宽度的一半-游标动画右边的一半
		Log.d(TAG, "cursor左侧起点::" + startLeft);
		completeRight = windows_width_dp * 0.75 - cursor_width / 2;
		Log.d(TAG, "cursor右侧起点::" + completeRight);
		lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 100), DensityUtil.dip2px(
				getActivity(), 3));
		// The cursor starts under the left tab, matching page 0.
		lp.setMargins((int) startLeft, 0, 0, 0);
		cursor.setLayoutParams(lp);
		
		viewPager.setAdapter(new ViewPagerAdapter(mViews));
		InitAppOnlineVideo(viewVideolist);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				Log.d(TAG, "onPageSelected : " + arg0);
				switch (arg0) {
				case 0:
					Log.e(TAG, "滑动到广场界面");
					// An empty media list shows either the empty tip or the no-network view and
					// reloads from the cache, which also posts a new fetch.
					if (items != null && items.size() > 0) {
						ll_no_notes_tip.setVisibility(View.GONE);
						no_networkly.setVisibility(View.GONE);

						initViews();
					} else {
						if (NetUtil.hasNet(getActivity()) && (!Constant.CarRecordContant.bConnected)) {
							ll_no_notes_tip.setVisibility(View.VISIBLE);
							no_networkly.setVisibility(View.GONE);
						} else {
							ll_no_notes_tip.setVisibility(View.GONE);
							no_networkly.setVisibility(View.VISIBLE);
						}		
						InitAppOnlineVideo(viewVideolist);
					}	
					break;
				case 1:
					Log.e(TAG, "滑动到游记界面");
					// The trip page only chooses between the empty tip and nothing, because its
					// data comes from the local database.
					if (dbGpsList != null && dbGpsList.size()>0 ) {
						ll_no_notes_tip.setVisibility(View.GONE);
						no_networkly.setVisibility(View.GONE);
					} else {
						ll_no_notes_tip.setVisibility(View.VISIBLE);
						no_networkly.setVisibility(View.GONE);
					}
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				//arg0:当前页面，及你点击滑动的页面    arg1:当前页面偏移的百分比   arg2:当前页面偏移的像素位置
				switch (arg0) {
				case 0:
					setImageViewPositionMargin((int) (startLeft + (completeRight - startLeft)
							* arg1));
					break;
				case 1:
					setImageViewPositionMargin((int) (completeRight - (completeRight - startLeft)
							* arg1));
					break;
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	/**
	 * Fills page 0 from the JSON stored under "GetAppVideoList", then always posts a
	 * GetAppVideoList event so a fresh copy is fetched; the fresh result arrives as
	 * ParseAppVideoList and goes through refreshView.
	 */
	void InitAppOnlineVideo(View viewVideolist){
		listview = (ListView) viewVideolist.findViewById(R.id.listview);
		String result = preferencesUtil.getString("GetAppVideoList", null);
		if(result!=null){
			AppVideoBean bean = JsonUtils.paseAppVideoList(result);
			// A cache that does not parse only triggers a fetch, and the list is not rebuilt from
			// it.
			if (bean == null) {
				EventBus.getDefault().post(new BusEvent("GetAppVideoList"));
				return;
			}					
			// The parsed bean is kept in the shared constant so refreshView and other code read
			// the same data.
			Constant.CarRecordContant.mAppVideoBean = bean;		
			items =  Constant.CarRecordContant.mAppVideoBean.getData(); 
		}	
		initViews();
		EventBus.getDefault().post(new BusEvent("GetAppVideoList"));
	}
	public void SwitchToPlayground(View v) {
		viewPager.setCurrentItem(0);
	}

	public void SwitchToHuodong(View v) {
		viewPager.setCurrentItem(1);
	}

	/**
	 * gps数据下载完毕，刷新UI界面eventbus接收数据
	 * 
	 * @param event
	 */
	public void onEventMainThread(GpsDownload event) {
		// Only the final "downloaded" event starts an import; the per-file "downloading" progress
		// events are ignored here.
		if (event.getTAG().equalsIgnoreCase("downloaded")) {
			new Thread(){
				@Override
				public void run() {
					super.run();
					useDataBaseExtracGpsFromFolderAndRefreshAdapter();
				}
			}.start();
		}
	}
	
	public void onEventMainThread(
			Message_Internet_Change event) {
		// Acts only on the JUST_REFRESH_ADAPTER tag; "YES" and other tags are ignored.
		if (!event.getTag().equalsIgnoreCase("YES")) {
			if (event.getTag().equalsIgnoreCase(adapterNotify)) {
				adapter.notifyDataSetChanged();
				pb_notes.setVisibility(View.GONE);
			}
		}
	}
	public void onEventMainThread(BusEvent event) {
		// ParseAppVideoList rebuilds the media page from the shared bean; the failure and
		// no-network events only stop its header, and no-network also updates the tips.
		if (event.getText().equalsIgnoreCase("ParseAppVideoList")) {
			refreshView();
		}else if(event.getText().equalsIgnoreCase("GetAppVideoList-onFailure")){
			squareRefreshView.stopRefresh();
		}else if(event.getText().equalsIgnoreCase("GetAppVideoList-noNet")){
			squareRefreshView.stopRefresh();
			blankCheck();
		}
	}
	/**
	 * Chooses between the empty tip and the no-network view for the page on screen; on page 0 a
	 * missing list counts as no network while bConnected is set or there is no internet, and on
	 * page 1 a null or empty dbGpsList shows the empty tip.
	 */
	private void blankCheck() {
		Log.e(TAG, "blankCheck");
		if (viewPager != null) {
			if (viewPager.getCurrentItem() == 0) {
				if (items != null && items.size() > 0) {
					ll_no_notes_tip.setVisibility(View.GONE);
					no_networkly.setVisibility(View.GONE);
				} else {
					if (NetUtil.hasNet(getActivity()) && (!Constant.CarRecordContant.bConnected)) {
						ll_no_notes_tip.setVisibility(View.VISIBLE);
						no_networkly.setVisibility(View.GONE);
					} else {
						ll_no_notes_tip.setVisibility(View.GONE);
						no_networkly.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (dbGpsList == null) {
					Log.e(TAG, "blankCheck Null");
					ll_no_notes_tip.setVisibility(View.VISIBLE);
					no_networkly.setVisibility(View.GONE);
				} else if(dbGpsList.size() == 0) {
					ll_no_notes_tip.setVisibility(View.VISIBLE);
					no_networkly.setVisibility(View.GONE);
				} else {
					ll_no_notes_tip.setVisibility(View.GONE);
					no_networkly.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		// Pending messages are dropped so that worker-thread results do not touch views after the
		// fragment is destroyed; the trip rows' maps are released.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		gpsAdapter.onDestroy();
		super.onDestroy();
	}

	/**
	 * 根据经纬度查找地址
	 * @param rgco2
	 */
	private void SearchLocation(ReverseGeoCodeOption rgco2) {
		geoCoder.reverseGeoCode(rgco2);
	}

	/**
	 * 反地理解析监听器
	 *
	 */
	class MyGeoDecoderListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
			String street = arg0.getAddressDetail().street;
			GeoList.add(street);
			handler.sendEmptyMessage(7);
			GeoFlag++;
			if (GeoFlag <= laLnthList.size() - 1) {
				SearchLocation(rgco.location(laLnthList.get(GeoFlag)));
			} else {
				// 刷新页面
				Log.e(TAG, "地理解析结束,发送消息刷新页面");
				Log.e(TAG, GeoList.size() + "");
				handler.sendEmptyMessage(7);
			}
		}
	}

	private List<String> accurateDistanceList = new ArrayList<String>();
	class thread_calculate_route extends  Thread{		
		@Override
		public void run() {
			super.run();
			for(int i=0;i<gpsList.size();i++){			
				String temp = calculateOneRouteKiloMeters(gpsList.get(i));
				accurateDistanceList.add(temp);
				Log.e(TAG,temp);
			}
			adapter.setAccurateDistanceList(accurateDistanceList);	
			handler.sendEmptyMessage(7);
		}
	}

	private String calculateOneRouteKiloMeters(NewNotesNodatabase bean) {
		String kilometers = null;
		String filename = bean.getBelongFile();
		int targetIndex = bean.getFileIndex();
		List<LatLng> latLngList = new ArrayList<LatLng>();
		try{
			bean.getBaiduLatLngList().clear();
			String Follower = null;
			int fileIndex = -1;
			String filePath = Constant.SDPath.PATH_GPS+filename;
			File file = new File(filePath);
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String Pioneer = null;
			String latiGPS = null;
			String lontiGPS = null;
			while ((Pioneer = reader.readLine()) != null) {
				if (Pioneer.equalsIgnoreCase("#")
						&& Follower == null) {
				}else if (Pioneer.equalsIgnoreCase("#")
						&& Follower != null) {
				}else if (!Pioneer.equalsIgnoreCase("#")
						&& Follower != null) {
					if (Follower.equalsIgnoreCase("#")){
						fileIndex++;				
					}else{
						if (fileIndex == targetIndex) {
							try {
						latiGPS = parseLatiGPSFromReadLine(Follower);
						lontiGPS = parseLontiGPSFromReadLine(Follower);
				latLngList.add(SomeUtils.convertGPSToBaidu(new LatLng( Double.parseDouble(StringUtil.computeLL(latiGPS)),Double.parseDouble(StringUtil.computeLL(lontiGPS)))));
								} catch (Exception e) {
									Log.e(TAG, "解析途中数据发生错误："+ e.toString());
								}
							}
						}
				}
				Follower = Pioneer;
			}
			reader.close();
			LatLng followerLatLng = null;
			double sumDistance = 0;
			int i=0;
			while(i<latLngList.size()){
				if(followerLatLng!=null){
					double temp = DistanceUtil.getDistance(latLngList.get(i) , followerLatLng);
					sumDistance+=temp;		
				}
				followerLatLng = latLngList.get(i);
				 if(latLngList.size()>5){
						i+=5;
					}else{
						i+=1;
					}
			}
			kilometers = (((int)sumDistance)/1000) + "";	
		}catch(Exception e){
			Log.e(TAG, "点击后，寻找一段路程出现错误："+e.toString());
		}
		
		return kilometers;
	}

	private boolean CaculatingDistance = false;
	/**
	 * Trips missing an address, filled by testNoPositionList and read by the geocoder callbacks
	 * and the MESSAGE_DECODE_GET_RESULT count.
	 */
	private List<NewNotesNodatabase> no_position_bean_list = new ArrayList<NewNotesNodatabase>();
	/**
	 * Trips missing a distance; a copy-on-write list lets the distance thread iterate a snapshot
	 * while testNoPositionList may clear it on another thread.
	 */
	private CopyOnWriteArrayList<NewNotesNodatabase> no_distance_bean_list = new CopyOnWriteArrayList<NewNotesNodatabase>();
	/**
	 * Splits dbGpsList into trips needing addresses and trips needing distances, then starts each
	 * job that has work; when neither has work it sends COMPLETE_REFRESH at once.
	 */
	private void testNoPositionList() {
		if(!NetUtil.hasNet(getActivity())){
			// Without internet nothing is looked up, and the pulled header is closed.
			handler.sendEmptyMessage(MESSAGE_ACTIVITY_STOP_REFREH);
		}else{	
			no_position_bean_list.clear();
			no_distance_bean_list.clear();
			CaculatingDistance = true;
			CaculatingPosition = true;
					if(dbGpsList == null){
						handler.sendEmptyMessage(MESSAGE_ACTIVITY_STOP_REFREH);						
					}else{
						for(NewNotesNodatabase bean : dbGpsList){
							if(bean.getStartPosition()==null || bean.getCompletePosition()==null){
								// Only trips with both converted start and end coordinates can be
								// looked up; the others are logged and skipped.
								if(bean.getBaiduStartLaLng()!=null && bean.getBaiduCompleteLaLng()!=null){
									no_position_bean_list.add(bean);
								}else{
									Log.e(TAG,"百度startLatLng或者completeLatLng IS NULL");
									Log.e(TAG,bean.getStartLantiGPS()+" : "+bean.getCompleteLontiGPS());
								}
							}
							// The distance check is separate from the address check, so one trip
							// can be queued in both lists.
							if(bean.getDistance()==null){
									no_distance_bean_list.add(bean);
							}
						}
						Log.e(TAG,"no_distance_bean_list : "+no_distance_bean_list.size()+":::::"+"no_position_bean_list : "+no_position_bean_list.size());
						if(no_distance_bean_list.size() + no_position_bean_list.size() == 0){
							Log.e(TAG,"不需要见多地理和距离");
							CaculatingPosition = false;
							CaculatingDistance = false;
							handler.sendEmptyMessage(COMPLETE_REFRESH);
						}else{
							if(no_position_bean_list.size()>0){
								Log.e(TAG,"地理解析缺少"+no_position_bean_list.size()+"开始检索");
									// The count must start at zero before the decode starts, or
									// the completion test in MESSAGE_DECODE_GET_RESULT would
									// compare against a stale total.
									no_position_decode_flag = 0;
									handler.sendEmptyMessage(MESSAGE_NEW_GPS_GO_DECODE);
							}else{
								CaculatingPosition = false;
							}
							if(no_distance_bean_list.size()>0){
								handler.sendEmptyMessage(MESSAGE_NEW_GPS_GO_CACULATE_DISTANCE);
							}else{
								CaculatingDistance = false;
							}
						}
					}
			}		
	}

	/**
	 * Issues two reverse geocoding requests per queued trip, start and end, each on its own
	 * GeoCoder, which its listener destroys when the answer arrives.
	 */
	private void useDataBaseDecodeAllGeo() {
		Log.e(TAG, "useDataBaseDecodeAllGeo");
		if(no_position_bean_list.size()==0){
			Log.e(TAG, "no_list is 0");				
		}else{	
			if(Constant.CarRecordContant.bConnected || (!NetUtil.hasNet(getActivity()))){
				Log.e(TAG, "地理解析没有外网");
				CaculatingPosition = false;
			}else{
					try {
							Log.e(TAG, "新世界：反向地理解析开始");
							for(int i=0;i<no_position_bean_list.size();i++){
								for(int j=0;j<2;j++){	
									// The loop indices are copied into finals so each listener
									// knows which trip and which end it answers for.
									final int k = j;	
									final int tempI = i;
									final GeoCoder mSearch = GeoCoder.newInstance();
									OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {											
										// 反地理编码查询结果回调函数
										@Override
										public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
											mSearch.destroy();
											if (result == null
													|| result.error != SearchResult.ERRORNO.NO_ERROR) {
												Log.e(TAG, "没有找到地理");
											} else {
												ReverseGeoCodeResult.AddressComponent ac = result.getAddressDetail();
												// The stored address joins city, district and street
												// with no separator.
												String addre = ac.city + ac.district + ac.street;
												Log.e(TAG, addre);
												// k equal to 0 marks the start request and 1 the end
												// request, the same split used when the requests are
												// sent below.
												if (k == 0) {
													no_position_bean_list.get(tempI).setStartPosition(addre);
												} else {
													no_position_bean_list.get(tempI).setCompletePosition(addre);
												}	
												handler.sendEmptyMessage(MESSAGE_DECODE_GET_RESULT);
											}
										}
										// 地理编码查询结果回调函数
										@Override
										public void onGetGeoCodeResult(GeoCodeResult result) {
											if (result == null
													|| result.error != SearchResult.ERRORNO.NO_ERROR) {
												return;
											}
										}
									};
									mSearch.setOnGetGeoCodeResultListener(listener);
									Log.e(TAG, "开始解析："+tempI);
									if (k == 0) {
										LatLng latLng = no_position_bean_list.get(tempI).getBaiduStartLaLng();
										mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
									} else {
										LatLng latLng = no_position_bean_list.get(tempI).getBaiduCompleteLaLng();
										mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
									}
									Log.e(TAG, "解析发出："+tempI);
								}
							}
							Log.e(TAG, "use反向地理解析函数全部发出");
							} catch (Exception e) {
								e.printStackTrace();					
								Log.e(TAG, "use解析地理错误：" + e.toString());
							}
					CaculatingPosition = false;
			}			
		}
	}
	
	private ArrayList<NewNotesNodatabase> gpsList = null;
	private void DecodeAllGeo() {
		if (NetUtil.hasNet(getActivity()) && (!Constant.CarRecordContant.bConnected)) {
			try {
				Log.e(TAG, "反向地理解析开始");
				for (int i = 0; i < gpsList.size(); i++) {
					for (int j = 0; j < 2; j++) {
						final int k = j;
						final int tempI = i;
							
								final GeoCoder mSearch = GeoCoder.newInstance();
								mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
									// 反地理编码查询结果回调函数
									@Override
									public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
										mSearch.destroy();
										if (result == null
												|| result.error != SearchResult.ERRORNO.NO_ERROR) {
											Log.e(TAG, "没有找到地理");
										} else {
											if (k == 0) {
												gpsList.get(tempI)
														.setStartPosition(
																result.getAddressDetail().street);
											} else {
												gpsList.get(tempI)
														.setCompletePosition(
																result.getAddressDetail().street);
											}
											handler.sendEmptyMessage(7);
										}
									}
									// 地理编码查询结果回调函数
									@Override
									public void onGetGeoCodeResult(GeoCodeResult result) {
										if (result == null
												|| result.error != SearchResult.ERRORNO.NO_ERROR) {
											return;
										}
									}
								});
								if (k == 0) {
									LatLng latLng = gpsList.get(i)
											.getBaiduStartLaLng();
									mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));

								} else {
									LatLng latLng = gpsList.get(i)
											.getBaiduCompleteLaLng();
									mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
								}
						
					}
				}
				Log.e(TAG, "反向地理解析函数全部发出");
			} catch (Exception e) {

				Log.e(TAG, "解析地理错误：" + e.toString());

			}
		} else {
			Log.e(TAG, "没有网络，用缓存的数据");
			SharedPreferences sp = getActivity().getSharedPreferences(sp_cache_position,Context.MODE_PRIVATE);
			String startRaw = sp.getString(sp_key_start, null);
			String completeRaw = sp.getString(sp_key_complete, null);
			if(startRaw!=null && completeRaw!=null){
				String[] start = startRaw.split(":");
				String[] complete = completeRaw.split(":");			
				for(int i=0;i<gpsList.size();i++){
					NewNotesNodatabase bean = gpsList.get(i);
					bean.setStartPosition(start[i]);
					bean.setCompletePosition(complete[i]);
				}
				handler.sendEmptyMessage(7);
			}
		
			
		}
	}
	
	// 从数据库获取游记列表
	private void useDataBaseGetGPSList() {
		// A load already in progress makes this call return without doing anything, so reloads
		// sent close together do not run twice at once.
		if(!gettingDateFromSQLite){
			gettingDateFromSQLite = true;
			Log.e(TAG,"######################useDataBaseGetGPSList########################");
			handler.sendEmptyMessage(MESSAGE_SHOW_PB);
			// The field is replaced with a new list rather than updated in place; the Handler
			// passes the new reference to gpsAdapter.
			dbGpsList  = notesDB.getData();
			Log.e(TAG, "从数据库获取数据 ::" + dbGpsList.size());
			gettingDateFromSQLite = false;
			CaculatingPosition = false;
			handler.sendEmptyMessage(MESSAGE_HIDE_PB);
			handler.sendEmptyMessage(MESSAGE_NEW_GPS_REFRESH);
			handler.sendEmptyMessage(COMPLETE_REFRESH);
		}
	}
	private boolean gettingDateFromSQLite = false;
	/**
	 * Computes the track length of every trip in no_distance_bean_list, saves it by raw date and
	 * then reloads the list; trips whose track gives no points are left without a distance.
	 */
	private void useCauculateNoDistanceList(){
		boolean savedAny = false;
		for(NewNotesNodatabase bean : no_distance_bean_list){
			List<LatLng> list = useGetBauDuLatLngList(bean);
			if (list == null || list.size() == 0) {
			} else {
				bean.setBaiduLatLngList(list);		
				LatLng followerLatLng = null;
				double sumDistance = 0;
				int i = 0;
				// Tracks over five points are sampled every fifth point: with 12 points, indices
				// 0, 5 and 10 are used and two legs are summed; tracks of up to five points use
				// every point.
				while (i < list.size()) {
					if (followerLatLng != null) {
						double temp = DistanceUtil.getDistance(
								list.get(i), followerLatLng);
						sumDistance += temp;
					}
					followerLatLng = list.get(i);
					if (list.size() > 5) {
						i += 5;
					} else {
						i += 1;
					}
				}
				String distance;
				// Totals of 100 m or less are stored as "0.01"; larger totals are kilometres with
				// two decimals, so 2345.6 m becomes "2.35".
				if (sumDistance <= 100) {
					distance = "0.01";
				} else {
					distance = df.format(sumDistance / 1000) + "";					
				}
				notesDB.saveDistance(bean.getDateRaw() , distance);
				savedAny = true;
			}
		}
		Log.e(TAG,"所有distance计算完毕");
		
		// When at least one distance was saved, reloading from the database lets the list show
		// the new values; this also clears CaculatingDistance on the main thread.
		if (savedAny) {
			handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
		} else {
			CaculatingDistance = false;
			handler.sendEmptyMessage(COMPLETE_REFRESH);
		}
	}

	private boolean CaculatingPosition = false;

	private ArrayList<View> mViews = new ArrayList<View>();

	/**
	 * Rebuilds a trip's track from its stored path, whose GPS lines are joined with '!',
	 * converting each line's raw latitude and longitude to Baidu coordinates; lines that fail to
	 * parse are logged and left out.
	 */
	private List<LatLng> useGetBauDuLatLngList(NewNotesNodatabase bean) {
		String[] temp = bean.getPath().split("!");
		List<LatLng> baiduLatLngList = new ArrayList<LatLng>();
		for(int i=0;i<temp.length;i++){
			String line = temp[i];

			try {
				String latiRaw =  parseLatiGPSFromReadLine(line);	
				String lontiRaw = parseLontiGPSFromReadLine(line);	
				LatLng latLng = SomeUtils.turnRawToLatLng(latiRaw, lontiRaw);
				LatLng BaiduLanti = SomeUtils.convertGPSToBaidu(latLng);
				baiduLatLngList.add(BaiduLanti);
				
			} catch (Exception e) {
				Log.e(TAG, "useGetBauDuLatLngList ::" + e.toString());
				e.printStackTrace();
			}
		}	
		return baiduLatLngList;
	}

	private String parseLatiGPSFromReadLine(String raw) throws Exception {
		// The latitude is the second comma-separated field of a GPS line; a line with fewer fields
		// throws.
		return raw.split(",")[1];
	}

	private String parseLontiGPSFromReadLine(String raw) {
		// The longitude is the fourth comma-separated field of a GPS line.
		return raw.split(",")[3];
	}

	private String parseTimeFromReadLine(String raw) {
		String Time ="";
		try{
		// The time is the text before the first comma; a line with no comma makes substring throw,
		// and "Error" is returned.
		Time = raw.substring(0, raw.indexOf(","));
		}catch(Exception e ){
			Log.e(TAG,raw);
			Log.e(TAG,e.toString());
			Time = "Error";
		}
		
		return Time;
	}
	/**
	 * 将gps文件头尾时分秒，传递为时间
	 * 
	 * @return
	 */
	private String getDurationFromRaw(String startRaw, String completeRaw) {
		// 20160107163713 , year+mouth+day+hour+minutes+second
		// 将日期转移之后的字符串
		String startStr = startRaw
				.substring(startRaw.indexOf("2"));
		// Both times are trimmed to start at their first '2' character, then characters 8 to 11
		// give the hour and minute.
		String endStr = completeRaw.substring(completeRaw.indexOf("2"));
		String durationStart = startStr.substring(8, 12);
		String durationComplete = endStr.substring(8, 12);
		// For a start of 20160107163713 and an end of 20160107181502 this yields "16:37-18:15".
		String startTime = durationStart.substring(0, 2) + ":"
				+ durationStart.substring(2);
		String completeTime = durationComplete.substring(0, 2) + ":"
				+ durationComplete.substring(2);
		String timeLine = startTime + "-" + completeTime;
		return timeLine;
	}

	private String getSpendFromRaw(String durationStartRaw,
			String durationCompleteRaw) {
		// Returns the time between the two stamps as hours and minutes, dropping whole days and
		// seconds, or "Error" when either does not parse.
		String startStr = durationStartRaw.substring(durationStartRaw
				.indexOf("2"));
		String endStr = durationCompleteRaw.substring(durationCompleteRaw
				.indexOf("2"));
		String spend = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			Date st = sdf.parse(startStr);
			Date com = sdf.parse(endStr);
			long l = com.getTime() - st.getTime();
			long day = l / (1000 * 60 * 60 * 24);
			// From 16:37:13 to 18:15:02 the difference is 5869 s, so day is 0, hour is 1 and min
			// is 37, giving "1h37min".
			long hour = (l / (1000 * 60 * 60) - day * 24);
			long min = ((l / (60 * 1000) - 24 * day * 60 - hour * 60));
			spend = hour + "h" + min + "min";
		} catch (ParseException e) {
			e.printStackTrace();
			spend = "Error";
		}
		return spend;
	}

	private String getDayFromRaw(String raw) {
		String temp = raw.substring(raw.indexOf("2"));
		// After trimming to the first '2', characters 4 to 7 are month and day, so 20160107163713
		// gives "01-07".
		String startTimeRaw = temp.substring(4, 8);
		String date = startTimeRaw.substring(0, 2) + "-"
				+ startTimeRaw.substring(2);
		return date;
	}

	class GpsHttpCallBack implements INetCallBack {

		@Override
		public void onFail(HttpResponse response, int mode) {
			Log.e(TAG, "下载gps_json信息失败 ：");
			// A failed request for the GPS file list still closes the pulled header.
			handler.sendEmptyMessage(COMPLETE_REFRESH);
		}

		@Override
		public void onSuccess(HttpResponse response, int mode) {
			Log.d(TAG, "上传记录仪信息成功");

			// 处理返回的数据

			HttpEntity entity = response.getEntity();
			try {
				String t = EntityUtils.toString(entity);
				// A good reply goes to processJson, which starts the download thread; the header
				// is closed later when the downloaded files have been imported.
				processJson(t);
				Log.e(TAG,t);
			} catch (org.apache.http.ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the folder name and file names from the JSON, builds the download base URL from the
	 * folder and starts one thread that fetches every listed file.
	 */
	private void processJson(String raw) {
		Log.e(TAG, raw == null ? "raw is null" : raw);

		try {
			HashMap<String, Object> map = parseGpsJson(raw);
			String folder = (String) map.get("gpsfolder");
			String URL_DownloadGps = "http://192.168.1.1/" + folder + "/";
			@SuppressWarnings("unchecked")
			HashSet<String> list = (HashSet<String>) map.get("gpsdata");
			Log.e(TAG, raw == null ? "raw is null" : raw);
			new thread_download_gpsdata(URL_DownloadGps, list).start();
		} catch (JSONException e1) {
			Log.e(TAG, e1.toString());
			e1.printStackTrace();
		}

	}

	/**
	 * Expects an object with a "gpsfolder" string and a "gpsdata" array of file names; the names
	 * go into a HashSet, so duplicates are downloaded once.
	 */
	private HashMap<String, Object> parseGpsJson(String raw)
			throws JSONException {
		JSONObject father = new JSONObject(raw);
		String gpsfolder = father.getString("gpsfolder");
		JSONArray gpsdata = father.getJSONArray("gpsdata");
		HashSet<String> gpsDataList = new HashSet<String>();
		for (int i = 0; i < gpsdata.length(); i++) {
			String data = gpsdata.getString(i);
			gpsDataList.add(data);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gpsfolder", gpsfolder);
		map.put("gpsdata", gpsDataList);
		return map;
	}

	/**
	 * 从SD卡上面把文件解析之后的内容存到数据库
	 */
	private void useDataBaseExtracGpsFromFolderAndRefreshAdapter() {
			// Splits each GPS file into trips at lines equal to "#", stores each trip through
			// newProcessYIduanLuCheng, records the file name with its hash and deletes the file;
			// with no folder or no files it goes straight to the database reload.
			Log.e(TAG, "开始处理sd上的gps文件");
			String filePath = Constant.SDPath.PATH_GPS;
			File gpsDirectory = new File(filePath);
			if (!gpsDirectory.exists()) {
				Log.e(TAG, "GPS文件不存在");
				handler.sendEmptyMessage(MESSAGE_HIDE_PB);
				handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
			} else {
				File[] gpsFiles = gpsDirectory.listFiles();
				if (gpsFiles == null) {
					Log.e(TAG, "GPS文件里没有子文件");
					handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
				}else if(gpsFiles.length == 0){
					Log.e(TAG, "GPS文件里没有子文件");
					handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
				} else {
					// Follower keeps the previous line and is shared across files, so a file's
					// first line is judged against the last line of the file before it.
					String Follower = null;
					for (File file : gpsFiles) {
						BufferedReader reader = null;
						StringBuilder pathTemp = new StringBuilder();
						try {
							reader = new BufferedReader(new FileReader(file));
							String Pioneer = null;
							while ((Pioneer = reader.readLine()) != null) {
								// For the lines "#", "a", "b", "#", "c" the path grows to "a!b",
								// is stored at the second "#", then restarts as "c", which the
								// call after the loop stores.
								if (Pioneer.equalsIgnoreCase("#")
										&& Follower == null) {
								} else if (Pioneer.equalsIgnoreCase("#")
										&& Follower != null) {
									// 一段路程结束，存入数据库
									newProcessYIduanLuCheng(pathTemp);									
									//初始化
									pathTemp = new StringBuilder();
								}
								if (!Pioneer.equalsIgnoreCase("#")
										&& Follower != null) {
									if (Follower.equalsIgnoreCase("#")) {
										pathTemp.append(Pioneer);
									} else {
										pathTemp.append("!"+Pioneer);
									}
								}
								Follower = Pioneer;
							}
							// The text after the last "#" is stored too; newProcessYIduanLuCheng
							// ignores trips of 60 lines or fewer.
							newProcessYIduanLuCheng(pathTemp);
							// Recording and deleting happen only when the whole file was read
							// without an exception; a file that fails stays in the folder for the
							// next import.
							notesDB.recordGpsFileProcessed(file.getName() , SomeUtils.getFUCKMD5(file) );
							// 存完之后，删除文件
							String path = file.getAbsolutePath();
							SomeUtils.deleteFile(path);
						} catch (FileNotFoundException e) {
							Log.e(TAG, "解析gps文件错误，未找到文件");
						} catch (IOException e) {
							Log.e(TAG,
									"解析gps文件错误，文件读取流错误 :" + e.toString());
							e.printStackTrace();
						} catch (Exception e) {
							Log.e(TAG, "解析gps文件错误");
							e.printStackTrace();
						} finally {
							if (reader != null && reader != null) {
								try {
									reader.close();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					Log.e(TAG , "gps文件保存数据库完毕,刷新页面,删除已经解析过的文件");
					// COMPLETE_REFRESH closes the header first, then the reload shows the newly
					// stored trips.
					handler.sendEmptyMessage(COMPLETE_REFRESH);
					handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
				}
			}
	}
	//解析后的gps文件保存到数据库
	private void newProcessYIduanLuCheng(StringBuilder temp){
		// Stores one trip taken from its '!'-joined GPS lines; the first and last lines give the
		// date, the start and end times and the start and end coordinates.
		String[] temps = temp.toString().split("!");
		// Trips of 60 lines or fewer are dropped without being saved.
		if (temps.length > 60) {
			
			Log.e(TAG,temps[0]);
			String firstLine = temps[0]; 
			String lastLine = temps[temps.length-1];	
			String date = getDayFromRaw(firstLine);
			String startTimeRaw = parseTimeFromReadLine(firstLine);
			String endTimeRaw = parseTimeFromReadLine(lastLine);
			String duration = null;
			String spend = null;
			try {
				spend = getSpendFromRaw(startTimeRaw, endTimeRaw);
				// A spend with no whole hours, such as "0h25min", is shortened to "25min".
				if(spend.startsWith("0")){
					spend = spend.substring(2);
				}
			} catch (Exception e) {
				Log.e(TAG,e.toString());
			}
			try {
				duration = getDurationFromRaw(startTimeRaw, endTimeRaw);
			} catch (Exception e) {
				Log.e(TAG,e.toString());
			}
			String startLantiRaw = null;
			String startLonRaw = null;
			String completeLantiRaw = null;
			String completeLonRaw = null;
			try{
				startLantiRaw = parseLatiGPSFromReadLine(firstLine);
				startLonRaw = parseLontiGPSFromReadLine(firstLine);
				completeLantiRaw = parseLatiGPSFromReadLine(lastLine);
				completeLonRaw = parseLontiGPSFromReadLine(lastLine);
			}catch(Exception e){
				Log.e(TAG , "新世界保存横坐标 + " +e.toString() + firstLine +"***"+lastLine);
				e.printStackTrace();
			}
			String path = temp.toString();
			// The row key is the text before the first comma of the first line; the same value is
			// later used as dateRaw for address and distance updates.
			notesDB.saveDateDurationSpendPathStartRawCompleteRaw(firstLine.substring(0, firstLine.indexOf(",")),date, duration,
					spend, path,startLantiRaw,startLonRaw,completeLantiRaw,completeLonRaw);
		}

	}

	/**
	 * 线程下载gps数据
	 */
	class thread_download_gpsdata extends Thread {
		private String url_download;
		private HashSet<String> list;
		private String filePath = Constant.SDPath.PATH_GPS;
		/**
		 * Downloads each file name in the set from the given base URL into the GPS folder, then
		 * posts a "downloaded" event with the failure count, which starts the import.
		 */
		public thread_download_gpsdata(String url_download, HashSet<String> list) {
			super();
			this.url_download = url_download;
			this.list = list;
		}

		@Override
		public void run() {
			Log.i(TAG, "开始下载gps数据");
			Iterator<String> iter = list.iterator();
			int flag = 0;
			int downloadFail = 0;
			while (iter.hasNext()) {
				flag++;
				Log.e(TAG, "开始下载第" + flag + "个gps数据");
				// Posts progress such as "2 / 5" before each file.
				EventBus.getDefault().post(
						new GpsDownload(flag + " / " + list.size(),
								"downloading"));
				String gps = iter.next();
				InputStream in = null;
				FileOutputStream out = null;
				File targetFile = null;
				try {
					File targetFileDirectory = new File(filePath);
					targetFile = new File(targetFileDirectory, gps);
					// A name whose canonical path falls outside the GPS folder is counted as a
					// failure and not downloaded.
					if (!isInsideDirectory(targetFileDirectory, targetFile)) {
						Log.e(TAG, "gps文件名无效：" + gps);
						downloadFail++;
						continue;
					}
					URL url = new URL( url_download + gps);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Timeouts of 2 s to connect and 5 s to read keep one unresponsive file from
					// holding up the rest of the loop for long.
					conn.setConnectTimeout(2000);
					conn.setReadTimeout(5000);
					// Only a 200 reply is written to disk; other codes are logged and not counted
					// in downloadFail.
					if (conn.getResponseCode() == 200) {
						in = conn.getInputStream();
						if (!targetFileDirectory.exists()) {
							targetFileDirectory.mkdirs();
						}
						out = new FileOutputStream(targetFile);// 自动创建了文件
						byte[] buff = new byte[1024];
						int len = 0;
						while ((len = in.read(buff)) != -1) {	
							out.write(buff, 0, len);
							out.flush();
						}
					} else {
						Log.e(TAG,"网络请求返回值"+ conn.getResponseCode());
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
					downloadFail++;
					e.printStackTrace();
					// An output stream means the file was created, so the partly written file is
					// removed after a read or write error.
					if (out != null) {
						targetFile.delete();
					}
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						Log.e(TAG, e.toString());
						e.printStackTrace();
					}
				}
			}
			Log.i(TAG, list.size() + "个GPS文件已经下载完毕");
			GpsDownload msg = new GpsDownload(null, "downloaded");
			msg.setDownloadFailNumber(downloadFail);
			EventBus.getDefault().post(msg);
			super.run();
		}

		/**
		 * Compares canonical paths, so "." and ".." segments are resolved first; the separator
		 * added to the prefix keeps a sibling folder such as "gps2" from matching "gps", and the
		 * length test rejects a name that resolves to the folder itself.
		 */
		private boolean isInsideDirectory(File directory, File file) throws IOException {
			String dirPath = directory.getCanonicalPath();
			String targetPath = file.getCanonicalPath();
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
		}
	}

	class lv_item_click_Listener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				
				// Positions index dbGpsList, the list behind gpsAdapter; any exception here, such
				// as a missing row, shows a toast instead of opening the trip.
				NewNotesNodatabase bean = dbGpsList.get(position);
				String	start = bean.getStartPosition();
				String com = bean.getCompletePosition();
				Bundle bundle = new Bundle();
				bundle.putString("start", start);
				bundle.putString("com", com);
				// The "duration" extra carries the spend and "timeLine" carries the start-end
				// clock range.
				bundle.putString("duration",bean.getSpend());
				bundle.putString("date", bean.getDate());
				bundle.putString("timeLine", bean.getDuration());
				bundle.putString("dateRaw", bean.getDateRaw());
				bundle.putString("kiloMeters", bean.getDistance());
				showActivity(getActivity(), activity_new_trace_nodatabase.class, bundle);
			} catch (Exception e) {
				Log.e(TAG,e.toString());
				Toast.makeText(getActivity(), "解析地理中",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/*
	 * 设置游标位置
	 */
	private void setImageViewPositionMargin(int marginLeft) {
		// The same LayoutParams object is changed and set again so the cursor moves to the new
		// left margin.
		lp.setMargins(marginLeft, 0, 0, 0);

		cursor.setLayoutParams(lp);

	}

	/**
	 * Stops the media header, then rebuilds the media list from the shared bean when it holds
	 * data; any exception is dropped.
	 */
	void refreshView() {
		squareRefreshView.stopRefresh();
		try {
			if (Constant.CarRecordContant.mAppVideoBean!=null&&Constant.CarRecordContant.mAppVideoBean.getData()!=null) {
				items = Constant.CarRecordContant.mAppVideoBean.getData();
				if (items != null ) {
					ll_no_notes_tip.setVisibility(View.GONE);
					no_networkly.setVisibility(View.GONE);
					initViews();
				} 
			} 
		} catch (Exception e) {
		}

	}
	void initViews() {

		try {
			// A new adapter is built over items on each call, so replacing items takes effect only
			// through this method.
			listview.setAdapter(mAdapter = new CommonAdapter<Data>(
					getActivity().getApplicationContext(), items,
					R.layout.item_app_video) {

				@Override
				public void convert(ViewHolder mViewHolder, Data item) {
					mViewHolder.setText(R.id.title, item.getName());
					String strDesc = item.getDesc();
					// Descriptions longer than 24 characters are cut to their first 23; a
					// 24-character description is shown whole.
					if (strDesc.length() > 24) {
						strDesc = strDesc.substring(0, 23);
					}
					mViewHolder.setText(R.id.description, strDesc);
					mViewHolder.setText(R.id.time, item.getDate());
					ImageView imgv = (ImageView) mViewHolder.getView(R.id.img);
					ImageView imgplay = (ImageView) mViewHolder
							.getView(R.id.imgplay);
					ImageLoader.getInstance().displayImage(item.getIcon(),
							imgv, ImageOptionUtils.getNoCacheOption(R.color.white));
					String strType = item.getType();
					// The play icon is shown for any type containing "video".
					if (strType != null && strType.contains("video")) {
						imgplay.setVisibility(View.VISIBLE);
					} else {
						imgplay.setVisibility(View.GONE);
					}
					imgv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PreViewMedia(item);
						}
					});
				}



			});

		} catch (Exception e) {
			e.toString();
		}
	}

	void PreViewMedia(Data item) {

		// Previews open only with internet and bConnected unset; otherwise a no-internet toast is
		// shown.
		if (NetUtil.hasNet(getActivity()) && (!Constant.CarRecordContant.bConnected)) {
			if (item != null) {
				Intent intent = new Intent();  
				Bundle bundle = new Bundle();  
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				// Types other than image, gif or video have no preview screen, so nothing is
				// started for them.
				if(item.getType().equalsIgnoreCase("image")){
					intent.setClass(getActivity(), activity_img_preview.class);
				}else if(item.getType().equalsIgnoreCase("gif")){
					intent.setClass(getActivity(), activity_gif_preview.class);
				}else if(item.getType().equalsIgnoreCase("video")){
					intent.setClass(getActivity(), activity_video_preview.class);
				}else{
					return;
				}
				
				startActivity(intent);
			}

		} else {
			String text = getResources().getString(
					R.string.you_not_have_internet);
			Toast.makeText(getActivity().getApplicationContext(), text,
					Toast.LENGTH_SHORT).show();
		}

	}
	// 广场下拉刷新
	class xSquareRefreshViewListener implements XRefreshView.XRefreshViewListener {

		@Override
		public void onRefresh() {
			// Pulling the media page only posts a fetch request; the result comes back through
			// onEventMainThread(BusEvent).
			EventBus.getDefault().post(
					new BusEvent("GetAppVideoList"));
		}

		@Override
		public void onRelease(float direction) {
			Log.e(TAG,"XRefreshView : onRelease");
			
		}

		@Override
		public void onLoadMore(boolean isSlience) {
		}

		@Override
		public void onHeaderMove(double headerMovePercent, int offsetY) {

		}
	}
	
	// 游记下拉刷新
	class xRefreshViewListener implements XRefreshView.XRefreshViewListener {

		@Override
		public void onRefresh() {
			Log.e(TAG,"XRefreshView : onRefresh");
			// While bConnected is set, a pull asks for the GPS file list through thread_getGps,
			// and GpsHttpCallBack continues from the reply.
			if (Constant.CarRecordContant.bConnected) {
				Log.e(TAG,"XRefreshView : onRefresh : 请求gps数据的json");
				new thread_getGps(getActivity(),new GpsHttpCallBack()).start();
			}else{
				Log.e(TAG,"XRefreshView : onRefresh : 连接的是外网，查看是否需要地理解析");
				// Otherwise, with internet, the pull checks for trips missing addresses or
				// distances, and that chain ends with COMPLETE_REFRESH.
				if (NetUtil.hasNet(getActivity()) && (!Constant.CarRecordContant.bConnected)) {			
				new Thread(){
					@Override
					public void run() {
						super.run();
						Log.e(TAG,"有外网，检查时候有需要解析的数据");
						testNoPositionList();
					}
				}.start();	
			}else{
					String text = getResources().getString(
							R.string.you_not_have_internet);
					Toast.makeText(getActivity().getApplicationContext(), text,
							Toast.LENGTH_SHORT).show();
					// Without internet the header is closed at once after the toast.
					xRefreshView.stopRefresh();
				}								
			}
		}

		@Override
		public void onRelease(float direction) {
			Log.e(TAG,"XRefreshView : onRelease");
			
		}

		@Override
		public void onLoadMore(boolean isSlience) {
		}

		@Override
		public void onHeaderMove(double headerMovePercent, int offsetY) {

		}
	}

}
