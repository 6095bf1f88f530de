/*
 * Manages Baidu offline maps across two pager pages, with a sliding underline under the tabs. The
 * first page shows hot and all cities, or search results in their place. The second page lists
 * stored maps. Adapters report download, pause and remove requests through the IClickCallback and
 * LocalMapListener methods, which set cityid and call MKOfflineMap. SDK progress arrives in
 * onGetOfflineMapState and ends in updateView, which reloads stored maps and refreshes whichever
 * city list is showing. A Handler swaps search results and the city list, and onPause pauses
 * running tasks.
 */
package com.lanbetro.tv.Carcam.ui.offmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.KeyboardUtil;
import com.lanbetro.tv.Carcam.ui.offmap.adatper.CityAdapter;
import com.lanbetro.tv.Carcam.ui.offmap.adatper.ExpandableAdapter;
import com.lanbetro.tv.Carcam.ui.offmap.adatper.LocalMapAdapter;
import com.lanbetro.tv.Carcam.ui.tab.adapter.ViewPagerAdapter;
import com.lanbetro.tv.Carcam.ui.view.HzViewPager;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

/**
离线地图下载管理
 */
public class OffMapActivity extends Activity implements MKOfflineMapListener, ExpandableAdapter.IClickCallback, LocalMapAdapter.LocalMapListener{
	/**
	 * Created and initialised in onCreate before initView, because initView and getChildDatas read
	 * city lists from it straight away.
	 */
	private MKOfflineMap mOffline = null;//离线地图的接口
	private HzViewPager viewPager;
	private View cursor;
	private LinearLayout.LayoutParams lp;
	/**
	 * Left margin of the underline while the first page shows; completeRight is the margin for the
	 * second page. Both are worked out in initViewPager.
	 */
	private double startLeft;
	private double completeRight;
	private EditText  cityNameView;
	private LinearLayout searchLy;
	//当前下载的城市id
	private int cityid;
	/** 开始下载后是否切换到已下载地图列表*/
	private boolean isSkip=false;
	/** 城市列表是否正在滚动*/
	private boolean isSmooth = false;
	
	private TextView title;
	
	private ArrayList<View> mViews = new ArrayList<View>();
	
	private View allCity;
	private View downlaodCity;
	
	private ArrayList<String>  groupListData ;
	private ArrayList<List<MKOLSearchRecord>> childListDataUser;
	private ExpandableListView expandableListView;
	private ExpandableAdapter expandableAdapter;
	
