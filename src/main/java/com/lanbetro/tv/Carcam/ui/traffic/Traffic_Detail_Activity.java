/*
 * Shows one traffic report passed in through the intent extra "obj". It fills the plate, type,
 * times, author, images and video player from the report, and pins its GPS point on a small AMap
 * view through reverse geocoding. It then loads the report's comments and likes from the server by
 * shareid. initData drives the setup: init() creates the map and geocoder before handler message 3
 * calls getAddress, whose answer arrives in onRegeocodeSearched. The comment and like lists kept
 * in fields are shared by the detail request, the like button and the send button. Video player
 * callbacks toggle between portrait and full-screen landscape through ChangeOrientation.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.utils.AMapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.KeyboardUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.preview.activity_img_preview;
import com.lanbetro.tv.Carcam.ui.preview.activity_video_preview;
import com.lanbetro.tv.Carcam.ui.tab.view.ListViewEx;
import com.lanbetro.tv.Carcam.ui.traffic.adapter.IconAdapter;
import com.lanbetro.tv.Carcam.ui.traffic.adapter.TrafficCommentAdapter;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Like;
import com.lanbetro.tv.Carcam.ui.traffic.entity.ResultOk;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficComment;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficDetailResult;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficTypeResult;
import com.lanbetro.tv.Carcam.ui.view.HorizontalListView;
import com.lanbetro.tv.Carcam.ui.view.VideoPlayView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.VLCApplication;

/**
 * Detail screen that also listens for AMap geocoding results and for the VideoPlayView's
 * orientation, tap and exit callbacks.
 */
