/*
 * Hosts an AMap 2D map, turns location fixes and reverse-geocode replies into address text, and
 * publishes each one through the public address field and a get_location_address BusEvent. As the
 * map's LocationSource, activate starts a repeating location client, and deactivate, also called
 * from onPause, stops and destroys it. getAddress sends an asynchronous reverse-geocode query
 * whose reply, in onRegeocodeSearched, recenters the map, moves the red marker and extends a green
 * trail through setLocationLine. The MapView is given each lifecycle call through the overrides.
 */
package com.lanbetro.tv.Carcam.ui.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.AMapUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;

import de.greenrobot.event.EventBus;

public class activity_monitor_base extends Activity implements
		LocationSource, AMapLocationListener, // 继承 LocationSource接口，
		// 激活定位,停止定位
		OnGeocodeSearchListener {
	// 逆编码,地址解析

	public AMap aMap;
	/**
	 * The BusEvent carries no data, so this field holds the address the event refers to; both the
	 * location callback and the geocode reply write it.
	 */
	public String address;
	private String addressName;

	private MapView mapView;

	/**
	 * End of the trail drawn so far; setLocationLine starts the next segment here.
	 */
	private LatLng oldLatLng;

	private Marker geoMarker;
	private Marker regeoMarker;
	/**
	 * True until the first point reaches setLocationLine; it also limits the location-error toast
	 * to that period.
	 */
	private boolean isFirstLatLng;

	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	private GeocodeSearch geocoderSearch;
	private int i = 0;

	/**
	 * Replaced by each getAddress call; onRegeocodeSearched centers the map and the red marker on
	 * this point rather than on anything in the reply.
	 */
	private LatLonPoint latLonPoint = new LatLonPoint(22.613413561901897,
			113.80302509109464);

	private String[] gps = new String[] {
			"22.509924,113.90154",
			"22.516335,113.90621",
			"22.512862,113.91081",
			"22.51146,113.91498",
			"22.510592,113.9577",
			"22.526751,113.96047",
			"22.525816,113.97211",
			"22.52655,113.99446",
			"22.527952,114.00021",
			"22.533494,114.01027",
			"22.533227,114.01947",
			"22.535697,114.03240",
			"22.53336,114.04196",
			"22.53543,114.08882",
			"22.540237,114.09155",
			"22.540905,114.09974",
			"22.541639,114.10355",
			"22.541772,114.11505",
			"22.540571,114.1180",
			"22.542039,114.12489",
			"22.543108,114.12827",
			"22.541238,114.1296",
			"22.548782,114.14257",
			"22.550184,114.1458",
			"22.559463,114.151",
			"22.558929,114.15745",
			"22.559796,114.16298",
			"22.564135,114.16887",
			"22.56567,114.17290",
			"22.565804,114.18404",
			"22.561065,114.19187",
			"22.560597,114.1966",
			"22.56854,114.224429", };

	Handler ghandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_monitor);
		mapView = (MapView) findViewById(R.id.map);
		// The map object is fetched only after the view has received its saved state, in init.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// Set before any point arrives so that the first one becomes the trail's start.
		isFirstLatLng = true;
		init();

	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// aMap is public and may already be set, so it is taken from the view only when absent.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setMyLocationButtonEnabled(true); // 显示默认的定位按钮
		aMap.setMyLocationEnabled(true);// 可触发定位并显示定位层
		// Zoom 15 here matches the level used when recentering in onRegeocodeSearched.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
				BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
		regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
				BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		// Replies to getAddress queries arrive at this activity's OnGeocodeSearchListener methods.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * Draws one green geodesic segment; setLocationLine calls it once for each new point, so the
	 * trail grows one segment at a time.
	 */
	private void setUpMap(LatLng oldData, LatLng newData) {
		// 绘制一个大地曲线
		aMap.addPolyline((new PolylineOptions()).add(oldData, newData).geodesic(true).color(Color.GREEN));
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null && amapLocation != null) {
			// Only a fix with error code 0 is used: it goes to the map listener while i is 0, and
			// its address is published. Failures are logged, and toasted only while isFirstLatLng
			// is still true.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				if (i == 0) {
					mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				}
				Log.d("zwh", "定位成功" + amapLocation.getAddress());
				address = amapLocation.getAddress();
				EventBus.getDefault().post(new BusEvent("get_location_address"));
			} else {
				String errText = getString(R.string.local_fail) + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
				if (isFirstLatLng) {
					Toast.makeText(this, errText, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 is AMap's search success code; any other code, or a missing formatted address,
		// leaves the map and address untouched.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress()
						+ getString(R.string.here);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(latLonPoint), 15));
				regeoMarker
						.setPosition(AMapUtil.convertToLatLng(latLonPoint));
				if (addressName != null && !StringUtil.isEmpty(addressName)) {
					setLocationLine(AMapUtil.convertToLatLng(latLonPoint));
					address = addressName;
					Log.d("zwh", "定位成功--" + address);
					EventBus.getDefault().post(new BusEvent("get_location_address"));
				}
			}
		}

	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
		return;
	}

	public void setLocationLine(LatLng newLatLng) {
		// The first point becomes the start, so the reference check below finds them identical and
		// draws nothing; each later point adds a segment from the previous one. For example,
		// points P1 then P2 draw nothing at P1 and the segment P1 to P2 at P2. An equal but
		// separate LatLng object still draws a segment.
		if (isFirstLatLng && newLatLng != null) {
			oldLatLng = newLatLng;
			isFirstLatLng = false;
		}
		if (oldLatLng != newLatLng && newLatLng != null) {
			setUpMap(oldLatLng, newLatLng);
			oldLatLng = newLatLng;
		}

	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The client is built only when none exists, so another activate call while one is running
		// only swaps the listener.
		if (mlocationClient == null && i != 1) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 设置是否只定位一次,默认为false
			mLocationOption.setOnceLocation(false);
			mLocationOption.setGpsFirst(true);
			// Fixes repeat every 10000 ms, that is 10 seconds, with GPS preferred.
			mLocationOption.setInterval(10000);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@SuppressLint("NewApi")
	@Override
	public void deactivate() {
		// Clearing the listener first makes onLocationChanged drop any late fix, and nulling the
		// client lets the next activate build a new one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// After onPause has run deactivate the client is already null, so this destroys only a
		// client still alive at this point.
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		// Stored after the request is sent, and read when the reply arrives, so a second call
		// before the first reply makes that reply use the newer point.
		this.latLonPoint = latLonPoint;
	}

}