	//搜索
	private LinearLayout searchListLy;
	/**
	 * Replaced on every search. search() turns a null or empty result into a new empty list, so
	 * the handler always builds its adapter over a list.
	 */
	ArrayList<MKOLSearchRecord> searCities = new ArrayList<MKOLSearchRecord>();
	private CityAdapter searchAdapter = null;
	private ListView localMapListView;
	private ArrayList<MKOLUpdateElement>  localMapList = null;
	private LocalMapAdapter lAdapter = null;
	private LinearLayout lm;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://恢复城市列表
				expandableListView.setVisibility(View.VISIBLE);
				searchListLy.setVisibility(View.GONE);
				break;
			case 1://显示搜索结果
				// A new adapter is built each time because search() replaces searCities with a
				// different list object.
				searchAdapter = new CityAdapter(OffMapActivity.this, searCities, OffMapActivity.this);
				searchAdapter.setMap(mOffline);
				ListView searchCityList = (ListView) allCity.findViewById(R.id.searchList);
				searchCityList.setAdapter(searchAdapter);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_off_map);
		
		mOffline = new MKOfflineMap();
		mOffline.init( this);
		// The group titles must exist before initView, since getChildDatas makes one child list
		// per entry: hot cities first, then all cities.
		groupListData = new ArrayList<>();
		groupListData.add(getString(R.string.hotcity));
		groupListData.add(getString(R.string.allstate));
		initView();
	}
	
	/**
	 * 
	 *方法功能描述：初始化View
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.titleTv);
		title.setText(getString(R.string.offmap));
		viewPager = (HzViewPager) findViewById(R.id.viewpager);
		cityNameView = (EditText) findViewById(R.id.city);
		cityNameView.addTextChangedListener(new EditChangedListener());
		
		cursor = findViewById(R.id.cursor);
		searchLy = (LinearLayout) findViewById(R.id.searchLy);
		allCity = View.inflate(OffMapActivity.this, R.layout.offmap_viewpager_city, null);
		downlaodCity = View.inflate(OffMapActivity.this, R.layout.offmap_viewpager_download, null);
		
		//城市列表
		expandableListView = (ExpandableListView) allCity.findViewById(R.id.expandList);
		searchListLy = (LinearLayout)allCity.findViewById(R.id.searchlist_layout);
		childListDataUser = getChildDatas();
		expandableAdapter = new ExpandableAdapter(mOffline ,OffMapActivity.this, this,groupListData, childListDataUser);
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(expandableAdapter);
		// Every group starts expanded, so both city lists are visible without taps.
		for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
		// Keeps isSmooth true while the list is dragged or flinging. During that time updateView
		// skips refreshing the city lists.
		expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE://停止滚动
						Log.d("zwh", "SCROLL_STATE_IDLE" );
						isSmooth = false;
						break;
					case SCROLL_STATE_TOUCH_SCROLL://手指触摸滚动
						Log.d("zwh", "SCROLL_STATE_TOUCH_SCROLL" );
						isSmooth = true;
						break;
					case SCROLL_STATE_FLING://松手后惯性滑动
						Log.d("zwh", "SCROLL_STATE_FLING" );
						isSmooth = true;
						break;
				}
			}
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		//已下载地图列表
		initViewPager();
		// A null result is replaced by an empty list so that LocalMapAdapter always gets a list.
		// The same guard is repeated wherever this list is reloaded.
		localMapList = mOffline.getAllUpdateInfo();
		if ( localMapList == null ) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		localMapListView = (ListView)downlaodCity.findViewById(R.id.localmaplist);
		lAdapter = new LocalMapAdapter(this, localMapList, this);
		localMapListView.setAdapter(lAdapter);
		lm = (LinearLayout)downlaodCity.findViewById(R.id.localmap_layout);
		// The stored-map layout stays hidden until the second page is selected.
		lm.setVisibility(View.GONE);
		expandableListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 
	 *方法功能描述：初始化ViewPager
	 */
	private void initViewPager() {
		int cursor_width = DensityUtil.dip2px(this,100);
		int windows_width_dp = VLCApplication.getInstrance().WIDTH;
		//计算下划线在左右两页时的左边距
        startLeft = windows_width_dp * 0.25-cursor_width/2;
        // Each margin centres the cursor under the quarter or three-quarter point of the width.
        // With WIDTH 1080 and cursor_width 300 px, startLeft is 270 - 150 = 120 and completeRight
        // is 810 - 150 = 660. cursor_width/2 is integer division.
        completeRight = windows_width_dp*0.75-cursor_width/2;
        lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 100), DensityUtil.dip2px(this, 3));
        lp.setMargins((int) startLeft, 0, 0, 0);
        cursor.setLayoutParams(lp);
        mViews.add(allCity);
        mViews.add(downlaodCity);
		viewPager.setAdapter(new ViewPagerAdapter(mViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				switch (pos) {
				case 0:
					clickCityListButton(null);
					break;
				case 1:
					clickLocalMapListButton(null);
					break;
				}
			}

			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
				switch (pos) {
				case 0:
					// Moves the cursor linearly with the drag. With the numbers above,
					// positionOffset 0.5 from page 0 gives 120 + 540 × 0.5 = 390.
					setImageViewPositionMargin((int) (startLeft+(completeRight-startLeft)*positionOffset));
					break;
				case 1:
					// From page 1 the offset is subtracted, so at offset 0 the cursor rests at
					// completeRight.
					setImageViewPositionMargin((int) (completeRight-(completeRight-startLeft)*positionOffset));
					break;
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * 
	 *方法功能描述：重新定位下划线
	 *@param mar 间距
	 */
	private void setImageViewPositionMargin(int mar) {
		// Reuses the single lp object from initViewPager and sets it again so that the new margin
		// takes effect.
		lp.setMargins(mar, 0, 0, 0);
		cursor.setLayoutParams(lp);
	}
	
	public void clickCityListButton(View view){
		lm.setVisibility(View.GONE);
		// isShown is true only while the search results layout and its parents are visible, so an
		// open search keeps the city list hidden.
		if (searchListLy.isShown()){
			expandableListView.setVisibility(View.GONE);
		}else {
			expandableListView.setVisibility(View.VISIBLE);
		}
		searchLy.setVisibility(View.VISIBLE);
		if (expandableAdapter != null)
			expandableAdapter.notifyDataSetChanged();
	}
	public void clickLocalMapListButton(View view){
		lm.setVisibility(View.VISIBLE);
		expandableListView.setVisibility(View.GONE);
		// Reloads stored maps each time this page is shown, so progress made elsewhere appears.
		localMapList = mOffline.getAllUpdateInfo();
		if ( localMapList == null ) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		if (lAdapter != null) {
			lAdapter.setLocalMapList(localMapList);
			lAdapter.notifyDataSetChanged();
		}
	}
	
	//切换到城市列表页
	public void selone(View v){
		// If the page changes, setCurrentItem fires onPageSelected, which runs
		// clickCityListButton.
		viewPager.setCurrentItem(0);
		searchLy.setVisibility(View.VISIBLE);
	}
	//切换到已下载地图页
	public void seltwo(View v){
		viewPager.setCurrentItem(1);
		searchLy.setVisibility(View.GONE);
		
	}
	
	//查找城市按钮触发事件
	public void search(View v) {
		KeyboardUtil.hideKeyboard(this, cityNameView);
		// 搜索离线地图城市，无结果时可能返回null
		searCities = mOffline.searchCity(cityNameView.getText().toString());
		expandableListView.setVisibility(View.GONE);
		searchListLy = (LinearLayout)allCity.findViewById(R.id.searchlist_layout);
		searchListLy.setVisibility(View.VISIBLE);
		// A null result and an empty result both end in message 1, the second over a new empty
		// list, so old results are cleared either way.
		if(searCities != null && searCities.size() != 0){
			Log.d("zwh", "搜索结果-----");
			handler.sendEmptyMessage(1);
		}else {
			searCities = new ArrayList<MKOLSearchRecord>();
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * 开始下载
	 */
	public void start(View v){
		// Reads the cityid field, which download and LocalMapDownloadSuccess set before calling
		// here. Any other caller gets the last stored id, or 0 before any was set.
		mOffline.start(cityid);
		// isSkip, also set by the caller, decides whether starting a download switches to the
		// stored-map page.
		if(isSkip){
			seltwo(null);
		}
		Log.d("zwh", "开始下载离线地图. cityid: " + cityid);
		updateView();
	}
	public void stop(View v){
		mOffline.pause(cityid);
		updateView();
	}
	public void remove(View v){
		mOffline.remove(cityid);
		updateView();
	}
	public void updateView(){
		
		// The stored-map list is always refreshed. Search results refresh only while shown.
		// Otherwise the lists refresh only when not scrolling, and the expandable list only when
		// isSkip is false.
		localMapList = mOffline.getAllUpdateInfo();
		if ( localMapList == null ) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		lAdapter.setLocalMapList(localMapList);
		lAdapter.notifyDataSetChanged();
		if(searchListLy.isShown()){	//搜索结果页显示中
			if(searchAdapter != null){
				searchAdapter.notifyDataSetChanged();
			}
		}else if(!isSmooth){//列表未滚动时才刷新
			lAdapter.notifyDataSetChanged();
			if(!isSkip){
				expandableAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	protected void onPause() {
		// 暂停状态为1或2的离线地图下载任务
		List<MKOLUpdateElement> temps = mOffline.getAllUpdateInfo();
		if(temps != null && temps.size() > 0){
			for(MKOLUpdateElement e : temps){
				if(e != null && (e.status == 1||  e.status == 2)){
					mOffline.pause(e.cityID);
				}
			}
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 离线地图回调接口
	 */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
			// The state value is passed to getUpdateInfo as the city id. The view refreshes only
			// when that lookup returns an element.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			// 处理下载进度更新提示
			if (update != null) {
				updateView();
			}
			break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			// 有新离线地图安装
			Log.d("OffMapActivity", String.format("add offlinemap num:%d", state));
			break;
		}
	}
	
	@Override
	public void download(int cityid, boolean isskip) {
		// Both fields are written before start(), which reads them.
		this.cityid = cityid;
		this.isSkip = isskip;
		start(null);
	}
	
	@Override
	public void pausedownload(int cityid) {
		mOffline.pause(cityid);
		Log.d("zwh", "暂停下载");
		updateView();
	}
	@Override
	public void LocalMapDownloadSuccess(int id) {
		Log.d("zwh", "LocalMapDownloadSuccess");
		// Restarts the download for id with isSkip false, so the pager stays on the current page.
		cityid = id;
		isSkip = false;
		start(null);
	}
	@Override
	public void LocalMapRemove(int id) {
		Log.d("zwh", "LocalMapRemove");
		// Removes by the given id and leaves the cityid field unchanged.
		mOffline.remove(id);
		updateView();
	}
	
	/**
	 * 方法功能描述：返回
	 */
	public void back(View v){
		finish();
	}
	
	/**
	 * 
	 *方法功能描述：准备孩子数据
	 */
	private ArrayList<List<MKOLSearchRecord>> getChildDatas() {
		ArrayList<List<MKOLSearchRecord>> groupList = new ArrayList<List<MKOLSearchRecord>>();
		ArrayList<MKOLSearchRecord> records1 = mOffline.getHotCityList(); //热门城市
		ArrayList<MKOLSearchRecord> records2 = mOffline.getOfflineCityList(); //全部城市
		// One child list per group title, in the same order: index 0 gets hot cities and index 1
		// gets all cities. Any further title would get no list.
		for (int i = 0; i < groupListData.size(); i++) {
			if(i == 0){
				groupList.add(records1);
			}else if(i == 1){
				groupList.add(records2);
			}
		}
		return groupList;
	}
	
	
	class EditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("zwh", "onTextChanged" + s.length());
		}
		@Override
		public void afterTextChanged(Editable s) {
			Log.d("zwh", "afterTextChanged"+ s.length());
			// Clearing the search box sends message 0, which brings back the full city list and
			// hides the search results.
			if(s.length() == 0){
				handler.sendEmptyMessage(0);
			}
		}
	}
	
}