public class Traffic_Detail_Activity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener, VideoPlayView.ChangeOrientationListener {
	@BindView(id = R.id.mapView)
	View clickMapView;
	@BindView(id = R.id.AMapView)
	MapView mapView;
	private AMap aMap;
	/**
	 * Starting point for the map and for the map screen opened from onClick; handler message 3
	 * overwrites it with the report's cgps when that is present.
	 */
	private LatLonPoint latLonPoint = new LatLonPoint(22.613413561901897,
			113.80302509109464);
	private GeocodeSearch geocoderSearch;
	/**
	 * Last geocoding text; onRegeocodeSearched writes it into gpstv.
	 */
	private String addressName;
	/**
	 * Both markers are created once in init(); only the geocoding callbacks move them.
	 */
	private Marker geoMarker;
	private Marker regeoMarker;
	@BindView(id = R.id.chepai)
	private TextView chepai;
	@BindView(id = R.id.play_icon)
	private ImageView play_icon;
	@BindView(id = R.id.traffic_captureLy)
	LinearLayout traffic_captureLy;
	@BindView(id = R.id.sendbarLy)
	LinearLayout sendbarLy;
	@BindView(id = R.id.gozhuanBtn)
	private ImageView gozhuanBtn;
	@BindView(id = R.id.titleLy)
	LinearLayout titleLy;
	@BindView(id = R.id.traffic_infoLy)
	RelativeLayout traffic_infoLy;
	@BindView(id = R.id.headLy)
	RelativeLayout headLy;
	@BindView(id = R.id.img)
	ImageView img;
	@BindView(id = R.id.im1)
	ImageView im1;
	@BindView(id = R.id.im2)
	ImageView im2;
	@BindView(id = R.id.im3)
	ImageView im3;
	@BindView(id = R.id.commentList)
	ListViewEx commentList;
	@BindView(id = R.id.commentEdt)
	EditText commentEdt;
	@BindView(id = R.id.commentSendBtn)
	Button commentBtn;
	@BindView(id = R.id.commentRy)
	RelativeLayout commentRy;
	/**
	 * Created in initData and read later for the token, user name and cached values, so clicks
	 * rely on initData having run.
	 */
	PreferencesUtil preferencesUtil;
	@BindView(id = R.id.titleTv)
	TextView title;
	@BindView(id = R.id.timetv)
	TextView timeTv;
	@BindView(id = R.id.gpstv)
	TextView gpstv;
	@BindView(id = R.id.nameTv)
	TextView name;
	@BindView(id = R.id.goZanBtn)
	ImageView zanBtn;
	@BindView(id = R.id.zanSizetv)
	TextView zantv;
	@BindView(id = R.id.commentTotaltv)
	TextView commentTotal;
	@BindView(id = R.id.icon1)
	HorizontalListView iconList;
	@BindView(id = R.id.cartype)
	TextView cartype;
	@BindView(id = R.id.sendTime)
	TextView sendTime;
	@BindView(id = R.id.usericon)
	ImageView usericon;
	@BindView(id = R.id.shenhe)
	TextView shenhe;
	@BindView(id = R.id.shenheIcon)
	ImageView shenheIcon;
	/**
	 * Lookup from report type code to display name, parsed from the cached "trafficType" JSON;
	 * when it is null or empty, the raw ctype is shown instead.
	 */
	private Map<String, String> traf;
	/** 播放器控制组件 */
	@BindView(id = R.id.videoPlayView)
	private VideoPlayView videoPlayView;
	@BindView(id = R.id.videoLayout)
	private RelativeLayout videoLayout;
	IconAdapter iconAdapter;
	/**
	 * Built on the thread that creates the activity, so message 3 runs on the UI thread after
	 * initData has returned and touches views directly.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:

				// Without a report or a GPS string, the location text becomes "无" and latLonPoint
				// keeps its default value.
				if (traffic == null || StringUtil.isEmpty(traffic.cgps))
					gpstv.setText("无");
				else {
					gpstv.setText(traffic.cadd);
					// cgps is read as "longitude,latitude": "113.8,22.6" gives latitude 22.6 from
					// index 1 and longitude 113.8 from index 0.
					String gps[] = traffic.cgps.split(",");
					latLonPoint.setLatitude(Double.parseDouble(gps[1]));
					latLonPoint.setLongitude(Double.parseDouble(gps[0]));
					// Starts an asynchronous reverse geocode; the address it finds replaces the
					// cadd text in gpstv.
					getAddress(latLonPoint);
				}

				break;

			default:
				break;
			}
		}

	};
	/**
	 * Set from the intent extra in initData; when the extra is absent the info block is left as
	 * laid out and no detail request is made.
	 */
	Traffic traffic;
	/**
	 * Image URLs split from traffic.cimg; stays null when cimg is null or contains "[".
	 */
	String imsgs[];
	TrafficCommentAdapter adapter;
	/**
	 * Starts as an empty list and is replaced by the server's list when the detail response
	 * carries comments; the send callback inserts into whatever list is current.
	 */
	List<TrafficComment.Comment> trafficCommentList;
	/**
	 * Shared with iconAdapter; the detail response replaces it, possibly with null, and a
	 * successful like appends to it.
	 */
	List<Like> likes = new ArrayList<Like>();

	/**
	 * Cached avatar of the signed-in user, used as the author icon fallback and for locally added
	 * likes and comments.
	 */
	private String userhead;

	@Override
	public void setRootView() {
		setContentView(R.layout.traffic_detail_activity);

	}

