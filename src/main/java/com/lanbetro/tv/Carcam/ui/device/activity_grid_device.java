/*
 * Shows the account's bound cameras in a grid and sends each tap either to the binding screen or
 * to the live video screen. Each onResume calls reFreshList, which fetches the bound list, caches
 * the raw JSON in preferences, stores the parsed MyDevice in VLCApplication and passes the JSON to
 * the main-thread handler as message 6. That handler refills temps and then calls getDeviceStatus,
 * whose replies come back to this same activity as DeviceStatusEvent posts that set each camera's
 * online flag. temps is the one list shared by the adapter, the tap handler and the event methods,
 * and each change to it in this class ends with notifyDataSetChanged.
 */
package com.lanbetro.tv.Carcam.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.device.adapter.GridDeviceAdapter;
import com.lanbetro.tv.Carcam.ui.device.entity.DeviceStatusEvent;
import com.lanbetro.tv.Carcam.ui.device.entity.MineDevice;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice.MyCamera;
import com.lanbetro.tv.Carcam.ui.device.entity.OnlineDeviceResult;
import com.lanbetro.tv.Carcam.ui.device.entity.PostDeviceCidsJson;
import com.lanbetro.tv.Carcam.ui.device.server.CloudServer;
import com.lanbetro.tv.Carcam.ui.device.utils.CommandUtils;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class activity_grid_device extends BaseActivity {

	@BindView(id = R.id.deviceGridview)
	private GridView deviceGridview;
	@BindView(id = R.id.rightBtn)
	private RelativeLayout rightBtn;
	@BindView(id = R.id.backIv)
	private RelativeLayout backIv;
	@BindView(id = R.id.addBtn)
	private Button addBtn;
	@BindView(id = R.id.rssiTv)
	private TextView rssiTv;
	@BindView(id = R.id.pingTv)
	private TextView pingTv;
	/**
	 * Backing list of the grid; the adapter is built on this same list object, so it is changed in
	 * place with clear, addAll and remove rather than replaced.
	 */
	private List<MyDevice.MyCamera> temps;
	private GridDeviceAdapter adapter;
	private TextView titleTv;
	/**
	 * Read from the launching intent's currentIndex extra, 0 if absent, and passed on unchanged to
	 * the connect guide from the right button.
	 */
	private int nCurItem = 0;
	private PreferencesUtil preferencesUtil;

	@BindView(id = R.id.pb_loading_iamge)
	ProgressBar progressBar;

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_grid_device);
	}

	@Override
	public void initData() {
		super.initData();
		// Unregistered in onDestroy; the three onEventMainThread overloads below receive BusEvent,
		// MyCamera and DeviceStatusEvent posts on the main thread.
		EventBus.getDefault().register(this);
		rssiTv.setOnClickListener(this);
		pingTv.setOnClickListener(this);
		nCurItem = getIntent().getIntExtra("currentIndex", 0);
		backIv.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(R.string.monitor_device);
		addBtn.setOnClickListener(this);
		// The spinner stays up until the handler gets message 1, after a failed or unparseable
		// fetch, or finishes message 6.
		progressBar.setVisibility(View.VISIBLE);
		if (temps == null) {
			temps = new ArrayList<MyDevice.MyCamera>();
		}
		adapter = new GridDeviceAdapter(this, temps);
		deviceGridview.setAdapter(adapter);
		deviceGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes temps. The ip, port and wake-up token further down are read
				// from the application's camera with the same cid as the tapped entry.
				MyCamera device = temps.get(position);
				// Type 1 entries lead to binding instead of video, and only while
				// Constant.CarRecordContant.bConnected is true; otherwise a bing_failure_device
				// event is posted and this screen closes.
				if (temps.get(position).type == 1) {

					if (Constant.CarRecordContant.bConnected) {
						Intent intent = new Intent(activity_grid_device.this, activity_bind_auth.class);
						startActivity(intent);
					} else {
						EventBus.getDefault().post(new BusEvent("bing_failure_device"));
						finish();
					}
				} else {
					Intent intent = new Intent(activity_grid_device.this, activity_video_monitor.class);
					// For a null entry only a toast is shown, and the video screen below is still
					// started, without extras.
					if (device == null) {
						Toast.makeText(activity_grid_device.this, R.string.device_no_prepare, Toast.LENGTH_SHORT)
								.show();
					} else {
						// videourl and token both carry the tapped entry's token.
						intent.putExtra("videourl", device.token);
						intent.putExtra("cid", device.hwcid);
						intent.putExtra("sn", device.hwsn);
						intent.putExtra("owner", device.owner);// 该账号
						intent.putExtra("token", device.token);
						intent.putExtra("ssid", device.hwname);
						MyCamera appCamera = findAppCamera(device);
						intent.putExtra("ip",
								appCamera.tracker_ip);
						intent.putExtra("port",
								appCamera.tracker_port);

						// getMyDevice().data must be set here; reFreshList sets it only for a
						// response that has a data part.
						CommandUtils
								.wakeUp(appCamera.token,
										VLCApplication.getInstrance().getMyDevice().data.sign,
										null);// 唤醒

					}
					// Having no network only adds a toast; the video screen is still opened and
					// the grid finished.
					if (!NetUtil.hasNetEx(activity_grid_device.this)) {
						String no_network = getResources().getString(R.string.you_not_have_internet);
						Toast.makeText(getApplicationContext(), no_network, Toast.LENGTH_SHORT).show();
					}
					startActivity(intent);// 将data传到下个Activity
					finish();
				}
			}
		});
	}

	/**
	 * getDeviceStatus writes tracker_ip and tracker_port onto the application's cameras, not onto
	 * temps, whose entries come from the second parse in message 6. Matching by hwcid picks up
	 * those fields, and the tapped entry itself is returned when no cid matches.
	 */
	private MyCamera findAppCamera(MyCamera device) {
		for (MyCamera c : VLCApplication.getInstrance().getMyDevice().camera) {
			if (c.hwcid.equals(device.hwcid)) {
				return c;
			}
		}
		return device;
	}

	/**
	 * 获取设备状态
	 */
	private void getDeviceStatus() {
		// No request is made when the application has no MyDevice or its camera list is null or
		// empty.
		if (VLCApplication.getInstrance().getMyDevice() != null) {
			List<MyCamera> cameras = VLCApplication.getInstrance().getMyDevice().camera;
			if (cameras != null && cameras.size() > 0) {
				// Each hwcid must parse as a decimal long, and the array keeps the list's order;
				// for example hwcids "12" and "34" give cids [12, 34], sent as JSON under the cids
				// field.
				long[] cids = new long[cameras.size()];
				int i = 0;
				for (MyCamera c : cameras) {
					cids[i] = Long.parseLong(c.hwcid);
					i++;
				}
				final PostDeviceCidsJson j = new PostDeviceCidsJson();
				j.cids = cids;
				String json = JSON.toJSONString(j);
				ApiUtils.getDevicesStatus(VLCApplication.getInstrance().getMyDevice().data.sign,
						"20", "1", json,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.d("zwh", "获取羚羊云设备列表成功---------------" + responseInfo.result);
								OnlineDeviceResult result = null;
								// A malformed body ends the callback quietly: no events are posted
								// and cameras keep their previous online flags.
								try {
									result = JSON.parseObject(responseInfo.result, OnlineDeviceResult.class);
								} catch (JSONException e) {
									return;
								}
								if (result != null && result.devices != null && result.devices.size() > 0) {
									// For each returned device, its tracker address is copied onto
									// every application camera with the same cid, then a
									// DeviceStatusEvent is posted. State 1 or 4 counts as online
									// and any other state as offline; for example state 4 posts
									// true and state 2 posts false.
									for (MineDevice mineDevice : result.devices) {
										for (MyCamera camera : VLCApplication.getInstrance().getMyDevice().camera) {
											if (camera.hwcid.equals(mineDevice.cid)) {
												camera.tracker_ip = mineDevice.tracker_ip;
												camera.tracker_port = mineDevice.tracker_port;
											}
										}
										EventBus.getDefault().post(new DeviceStatusEvent(mineDevice.cid,
												mineDevice.state == 1 || mineDevice.state == 4 ? true : false));
									}
								}
							}

							// A failed request changes nothing; online flags and tracker fields
							// stay as they were.
							@Override
							public void onFailure(HttpException error, String msg) {
							}
						});
			}
		}
	}

	/**
	 * unbing_online_device is passed to the handler as message 3, while bing_online_device and
	 * wificonnected close this screen. Text is compared case-insensitively, and getText must not
	 * return null.
	 */
	public void onEventMainThread(BusEvent event) {
		if (event != null) {
			if (event.getText().equalsIgnoreCase("unbing_online_device")) {
				handler.sendEmptyMessage(3);
			} else if (event.getText().equalsIgnoreCase("bing_online_device")) {
				finish();
			} else if (event.getText().equalsIgnoreCase("wificonnected")) {
				finish();
			}
		}
	}

	/**
	 * Removes the first temps entry with the same hwsn. i ends at temps.size() when nothing
	 * matches; for example, with hwsn [A, B, C], event B gives i = 1 and removes B, and event D
	 * gives i = 3 and removes nothing. Message 2 redraws either way.
	 */
	public void onEventMainThread(MyCamera device) {
		if (device != null) {
			int i = 0;
			for (MyCamera c : temps) {
				if (c.hwsn.equals(device.hwsn)) {
					break;
				}
				i++;
			}
			if (i < temps.size()) {
				temps.remove(i);
			}
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Every temps entry whose hwcid equals the event cid is updated, duplicates included; an event
	 * for an unknown cid changes nothing but still redraws.
	 */
	public void onEventMainThread(DeviceStatusEvent device) {
		Log.d("zwh", "收到状态=" + device.cid + device.isOnline);
		for (MyCamera c : temps) {
			if (device.cid.equals(c.hwcid)) {
				c.is_online = device.isOnline;
			}
		}
		adapter.setMsgs(temps);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, EventBus would keep a reference to the destroyed activity and keep
		// delivering events to it.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground starts a fresh list fetch, which is followed by a status
		// request.
		reFreshList();
	}

	/**
	 * Main-thread message sink: 1 hides the spinner, 2 redraws, 6 applies a fetched list, 7 and 8
	 * report the ping result, and 9 reports an RSSI failure. It is bound to the main thread when
	 * the activity is constructed, so the ping thread posts here instead of touching views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			// Parses the JSON again on the main thread. An empty or missing camera list empties
			// temps. The status request is only skipped when parsing throws.
			case 6:
				// reFreshList puts the response body into the bundle under the json key.
				String jsonString = msg.getData().getString("json");
				if (jsonString != null) {
					// 现在获取摄像头状态
					MyDevice result = null;
					try {
						result = JSON.parseObject(jsonString, MyDevice.class);
					} catch (JSONException e) {
						progressBar.setVisibility(View.GONE);
						break;
					}
					if (result != null) {
						temps.clear();
						if (result.camera != null) {
							// Inserting at 0 into the just-cleared list is the same as appending,
							// so the server's order is kept.
							temps.addAll(0, result.camera);
						}
					}
					Log.d("zwh", "返回设备数量：" + temps.size());
					adapter.notifyDataSetChanged();
				}
				// This also runs when jsonString is null, using whatever MyDevice the application
				// already holds.
				getDeviceStatus();
				progressBar.setVisibility(View.GONE);
				break;
			case 7:
				pingTv.setText("点击可测试ping一下网络通不同");
				Toast.makeText(activity_grid_device.this, "测试网络通畅", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				pingTv.setText("点击可测试ping一下网络通不同");
				Toast.makeText(activity_grid_device.this, "测试网络不通畅", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				rssiTv.setText("获取失败，点击再次获取");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 请求已绑定的设备列表
	 */
	public void reFreshList() {
		// Created on the first refresh and reused on later ones.
		if (preferencesUtil == null) {
			preferencesUtil = new PreferencesUtil(this);
		}
		if (handler != null) {
			// Uses the saved token, or null if none is stored, to ask for the bound device list.
			ApiUtils.getbindMachineList(preferencesUtil.getString("token", null), new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo != null && responseInfo.result != null) {
						String json = responseInfo.result;
						// The raw body is cached under currentDeviceJson before parsing, so even a
						// body that fails to parse is stored.
						preferencesUtil.setString("currentDeviceJson", json);
						Log.d("zwh", "请求设备列表返回结果" + json);
						MyDevice result = null;
						try {
							result = JSON.parseObject(responseInfo.result, MyDevice.class);
						} catch (JSONException e) {
							Log.d("zwh", "抓到异常啊");
							handler.sendEmptyMessage(1);
							return;
						}
						if (result != null) {
							// Only a response with a data part replaces the application's
							// MyDevice, and CloudServer is started only if it is not already
							// running.
							if (result.data != null) {
								VLCApplication.getInstrance().setMyDevice(result);
								final boolean cloudService = SomeUtils.isServiceRunning(activity_grid_device.this,
										CloudServer.class.getName());
								if (!cloudService) {
									startService(new Intent(activity_grid_device.this, CloudServer.class));
								}
							}
						}
						// The same JSON goes to the handler as message 6 even when result or data
						// is null, and is parsed again there to fill temps.
						Message message = new Message();
						message.what = 6;
						Bundle b = new Bundle();
						b.putString("json", json);
						message.setData(b);
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					Log.d("zwh", "在线设备请求失败：");
					handler.sendEmptyMessage(1);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.rightBtn:
			// The connect guide is opened from a background thread after a one-second pause, and
			// any exception there, an interrupted sleep included, is swallowed. The grid itself
			// stays open.
			new Thread() {
				@Override
				public void run() {
					try {
						System.gc();
						Thread.sleep(1 * 1000);
						Intent intent = new Intent(activity_grid_device.this, Connect_Guid_Activity.class);
						intent.putExtra("currentIndex", nCurItem);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
					} catch (Exception ex) {

					}
				}
			}.start();
			break;
		case R.id.rssiTv:
			rssiTv.setText("正在获取3G rssi");
			ApiUtils.GetRSSI(new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo != null && responseInfo.result != null) {
						String json = responseInfo.result;
						Log.d("zwh", json);
						// Keeps the text between the first and last double quote after the first
						// colon. For example, the body {"rssi":"-71"} splits into {"rssi" and
						// "-71"}, giving -71.
						String[] vs = json.split(":");
						String value = vs[1].substring(vs[1].indexOf("\"") + 1, vs[1].lastIndexOf("\""));
						rssiTv.setText("点击可刷新3G RSSI数值:" + value);
					} else {
						handler.sendEmptyMessage(9);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					handler.sendEmptyMessage(9);
				}
			});
			break;
		case R.id.pingTv:
			pingTv.setText("正在测试网络....");
			// The ping runs on its own thread and reports back through message 7 when it succeeds
			// and 8 when it fails.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (NetUtil.ping()) {
						handler.sendEmptyMessage(7);
					} else {
						handler.sendEmptyMessage(8);
					}
				}
			}).start();
			break;
		case R.id.addBtn:
			// Uses the same gate as tapping a type 1 grid entry.
			if (Constant.CarRecordContant.bConnected) {
				Intent intent = new Intent(this, activity_bind_auth.class);
				startActivity(intent);
			} else {
				EventBus.getDefault().post(new BusEvent("bing_failure_device"));
				finish();
			}
			break;
		default:
			break;
		}
	}

	// 使用内部类
	public class RSSI3G {
		public String rssi;
	}
}
