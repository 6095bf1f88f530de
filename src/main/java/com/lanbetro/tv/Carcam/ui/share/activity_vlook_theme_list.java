/*
 * Shows a paged list of shared entries for one category, chosen by the intent's "type" extra, with
 * pull-to-refresh and load-more. Responses are cached in preferences and parsed in Runnables
 * posted to a Handler. The results come back as numbered messages that update the adapter. For
 * type 8 it also loads a traffic-type map for the adapter. For type 7 each entry's GPS file is
 * downloaded, parsed on an I/O thread, and reduced on a worker thread to distance, drive time and
 * average speed; these go into a shared locked map that message 6 copies onto the matching
 * entries.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.adapter.TypeSquareAdapter;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareListResult;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficTypeResult;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * List changes go through the handler, so the adapter and squareEntities are only touched from the
 * thread that owns it.
 */
public class activity_vlook_theme_list extends BaseActivity {
	/**
	 * Read from the intent extra "type", -1 when absent; it picks the request category and the
	 * cache key suffix, and turns on the extra work for 7 and 8.
	 */
	private int type;
	private TextView title;
	private String name;
	private ListView listView;
	@BindView(id = R.id.squareRefreshView)
	private XRefreshView xRefreshView;
	private PreferencesUtil preferencesUtil;// 存储临时数据
	int selecIndex; // 选择加载数据的索引位置
	/**
	 * A refresh resets this to 2 and each successful load-more increments it, so after a refresh
	 * the first load-more asks for page 2 and the next for page 3.
	 */
	private int page = 1;
	private TypeSquareAdapter adapter;
	@BindView(id = R.id.noDataLy)
	private FrameLayout noDataLayout;
	/**
	 * Backing list for the adapter; a refresh replaces the reference, a load-more appends to it.
	 */
	private List<SquareEntity> squareEntities = new ArrayList<>();
	/**
	 * Set only when type is 8, from TrafficTypeResult, and passed to the adapter.
	 */
	public Map<String, String> traf;
	/**
	 * Keys are a GPS file url, then "*", then a field name (tv_averSpeed, tv_totalDistance or
	 * tv_driveTime). CalculateDate writes them on a worker thread and message 6 reads them; both
	 * lock the map.
	 */
	private HashMap<String,String> hashMap;//每个GPS文件计算出的统计结果在这存

	/**
	 * Hides noDataLayout when the list has items and shows it when empty.
	 */
	private void checkNull() {
		if (squareEntities != null && squareEntities.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_vlook_theme_list);
	}

	@BindView(id = R.id.tv_averSpeed)
	private TextView tv_averSpeed;
	@BindView(id = R.id.tv_totalDistance)
	private TextView tv_totalDistance;
	@BindView(id = R.id.tv_driveTime)
	private TextView tv_driveTime;