	@Override
	public void initData() {

		super.initData();
		// Must run before message 3 is handled, because getAddress needs the geocoderSearch
		// created in init().
		init();
		gozhuanBtn.setOnClickListener(this);
		clickMapView.setOnClickListener(this);
		// Both adapters start on empty lists, so the screen shows nothing until the detail
		// response arrives.
		iconAdapter = new IconAdapter(this, likes);
		iconList.setFocusable(false);
		iconList.setAdapter(iconAdapter);
		im1.setOnClickListener(this);
		im2.setOnClickListener(this);
		im3.setOnClickListener(this);

		preferencesUtil = new PreferencesUtil(this);

		// A missing or unparsable cached type JSON leaves traf null, and the JSONException is
		// swallowed.
		String json = preferencesUtil.getString("trafficType", null);
		userhead = preferencesUtil.getString("userhead", null);
		TrafficTypeResult result = null;
		if (json != null) {
			try {
				result = JSON.parseObject(json, TrafficTypeResult.class);
			} catch (JSONException e) {

			}
			if (result != null && result.data != null)
				traf = result.data.traf;
		}
		zanBtn.setOnClickListener(this);

		img.setOnClickListener(this);
		trafficCommentList = new ArrayList<TrafficComment.Comment>();
		adapter = new TrafficCommentAdapter(this, trafficCommentList);
		commentList.setFocusable(false);
		commentList.setAdapter(adapter);
		// Tapping a comment turns the next send into a reply to it by storing its id in replayId;
		// tapping the input field switches back to a top-level comment.
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				replayId = trafficCommentList.get(position).id;
				commentEdt.setHint("回复 " + trafficCommentList.get(position).nickname
						+ ":");
				KeyboardUtil.openKeyboard(Traffic_Detail_Activity.this,
						commentEdt);

			}
		});
		commentEdt.setOnClickListener(this);

		traffic = (Traffic) getIntent().getSerializableExtra("obj");
		title.setText("详情信息");
		name.setText(preferencesUtil.getUserName());
		commentBtn.setOnClickListener(this);
		if (traffic != null) {
			gpstv.setText(traffic.cadd);

			timeTv.setText(DateUtil.getTimeByHHMMx(traffic.ctime));

			chepai.setText(traffic.cnum + "");
			// An addtime that already contains ":" is shown as is; any other value goes through
			// DateUtil.getTimeByHHMMx for formatting.
			if (traffic.addtime.contains(":"))
				sendTime.setText(traffic.addtime);
			else
				sendTime.setText(DateUtil.getTimeByHHMMx(traffic.addtime));
			if (traf != null && traf.size() > 0) {
				cartype.setText(traf.get(traffic.ctype));
			} else {
				cartype.setText(traffic.ctype);
			}

			// State "0" shows the pending icon and leaves the comment row as the layout sets it;
			// any other state shows the accepted icon and reveals the comment row.
			if (traffic.state.equals("0")) {
				shenheIcon.setImageResource(R.drawable.daishenhe);
			} else {
				commentRy.setVisibility(View.VISIBLE);
				shenheIcon.setImageResource(R.drawable.yishouli);
			}
			videoPlayView.setVisibility(View.VISIBLE);
			videoPlayView.setPath(traffic.cmed);
			videoPlayView.setListener(this);

			// cimg is read as comma-separated URLs. The first URL becomes the video cover and the
			// im1 thumbnail and hides img, while im2 and im3 appear only when a second or third
			// URL exists.
			if (traffic.cimg != null && !traffic.cimg.contains("[")) {
				imsgs = traffic.cimg.split(",");
				play_icon.setVisibility(View.GONE);

				if (imsgs != null && imsgs.length > 0) {
					img.setVisibility(View.GONE);
					videoPlayView.setImgUrl(imsgs[0]);

					ImageLoader.getInstance().displayImage(imsgs[0], im1,
							ImageOptionUtils.getNoCacheOption(R.color.transparent));
					if (imsgs.length > 1 && imsgs[1] != null) {
						im2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imsgs[1],
								im2, ImageOptionUtils.getNoCacheOption(R.color.transparent));
					} else {
						im2.setVisibility(View.GONE);
					}
					if (imsgs.length > 2 && imsgs[2] != null) {
						im3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imsgs[2],
								im3, ImageOptionUtils.getNoCacheOption(R.color.transparent));
					} else {
						im3.setVisibility(View.GONE);
					}
				}
			}

			// Author name and icon fall back to the signed-in user's own name and cached avatar
			// when the report carries none.
			if (StringUtil.isEmpty(traffic.username))
				name.setText(preferencesUtil.getUserName());
			else
				name.setText(traffic.username);
			if (StringUtil.isEmpty(traffic.usericon))
				ImageLoader.getInstance().displayImage(userhead,
						usericon, ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
			else
				ImageLoader.getInstance().displayImage(traffic.usericon,
						usericon, ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));

		}

		// Queued rather than run inline, so the map point is set after initData finishes filling
		// the views.
		handler.sendEmptyMessage(3);
		final String token = preferencesUtil.getString("token", "");
		// Comments and likes are fetched only for a report with a shareid; a failed request is
		// ignored and the counters keep their layout text.
		if (traffic != null && !StringUtil.isEmpty(traffic.shareid)) {
			Log.d("zwh", "分享id不为null,请求评论列表");
			ApiUtils.getTrafficDetail(token, traffic.shareid,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null
									&& responseInfo.result != null) {
								String json = responseInfo.result;
								Log.d("zwh", "获取成功：" + responseInfo.result);
								TrafficDetailResult result = JSON.parseObject(
										json, TrafficDetailResult.class);
								if (result != null && result.data != null) {
									// From here trafficCommentList is the list from the response,
									// handed to the adapter at once (also when it is empty), so
									// later comments added with add(0, c) show in the list.
									if (result.data.comment != null) {
										trafficCommentList = result.data.comment;
										adapter.setMsgs(trafficCommentList);
									}
									if (trafficCommentList != null
											&& trafficCommentList.size() > 0) {

										// Entries whose replyid is not "0" are replies. Their
										// positions are gathered first and removed afterwards, so
										// the loop over the same list is not changed while it
										// runs.
										List<TrafficComment.Comment> replayList = new ArrayList<TrafficComment.Comment>();
										List<Integer> delIndexs = new ArrayList<Integer>();

										int index = 0;
										// 分离回复与评论
										for (TrafficComment.Comment comment : result.data.comment) {
											// result.data.comment and trafficCommentList are the
											// same list here, so this loop sees the full list
											// before any removal.
											if (!"0".equals(comment.replyid)) {
												delIndexs.add(index);
												replayList.add(comment);
											}
											index++;
										}
										// 移除掉回复评论（从后往前，避免下标偏移）
										for (int k = delIndexs.size() - 1; k >= 0; k--) {
											int i = delIndexs.get(k);
											trafficCommentList.remove(i);
										}

										// Each reply is attached to the top-level entry whose id
										// matches its replyid and gets prefixed with "回复
										// nickname:". For [A(replyid "0"), B(replyid A.id),
										// C("0")], the list becomes [A, C] with B under
										// A.replyList. A reply to another reply matches no
										// top-level entry and is attached nowhere.
										for (TrafficComment.Comment comment : trafficCommentList) {
											List<TrafficComment.Comment> replyList = new ArrayList<TrafficComment.Comment>();
											for (TrafficComment.Comment replay : replayList) {
												if (replay.replyid
														.equals(comment.id)) {

													replay.content = "回复 "
															+ comment.nickname
															+ ":" + replay.content;
													replyList.add(replay);
												}
											}
											if (replyList.size() > 0) {
												comment.replyList = replyList;
											}
										}

										adapter.setMsgs(trafficCommentList);
										adapter.notifyDataSetChanged();
									}
									// Counts come from result.data.info; islike 1 switches the
									// like icon to the highlighted drawable.
									commentTotal.setText(""
											+ result.data.info.getComment());
									zantv.setText(result.data.info.getLike()
											+ "");
									if (result.data.islike == 1) {
										zanBtn.setImageResource(R.drawable.zan_yel);
									}
									// The like strip is hidden when the server sends no likes; the
									// adapter and the strip width are refreshed either way.
									likes = result.data.like;
									if (likes != null && likes.size() > 0)
									iconList.setVisibility(View.VISIBLE);
									else
										iconList.setVisibility(View.GONE);	
										iconAdapter.setSquareEntities(likes);
									iconAdapter.notifyDataSetChanged();
									setHeightIcon();
								}
							}

						}
					});
		}

	}

	/**
	 * Lays the like icons out in one row by fixing the list's width. It measures each item
	 * unconstrained and sums the measured widths into totalHeight, then adds count-1: three 40px
	 * icons give 120+2=122. The cast needs the list's parent to supply margin layout params.
	 */
	private void setHeightIcon() {
		int totalHeight = 0;
		for (int i = 0; i < iconAdapter.getCount(); i++) {
			View listItem = iconAdapter.getView(i, null, iconList);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredWidth();
		}
		Log.d("zwh", "size=" + iconAdapter.getCount());
		if (iconAdapter.getCount() > 0) {
			ViewGroup.LayoutParams params = iconList.getLayoutParams();

			params.width = totalHeight + iconAdapter.getCount() - 1;
			ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) params;
			params1.setMargins(10, 10, 10, 10);
			iconList.setLayoutParams(params);
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			mapView.setOnClickListener(this);
			mapView.setEnabled(false);
			geoMarker = aMap
					.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory
									.defaultMarker(240.0f)));
			regeoMarker = aMap
					.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(30));
		}
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

	}

	/**
	 * MapView needs each activity lifecycle call passed on to it, so these overrides forward
	 * resume, pause, save and destroy.
	 */
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The video player is released when the activity is destroyed.
		if (videoPlayView != null)
			videoPlayView.Release();
	}

	/**
	 * 响应地理编码
	 */
	public void getLatlon(final String name) {

		// Forward geocode of a place name; the answer comes back in onGeocodeSearched, which moves
		// geoMarker and shows the address in a toast.
		GeocodeQuery query = new GeocodeQuery(name, "010");
		// name:地址信息 城市:中文或者中文全拼
		geocoderSearch.getFromLocationNameAsyn(query);

	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Reverse geocode around the given point with a search radius of 200; the answer comes
		// back in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");
		geocoderSearch.getFromLocationAsyn(query);

	}

	// 地理编码查询回调
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Only result code 1000 is handled as a result; any other code is shown as a toast of the
		// number itself.
		if (rCode == 1000) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
				geoMarker.setPosition(AMapUtil.convertToLatLng(address
						.getLatLonPoint()));
				addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
						+ address.getFormatAddress();
				Toast.makeText(this, addressName, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "wu", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, String.valueOf(rCode), Toast.LENGTH_SHORT).show();
		}
	}

	// 逆地理编码回调
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// On code 1000, the camera and regeoMarker move to latLonPoint, the report's own point,
		// not a point from the result. gpstv then shows the formatted address plus "附近"; otherwise
		// it keeps traffic.cadd.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(latLonPoint), 15));
				regeoMarker
						.setPosition(AMapUtil.convertToLatLng(latLonPoint));
				if (addressName != null) {
					if(!StringUtil.isEmpty(addressName))
					gpstv.setText(addressName);
				}
			}
		}

	}

	@Override
	public void initWithSavedInstanceState(Bundle saveInstanceState) {
		super.initWithSavedInstanceState(saveInstanceState);
		// mapView.onCreate must run before getMap. Whichever of this method and init() runs first
		// fetches aMap, and the other skips fetching because of the null check.
		mapView.onCreate(saveInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}

		aMap.getUiSettings().setZoomControlsEnabled(false);// 缩放按钮
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Dispatch for every view this activity registered as a click target in initData and init.
		switch (v.getId()) {
		case R.id.img:

			// img is tapped only when it is visible, which is when the report has no cimg image
			// list; it opens the video preview with the report's media URL, text, time and id.
			Data item = new Data();
			item.setUrl(traffic.cmed);
			item.setDesc(traffic.cmsg);
			item.setDate(traffic.ctime);
			item.setName(traffic.id);
			item.setType("video");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", item);
			intent.putExtras(bundle);
			intent.setClass(Traffic_Detail_Activity.this,
					activity_video_preview.class);
			startActivity(intent);

			break;
		case R.id.gozhuanBtn:
			if (traffic != null) {
				ShareDialog dialog = new ShareDialog(this, traffic.shareurl);
				dialog.show();
			}

			break;
		case R.id.goZanBtn:
			String tk = preferencesUtil.getString("token", "");
			// A reply message containing "已点" means an earlier like, so only that message is
			// shown. Otherwise the like counter is raised from the number currently shown, and a
			// Like with the user's own avatar is appended locally without refetching.
			ApiUtils.getSharelike(tk, traffic.shareid,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

							Toast.makeText(Traffic_Detail_Activity.this,
									"点赞失败", Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							if (json != null) {
								ResultOk result = null;
								try {
									result = JSON.parseObject(json,
											ResultOk.class);
								} catch (JSONException e) {
									return;
								}
								if (result != null) {
									if (!result.msg.contains("已点")) {
										int size = Integer.parseInt(zantv
												.getText().toString());

										zanBtn.setImageResource(R.drawable.zan_yel);
										zantv.setText(size + 1 + "");
										Toast.makeText(
												Traffic_Detail_Activity.this,
												"点赞成功", Toast.LENGTH_SHORT)
												.show();
										Like like = new Like();
										like.usericon = userhead;
										if (likes == null)
											likes = new ArrayList<Like>();
										likes.add(like);
										iconAdapter.setSquareEntities(likes);
										iconAdapter.notifyDataSetChanged();
										setHeightIcon();
									} else {
										Toast.makeText(
												Traffic_Detail_Activity.this,
												result.msg, Toast.LENGTH_SHORT)
												.show();
									}
								}
							}

						}
					});

			break;
		case R.id.commentEdt:
			// Tapping the input returns to top-level mode: replayId "0" and the default hint.
			replayId = "0";
			commentEdt.setHint("写点什么...");
			break;
		case R.id.commentSendBtn:
			final String token = preferencesUtil.getString("token", "");

			final String msg = commentEdt.getText().toString().trim();
			// Text is trimmed first, so a blank message is refused with a toast and sends no
			// request.
			if (StringUtil.isEmpty(msg)) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// replayId decides whether the server records a new comment ("0") or a reply to
				// the comment with that id.
				ApiUtils.sendTrafficComment(token, traffic.shareid, replayId,
						msg, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(Traffic_Detail_Activity.this,
										"评论失败", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								commentEdt.setText("");
								// On success the comment is shown at once without refetching. It
								// gets the current time in whole seconds and the user's name and
								// avatar, and is inserted at the top as a top-level entry.
								TrafficComment.Comment c = new TrafficComment.Comment();
								c.addtime = System.currentTimeMillis() / 1000L
										+ "";
								c.nickname = preferencesUtil.getUserName();
								c.usericon = userhead;
								c.content = msg;

								trafficCommentList.add(0, c);
								adapter.notifyDataSetChanged();
								Toast.makeText(Traffic_Detail_Activity.this,
										"评论成功", Toast.LENGTH_SHORT).show();
							}
						});
			}
			break;
		case R.id.mapView:

			// The full map screen gets whatever latLonPoint holds, which is the default point when
			// the report had no GPS, and the cadd text as its title when present.
			Intent mapIntent = new Intent(Traffic_Detail_Activity.this,
					Traffic_Map_Activity.class);
			mapIntent.putExtra("la", latLonPoint.getLatitude());
			mapIntent.putExtra("lon", latLonPoint.getLongitude());
			if (traffic != null && !StringUtil.isEmpty(traffic.cadd))
				mapIntent.putExtra("title", traffic.cadd);
			startActivity(mapIntent);
			break;

		case R.id.im1:
			// im1 opens the image preview with the first URL, or an empty URL when there is no
			// image list; im2 and im3 below do the same with the second and third entries.
			Intent imgIntent = new Intent();
			Bundle bundle2 = new Bundle();
			Data item2 = new Data();
			if (imsgs != null && imsgs.length > 0)
				item2.setUrl(imsgs[0]);
			else
				item2.setUrl("");
			bundle2.putSerializable("item", item2);
			imgIntent.putExtras(bundle2);
			imgIntent.setClass(Traffic_Detail_Activity.this,
					activity_img_preview.class);
			startActivity(imgIntent);
			break;
		case R.id.im2:
			Intent imgIntent2 = new Intent();
			Bundle bundle3 = new Bundle();
			Data item3 = new Data();
			if (imsgs != null && imsgs.length > 0)
				item3.setUrl(imsgs[1]);
			else
				item3.setUrl("");
			bundle3.putSerializable("item", item3);
			imgIntent2.putExtras(bundle3);
			imgIntent2.setClass(Traffic_Detail_Activity.this,
					activity_img_preview.class);
			startActivity(imgIntent2);
			break;
		case R.id.im3:
			Intent imgIntent3 = new Intent();
			Bundle bundle4 = new Bundle();
			Data item4 = new Data();
			if (imsgs != null && imsgs.length > 0)
				item4.setUrl(imsgs[2]);
			else
				item4.setUrl("");
			bundle4.putSerializable("item", item4);
			imgIntent3.putExtras(bundle4);
			imgIntent3.setClass(Traffic_Detail_Activity.this,
					activity_img_preview.class);
			startActivity(imgIntent3);
			break;

		default:
			break;
		}

	}

	/**
	 * Target comment id for the next send; "0" means a new top-level comment. List item taps set
	 * it and tapping the input resets it.
	 */
	private String replayId = "0";

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onScreenChange() {
		try
		{
		ChangeOrientation();
		}
		catch (Exception e) {
		}
	}


	@Override
	public void oneClick() {
		oneClickEx();
		
	}

	@Override
	public void onExit() {
	    if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			try
			{
			ChangeOrientation();
			}
			catch (Exception e) {
			}
		}
	}
	/**
	 * In landscape the seek bar and the back button are shown or hidden together; in portrait the
	 * back button stays hidden and only the seek bar toggles.
	 */
	public void oneClickEx() {
		if(this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			if(videoPlayView.isShowSeerbar())
			{
				videoPlayView.hideView();
				videoPlayView.hideBackView();
			}
			else
			{
				videoPlayView.showView();
				videoPlayView.showBackView();
			}
		}
		else
		{
			if(videoPlayView.isShowSeerbar())
			{
				videoPlayView.hideView();
			}
			else
			{
				videoPlayView.showView();
				videoPlayView.hideBackView();
			}
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In landscape, back first returns to portrait. Other keys go to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(TAG, "----KEYCODE_BACK ");
			if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				try
				{
				ChangeOrientation();
				}
				catch (Exception e) {
				}
			}else{
				finish();
			}
			// Back is always consumed: it leaves landscape first and closes the screen only from
			// portrait.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Switches only between an explicitly requested portrait and landscape; with an unspecified
	 * orientation nothing changes. Going to landscape sets full-screen flags and hides every block
	 * except the video. Going back restores the blocks and the non-full-screen flag.
	 */
	public void ChangeOrientation() {
		if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
		{
			
			
		}
		else if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
			 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.titleLy.setVisibility(View.GONE);
			this.traffic_captureLy.setVisibility(View.GONE);
			this.sendbarLy.setVisibility(View.GONE);
			this.commentRy.setVisibility(View.GONE);
			this.headLy.setVisibility(View.GONE);
			this.traffic_infoLy.setVisibility(View.GONE);
			// In landscape both the outer video layout and the player's inner layout take
			// VLCApplication's WIDTH value as their height, so the two stay the same size.
			this.videoLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, VLCApplication.getInstrance().WIDTH));	
			this.videoPlayView.getVidoeViewRl().setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, VLCApplication.getInstrance().WIDTH));
			
			
			videoPlayView.showBackView();
		}
		else if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  // 去除全屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.titleLy.setVisibility(View.VISIBLE);
			this.traffic_captureLy.setVisibility(View.VISIBLE);
			this.sendbarLy.setVisibility(View.VISIBLE);
			this.commentRy.setVisibility(View.VISIBLE);
			this.traffic_infoLy.setVisibility(View.VISIBLE);
			this.headLy.setVisibility(View.VISIBLE);
			// Back in portrait, both video layouts return to a fixed 200dp height, converted to
			// pixels for the current screen density.
			this.videoLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dip2px(this, 200)));
			this.videoPlayView.getVidoeViewRl().setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dip2px(this, 200)));
		    videoPlayView.hideBackView();
		}
	
	}
}