	@Override
	public void initData() {
		super.initData();
		name =getIntent().getStringExtra("name");
		type = getIntent().getIntExtra("type",-1);
		preferencesUtil = new PreferencesUtil(this);
		title=(TextView)findViewById(R.id.titleTv);
		if (name!=null){
			title.setText(name);
		}
		listView = (ListView)findViewById(R.id.squareList);
		// OTHER_LIST is already -1 here because field initializers run at construction, before
		// initData.
		adapter = new TypeSquareAdapter(this, squareEntities,OTHER_LIST);//有可能为空
		listView.setAdapter(adapter);
		xRefreshView.setPullLoadEnable(true);
		hashMap=new HashMap<>();
		xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {

			@Override
			public void onRefresh() {
				// Always page 1; firstTime is false, so the result is shown after a 2-second
				// delay.
				getTypeData(1, 1, false);
			}

			@Override
			public void onLoadMore(boolean isSlience) {
				// page only advances when a non-null response arrives, so a failed load-more
				// retries the same page.
				getTypeData(2, page, false);
			}

			@Override
			public void onRelease(float direction) {
			}

			@Override
			public void onHeaderMove(double headerMovePercent, int offsetY) {
			}
		});
		// Type 8 first applies the cached traffic-type JSON so the adapter has it at once, then
		// requests fresh data that replaces both the cache and the map; a cached copy that fails
		// to parse is ignored.
		if (type == 8){
			String tjson = this.preferencesUtil.getString("trafficType", null);
			TrafficTypeResult result = null ;
			if (tjson != null){
				try {
					result = JSON.parseObject(tjson, TrafficTypeResult.class);
				}catch (JSONException e){}
				if (result != null && result.data != null){
					this.traf = result.data.traf;
					this.adapter.setTraf(this.traf);
				}
			}
			ApiUtils.getTrafficType(new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.d("zwh",""+responseInfo.result);
					final String json = responseInfo.result;
					// The raw body is cached before parsing, so an unparsable body is stored too;
					// the catch above then skips it on the next start.
					activity_vlook_theme_list.this.preferencesUtil.setString("trafficType" , json);
					if (json != null){
						TrafficTypeResult result = null;
						try {
							result = JSON.parseObject(json, TrafficTypeResult.class);
						}catch (JSONException e){
							return;
						}
						if (result != null && result.data != null){
							activity_vlook_theme_list.this.traf = result.data.traf;
							activity_vlook_theme_list.this.adapter.setTraf(activity_vlook_theme_list.this.traf);
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		}

		// The cached first page for this type is shown at once, and the network request runs in
		// both branches; firstTime true means neither result is delayed.
		String json = preferencesUtil.getString(
				"GetShareTypeWithId"+type, null);
		if (json != null) {
			refreshData(json, 1, true);
			getTypeData(1, 1, true);
		} else {
			getTypeData(1, 1, true);
		}
	}

	/**
	 * Parses a list response inside a Runnable posted to the handler and sends message 0 for a
	 * refresh or 3 for load-more, with the entries in a Bundle. On a refresh, a null list from the
	 * response keeps the current entries, while a failed parse sends an empty list that clears
	 * them. On load-more, a missing or empty list sends an empty list, which turns off further
	 * loading.
	 */
	private void refreshData(final String json, final int refreshType,
							 final boolean firstTime) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				SquareListResult result = null;
				List<SquareEntity> tempSquareEntitys = new ArrayList<SquareEntity>();
				if (json != null) {
					try {
						result = JSON.parseObject(json, SquareListResult.class);
					}catch (JSONException e){}
				}
				if (result != null && result.getData() != null) {
					// A refresh takes the list as it is, even null or empty; load-more only takes
					// a non-empty list.
					if (refreshType == 1) {
						tempSquareEntitys =  result.getData().list;
					} else {
						if (result.getData().list != null && result.getData().list.size() > 0) {
							tempSquareEntitys = result.getData().list;
						}
					}
				}
				// For type 7 each entry's url names a GPS file; each download that succeeds posts
				// message 5 to compute its statistics.
				if (type==7 && tempSquareEntitys != null){
					for (SquareEntity e:tempSquareEntitys) {
						Log.d("zwh","需要下载的gps数据："+e.getUrl());
						DownloadGpsFile(e.getUrl());
					}
				}
				Bundle b = new Bundle();
				// A null list is stored as null, which the handler treats as no data.
				b.putSerializable("tempSList", (Serializable) tempSquareEntitys);
				Message message = new Message();
				if (refreshType == 2) {
					message.what = 3;
				} else if (refreshType == 1) {
					message.what = 0;
				}
				message.setData(b);
				// Initial loads are delivered at once; user-triggered refresh and load-more
				// results wait 2000 ms.
				if (firstTime) {
					handler.sendMessage(message);
				} else {
					handler.sendMessageDelayed(message, 2000);
				}
			}
		});

	}

	/**
	 * Without network it sends message 2. Otherwise it requests page tempPage of this type. A null
	 * response or a failure sends 4 for load-more or 1 for refresh. A body is cached, advances
	 * page, and goes on to refreshData.
	 */
	private void getTypeData(final int refreshType, int tempPage,
							 final boolean firstTime) {

		if (!NetUtil.hasNetEx(getApplicationContext())) {
			handler.sendEmptyMessage(2);
		} else {
			Log.d("zwh","page="+tempPage);
			ApiUtils.GetSquareListWithType(
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo == null) {
								if (refreshType == 2) {
									handler.sendEmptyMessage(4);
								} else {
									handler.sendEmptyMessage(1);
								}
							} else {
								final String json = responseInfo.result;
								Log.d("zwh", "请求成功"+json);
								if (json == null) {
									if (refreshType == 2) {
										handler.sendEmptyMessage(4);
									} else {
										handler.sendEmptyMessage(1);
									}
								} else {
									if (refreshType == 2) {
										// The load-more key also holds the page number from before
										// the increment; initData only reads back the refresh key
										// without a page.
										preferencesUtil.setString(
												"GetShareTypeWithId"+page+type
												, json);
										page=page+1;
									} else {
										preferencesUtil.setString("GetShareTypeWithId"+type, json);
										// Page 1 has just been loaded, so the next load-more
										// requests page 2.
										page=2;
									}
									refreshData(json, refreshType, firstTime);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.d("zwh","请求失败");
							if (refreshType == 2) {
								handler.sendEmptyMessage(4);
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					},tempPage,type);
		}

	}
	private int OTHER_LIST=-1;

	/**
	 * Created at construction with no looper given, so it is bound to the creating thread's looper
	 * and handleMessage can update views. Codes: 0 refresh result, 1 refresh failure, 2 no
	 * network, 3 load-more result, 4 load-more failure, 5 GPS file downloaded (obj is its url), 6
	 * GPS statistics ready.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:// 普通刷新
					xRefreshView.stopRefresh();
					xRefreshView.setPullLoadEnable(true);
					Bundle b = msg.getData();
					if (b != null) {
						@SuppressWarnings("unchecked")
						List<SquareEntity> tempSList = (List<SquareEntity>) b
								.getSerializable("tempSList");
						if (tempSList != null) {
							// A null list leaves the old entries in place; an empty list replaces
							// them and checkNull then shows noDataLayout.
							squareEntities = tempSList;
						}
					}
					// squareEntities may now be a different list object, so it is handed to the
					// adapter again before notifying.
					adapter.setSquareEntities(squareEntities);
					adapter.notifyDataSetChanged();
					checkNull();

					break;
				case 1:// 刷新失败
					xRefreshView.stopRefresh();
					break;
				case 2:// 没有网时刷新、加载
					String text = getResources().getString(
							R.string.you_not_have_internet);
					Toast.makeText(activity_vlook_theme_list.this, text,
							Toast.LENGTH_SHORT).show();
					xRefreshView.stopRefresh();
					xRefreshView.stopLoadMore();
					adapter.notifyDataSetChanged();
					checkNull();

					break;
				case 3:// 加载
					xRefreshView.stopLoadMore();
					// The old size is the index of the first appended item. For example, 20
					// entries plus 10 new ones gives 20, so the list scrolls to the first new
					// entry.
					selecIndex = squareEntities.size();
					Bundle bb = msg.getData();
					if (bb != null) {
						@SuppressWarnings("unchecked")
						List<SquareEntity> tempSList = (List<SquareEntity>) bb
								.getSerializable("tempSList");
						if (tempSList != null && tempSList.size() > 0) {
							xRefreshView.setPullLoadEnable(true);
							squareEntities.addAll(tempSList);
						} else {
							// An empty or missing page switches load-more off until the next
							// refresh turns it back on.
							xRefreshView.setPullLoadEnable(false);
						}

					}
					// Skipped when the list was empty before, which leaves the list at the top.
					if ((selecIndex - 1) >= 0) {
						listView.setSelection(selecIndex);
					}


					adapter.notifyDataSetChanged();

					break;
				case 4:// 加载失败
					xRefreshView.stopLoadMore();
					adapter.notifyDataSetChanged();

					break;
				case 5: //GPS文件下载成功，需要计算
					final String fileName = (String)msg.obj;
					Log.d("zwh","下载成功handler="+fileName);
					// The file is read and parsed on the io scheduler. The lines come back on the
					// main thread, where coordinates are converted, and the statistics then run on
					// a plain new thread.
					Observable.create(new Observable.OnSubscribe<List<String>>() {
						@Override
						public void call(Subscriber<? super List<String>> subscriber) {
							List<String> list = ParseGpsFile(fileName);
							if (list == null){
								subscriber.onError(null);
								return;
							}
							subscriber.onNext(list);
						}
					}).subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Subscriber<List<String>>() {
								@Override
								public void onCompleted() {

								}

								@Override
								public void onError(Throwable throwable) {
									Log.d("zwh","GPS文件读取出错");
								}

								@Override
								public void onNext(final List<String> list) {
									//开个线程计算统计数据
									final List<LatLng> latLngs = ProcessGpsList(list);
									new Thread(){
										@Override
										public void run() {
											super.run();
											// fileName is the download url, used as the hashMap
											// key prefix that message 6 matches against
											// entity.getUrl().
											CalculateDate(new String(fileName),list,latLngs);
										}
									}.start();
								}
							});

					break;
				case 6:
					// Locks the same map that CalculateDate fills from its worker thread.
					synchronized (hashMap) {
					Set<String>keys = hashMap.keySet();
					for (String key:keys) {
						Log.d("zwh","key= " + key + " and value= " + hashMap.get(key));
						// Takes the url before the "*". Each url appears under three keys, so a
						// matching entity is assigned three times with the same values.
						String[] param=key.split("\\*");

						for (SquareEntity entity:squareEntities) {
							if (entity.getUrl().equals(param[0])){
								Log.d("zwh","相等的："+entity.getUrl()+"---------------------"+param[0]);
								entity.tv_averSpeed=hashMap.get(entity.getUrl()+"*tv_averSpeed");
								entity.tv_driveTime=hashMap.get(entity.getUrl()+"*tv_driveTime");
								entity.tv_totalDistance=hashMap.get(entity.getUrl()+"*tv_totalDistance");
							}
						}
					}
					}
					adapter.notifyDataSetChanged();

			}
		}

	};
	/**
	 * Saves the file under GPS_ONLINE, using the url itself as the relative path, but only when
	 * the resolved path stays inside that folder. On success it posts message 5 with the url; on
	 * failure it only calls the superclass.
	 */
	private void DownloadGpsFile(String targetUrl) {
		String FilePath=Constant.z_constant.GPS_ONLINE+ File.separator+targetUrl;
		if (!isInsideGpsFolder(FilePath)) {
			Log.e(TAG, "GPS file path outside folder: " + targetUrl);
			return;
		}

		KJHttp kjHttp=new KJHttp();
		kjHttp.cleanCache();
		kjHttp.download(FilePath, targetUrl, new HttpCallBack() {
			@Override public void onSuccess(byte[] t) {
				super.onSuccess(t);
				Log.d("zwh","下载成功 ："+targetUrl);
				Message msg = Message.obtain();
				msg.what=5;
				msg.obj=targetUrl;//下载完成回调handler处理计算问题
				handler.sendMessage(msg);
			}

			@Override public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
		});

	}
	/**
	 * Compares canonical paths, which resolve ".." segments and symlinks. The trailing separator
	 * on the prefix stops a sibling folder whose name merely starts with the base name from
	 * matching. An IOException counts as outside.
	 */
	private static boolean isInsideGpsFolder(String filePath) {
		try {
			String base = new File(Constant.z_constant.GPS_ONLINE).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Converts each raw GPS line to an AMap LatLng through GpsUtils. Lines that throw or give null
	 * are dropped, so the result can be shorter than the input. Null or empty input returns null.
	 */
	private List<LatLng> ProcessGpsList(List<String>list) {
		Log.e(TAG, "ProcessGpsList");

		if (list == null) {
			return null;
		}
		if (list.size() == 0) return null;

		// 解析坐标集合，转换为高德坐标
		List<LatLng> AMapLatLngList = null;
		AMapLatLngList = new ArrayList<LatLng>();
		for (String line : list) {
			try {
				String latiRaw = GpsUtils.parseLatiGPSFromReadLine(line);
				String lontiRaw = GpsUtils.parseLontiGPSFromReadLine(line);
				LatLng latLng = GpsUtils.turnRawToGaodeLatLngEx(latiRaw, lontiRaw,
						GpsUtils.getLatiSymbol(line), GpsUtils.getLontiSymbol(line));

				if (latLng != null)
					AMapLatLngList.add(latLng);
			} catch (Exception ee) {
				Log.e(TAG, ee.toString());
			}
		}


		return AMapLatLngList;
	}



	/**
	 * Splits a second count into hours, minutes and seconds after casting it to int; for example,
	 * 3725 gives {1, 2, 5}.
	 */
	private int[] splitToComponentTimes(long longVal) {
		int hours = (int) longVal / 3600;
		int remainder = (int) longVal - hours * 3600;
		int mins = remainder / 60;
		remainder = remainder - mins * 60;
		int secs = remainder;

		int[] ints = {hours , mins , secs};
		return ints;
	}

	/**
	 * Zero-pads each part to two digits, so {1, 2, 5} becomes "01:02:05"; a null or short array
	 * gives "0".
	 */
	private String TransFormTimeIntArrayToReadable(int[] array){
		String s = "0";
		if (array == null) return s;

		if (array.length < 3) return s;

		int hour = array[0];
		int min = array[1];
		int seconds = array[2];
		String hours = hour < 10 ? "0" + hour : String.valueOf(hour);
		String mins = min < 10 ? "0" + min : String.valueOf(min);
		String secs = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
		s = hours + ":" + mins + ":" + secs;
		return s;
	}
	/**
	 * Duration is the date of the last line minus the date of the first. Distance adds the
	 * straight-line metres between consecutive points, then divides by 1000. Average speed is km
	 * per hour; for example, 12.5 km over 1800 s gives hour 0.5 and "25.0". The three strings go
	 * into hashMap.
	 */
	private void CalculateDate(String fileName,List<String> list,List<LatLng> latLngs){
		if (list == null) {
			return;
		}
		if (list.size() == 0) return;

		final DecimalFormat decimalFormat = new DecimalFormat("0.0");
		// 3.1. 计算驾驶时长（min,max取差）
		final SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyyMMddHHmmss");
		final SimpleDateFormat dateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long secondes = 0;
		try {
			secondes = (dateFormatInput.parse(GpsUtils.parseDateFromReadLine(list.get(list.size() - 1))).getTime() - dateFormatInput.parse(GpsUtils.parseDateFromReadLine(list.get(0))).getTime()) / 1000;
			int[] timeReadable = splitToComponentTimes(secondes);
			final String time  = TransFormTimeIntArrayToReadable(timeReadable);
			//计算平均速度和总共距离
			LatLng follower = null;
			float TotalDistance = 0;
			for (LatLng latLng : latLngs){
				if(follower!=null){
					TotalDistance += AMapUtils.calculateLineDistance(follower,latLng);
				}
				follower = latLng;
			}
			TotalDistance = TotalDistance/1000;
			float hour = (float)secondes/(float) 3600.0;

			final float avgspeed = TotalDistance / hour;
			// If date parsing throws, nothing is stored for this file, but message 6 is still sent
			// at the end.
			synchronized (hashMap) {
				hashMap.put(fileName+"*tv_averSpeed",decimalFormat.format(avgspeed));
				hashMap.put(fileName+"*tv_totalDistance",decimalFormat.format(TotalDistance));
				hashMap.put(fileName+"*tv_driveTime",time);
			}
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}

		// 3.2. 计算速度（max）
		// 4.1. 计算海拔（max）
		String FirstLine = list.get(0);
		String[] FirstLineItems = FirstLine.split(",");
		// Seven comma-separated fields on the first line mean every line is read for an altitude
		// at index 6; speed is always read from index 5.
		boolean hasAltitude = FirstLineItems.length == 7;  //如果有这个参数，后面需要读海拔

		float MaxSpeed = 0;
		float MaxAltitude = 0;
		float PreAltitude = -1;
		float PlusAltitude = 0;
		long relaxtSeconds = 0;

		for (String line : list) {

			try {
				String[] items = line.split(",");
				String speed = items[5];
				float tempSpeed = Float.parseFloat(speed);
				MaxSpeed = MaxSpeed > tempSpeed ? MaxSpeed : tempSpeed;
				// 1.852 converts knots to km/h; each point under 1 km/h adds one second to
				// relaxtSeconds.
				if (tempSpeed * 1.852f < 1) relaxtSeconds += 1;
				if(hasAltitude){
					String altitude = items[6];
					float tempAltitude = Float.parseFloat(altitude);
					MaxAltitude = MaxAltitude > tempAltitude ? MaxAltitude : tempAltitude;
					if (PreAltitude != -1){
						// Only rises between consecutive readings are added; the first reading
						// just sets PreAltitude.
						PlusAltitude += PreAltitude < tempAltitude ? tempAltitude - PreAltitude : 0;
					}
					PreAltitude = tempAltitude;
				}
			}catch (Exception ee){
				Log.e(TAG,ee.toString());
			}
		}
		long drivingSeconds = secondes - relaxtSeconds;
		int[] relaxt = splitToComponentTimes(relaxtSeconds);
		int[] driving = splitToComponentTimes(drivingSeconds);
		final float maxSpeedKph = MaxSpeed * 1.852f;
		// Sent after the map is filled, so message 6 sees this file's values.
		handler.sendEmptyMessage(6);
//数据已经计算完毕



	}
	/**
	 * Reads a file under GPS_ONLINE, skips its first 12 characters, and parses the rest of the
	 * first line as a JSON array whose string elements are the GPS lines. Returns null when the
	 * path leaves the folder, the file is missing, or reading or parsing throws.
	 */
	private List<String> ParseGpsFile(String FileName) {
		// 1. 从app data目录中读文件
		List<String> list = null;
		String FilePath = Constant.z_constant.GPS_ONLINE + File.separator + FileName;
		if (!isInsideGpsFolder(FilePath)) return null;
		File file = new File(FilePath);
		if (!file.exists()) return null;

		list = new ArrayList<String>();
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
			bufferedReader.skip(12);
			String jsonRaw = bufferedReader.readLine();

			JSONArray jsonArray = new JSONArray(jsonRaw);
			for (int i = 0; i < jsonArray.length(); i++) {
				String line = jsonArray.getString(i);
				list.add(line);
			}

		} catch (Exception ee) {
			Log.e(TAG, ee.toString());
			list = null;

		}
		return list;
	}
}
