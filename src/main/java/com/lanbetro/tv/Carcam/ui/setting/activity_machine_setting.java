/*
 * Shows and changes a connected recorder's settings from the phone. initData wires every control,
 * binds a TCP command service through the TCPService connection object and registers with
 * EventBus, while onResume parses the recorder's system INI file (first the local copy, then a
 * fresh download) and getIniInfo stores each field in preferences and shows or hides the rows the
 * device reports. Commands go out through TCPService.getmTCPCommService(); their send results come
 * back as Messages to handler, and the recorder's replies arrive as BusEvent objects in
 * onEventMainThread. The shared state is the preference keys, the single dialog field,
 * CarRecordContant.bConnected and the ifFirst flag that stops programmatic spinner selections from
 * being sent.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.constants.Constant.CarRecordContant;
import com.lanbetro.tv.Carcam.common.constants.Constant.SDPath;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.activity_connect_auth_identycode;
import com.lanbetro.tv.Carcam.ui.setting.adapter.Lvdapter;
import com.lanbetro.tv.Carcam.ui.view.SettingListView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;
import org.videolan.libvlc.VLCApplication;

/**
 * Each command sender first checks TCPService.getmTCPCommService() for null and sends nothing when
 * it is null, so a tap before the service is available has no effect and gives no feedback.
 */
public class activity_machine_setting extends BaseActivity {
	private final String TAG = "activity_machine_setting";
	@BindView(id = R.id.titleTv)
	private TextView title;
	@BindView(id = R.id.new_hw_indicator)
	private ImageView new_hw_indicator;
	@BindView(id = R.id.lv)
	private SettingListView lv;
	@BindView(id = R.id.volume_seekBar)
	private SeekBar volumeSeek;
	private Dialog dialog;
	@BindView(id = R.id.nameTv)
	private TextView nameTv;
	private PreferencesUtil preferencesUtil;
	/**
	 * Resource labels loaded in initData and passed as the msg argument of processCommandReply for
	 * the matching reply events.
	 */
	private String volume;
	private String related_vedio;
	private String record_volume;
	private String verify_connect;
	private String res_mode;
	/**
	 * Taken from the "ssid" extra of the starting Intent; the activity must be started with
	 * extras, because getExtras() is called without a null check.
	 */
	private String targetSSID;
	/**
	 * Filled from the stored "xunfeivoicewakeup" preference in initData.
	 */
	@BindView(id = R.id.sleep_s_time)
	private TextView sleep_s_time;
	@BindView(id = R.id.sleep_e_time)
	private TextView sleep_e_time;
	/**
	 * Set once in initData from the stored firmware version "hv" via ifVersionTooLow; while true,
	 * the toggle listeners and list item clicks open the forbidden dialog instead of sending
	 * anything.
	 */
	private boolean ifVersionTooSHITlow = false;
	private Lvdapter adapter;

	/**
	 * The listener objects below are created in initData and handed to Lvdapter, so the rows it
	 * builds call back into this activity.
	 */
	private hwdecode_Listener hwdecodelistener;
	private snapshot_associate_video_Listener snapshot_associate_video_listener;
	private audiorecord_Listener audiorecord_listener;
	private connectauth_listener connectauthlistener;
	private vol_seekbar_changeListener vol_change_Listener;



	@BindView(id = R.id.container_voice_record)
	private RelativeLayout container_voice_record;
	@BindView(id = R.id.container_resolution_container)
	private LinearLayout container_resolution_container;
	@BindView(id = R.id.container_sd_container)
	private RelativeLayout container_sd_container;
	@BindView(id = R.id.container_special_container)
	private RelativeLayout container_special_container;
	@BindView(id = R.id.switch_resolution_container)
	private LinearLayout switch_resolution_container;

    @BindView(id = R.id.container_volum_container)
    private RelativeLayout container_volum_container;

    @BindView(id = R.id.container_voice_container)
    private RelativeLayout container_voice_container;

    @BindView(id = R.id.container_Xunfei_container_container)
	private LinearLayout container_Xunfei_container_container;
    @BindView(id = R.id.switch_xunfei)
    private CheckBox XunfeiSwitch;

    @BindView(id = R.id.container_parkMonitor_container_container)
    private LinearLayout container_parkMonitor_container_container;

    @BindView(id = R.id.resetGusRl)
    private RelativeLayout resetGusRl;
    @BindView(id = R.id.timeRl)
    private RelativeLayout timeRl;

    @BindView(id = R.id.ssidRl)
    private RelativeLayout ssidRl;

    @BindView(id = R.id.switch_park_monitor)
    private CheckBox switch_park_monitor;

    @BindView(id = R.id.container_parkTimeInterval_container_container)
    private RelativeLayout container_parkTimeInterval_container_container;

    @BindView(id = R.id.spinner_interval)
    private Spinner spinner_interval;

    @BindView(id = R.id.container_sensible_container)
    private RelativeLayout container_sensible_container;

    @BindView(id = R.id.container_language)
    private LinearLayout container_language;

    @BindView(id = R.id.switch_sleep_monitor)
    private CheckBox switch_sleep_monitor;

    @BindView(id = R.id.sleep_desc)
    private TextView sleep_desc;

    /**
     * Message code for handler that dismisses and clears dialog; it must differ from every
     * TCPCommandConstant value used as a case in handler's switch, since duplicate case labels do
     * not compile.
     */
    private final int killDialog = 9876;

    @BindView(id = R.id.container_gesture_switch)
    private RelativeLayout container_gesture_switch;

    @BindView(id = R.id.container_sleep_container_container)
    private LinearLayout container_sleep_container_container;

    @BindView(id = R.id.showSleepLy)
    private RelativeLayout showSleepLy;

    /**
     * Spinner reports a selection on its own when its adapter is set or a selection is set from
     * code; while this is true the next onItemSelected is only recorded, not sent to the recorder.
     */
    private boolean ifFirst = true;
    /**
     * A ServiceConnection passed to bindService and unbindService. Because the field has the same
     * name as its class, TCPService.getmTCPCommService() in this class calls through this field (a
     * variable obscures a type of the same name), so it must be assigned before any sender runs.
     */
    private TCPService TCPService;

    /**
     * Holds the value of the last toggle command whose send succeeded; written by handler only.
     */
    private int temp_level = 0;


    @Override
	public void setRootView() {
		setContentView(R.layout.activity_machine_setting);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void back(View v) {
		finish();
	}

	@Override
	public void initData() {
		super.initData();
		preferencesUtil = new PreferencesUtil(activity_machine_setting.this);
		// Quote characters in the returned SSID are removed before display, so a value of
		// "\"CAR\"" is shown as CAR; an empty or null SSID leaves nameTv unchanged.
		String ssid = NetUtil.getSSID(activity_machine_setting.this);
		if (!StringUtil.isEmpty(ssid)) {
			if(ssid.contains("\"")){
				ssid = ssid.replaceAll("\"", "");
			}
			nameTv.setText(ssid);
		}

        container_gesture_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(activity_machine_setting.this, com.lanbetro.tv.Carcam.ui.setting.activity_gesture_tk_setting.class);

            }
        });

        container_voice_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActivity(activity_machine_setting.this,
						activity_sound_recording.class);
			}
		});

		ssidRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActivity(activity_machine_setting.this, com.lanbetro.tv.Carcam.ui.setting.activity_mac.class);
			}
		});
		container_sd_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showActivity(activity_machine_setting.this, activity_TF_manager.class);
			}
		});
        container_special_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showActivity(activity_machine_setting.this, com.lanbetro.tv.Carcam.ui.setting.activity_special_setting.class);
            }
        });


        // Sends the phone's time to the recorder; the Boolean send result is posted as
        // CMD_SYSTEMTIME_SEND_TO_SYS and handler turns it into processCommandReply(1) or
        // processCommandReply(0).
        timeRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (TCPService.getmTCPCommService() != null) {
                    TCPService.getmTCPCommService().updateSystimetoCarcam(new CommMsgCallBack() {
                        @Override
                        public void onCommMsgSendResult(boolean b) {
                            // The result goes through handler so the toast and dialog work runs on
                            // handler's thread rather than on the callback's thread.
                            Message message = new Message();
                            message.what = TCPCommandConstant.CMD_SYSTEMTIME_SEND_TO_SYS;
                            message.obj = b;
                            handler.sendMessage(message);
                        }
                    });
                }
            }
        });

		// Sends CMD_SETFUNC_IRSENSOR_RESET with no value; handler maps the Boolean result to a
		// success or failure toast the same way as the time sync.
		resetGusRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (TCPService.getmTCPCommService() != null) {
                    TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_IRSENSOR_RESET, new CommMsgCallBack() {
                        @Override
                        public void onCommMsgSendResult(boolean b) {
                            Message message = new Message();
                            message.what = TCPCommandConstant.CMD_SETFUNC_IRSENSOR_RESET;
                            message.obj = b;
                            handler.sendMessage(message);
                        }
                    });
                }
            }
        });

        container_sensible_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(activity_machine_setting.this, com.lanbetro.tv.Carcam.ui.setting.activity_impact_sensible.class);
            }
        });

        // This seekbar gets its own listener instance, separate from the one given to the adapter
        // further down.
        volumeSeek.setOnSeekBarChangeListener(new vol_seekbar_changeListener());

		String vol = preferencesUtil.getString("volume", null);
		if (!StringUtil.isEmpty(vol)) {
			// Stored volume steps are shown at five times their value, so "4" gives progress 20;
			// onStopTrackingTouch divides by 5 to get a step back. A non-numeric value makes
			// parseInt throw.
			volumeSeek.setProgress(Integer.parseInt(vol) * 5);
		}

		// Runs before the INI is parsed, so the indicator reflects only versions already stored
		// from earlier sessions.
		checkIfCanUpdateHw();

        spinner_interval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("activity_machine_setting", "spinner onItemSelected : " + position);
                // The interval list starts at one minute, so spinner position p is sent as p + 1
                // minutes, e.g. position 2 sends 3; getIniInfo uses the reverse mapping.
                if (! ifFirst) {
                    // position 0 : one min
                    setInterval(position + 1);
                }
                // Cleared after every callback, so only the first selection after each reset is
                // swallowed.
                ifFirst = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Setting the adapter after the listener triggers the initial selection callback that
        // ifFirst absorbs.
        ArrayAdapter<CharSequence> spinneradapter = ArrayAdapter.createFromResource(this, R.array.park_monitor_interval, android.R.layout.simple_dropdown_item_1line);
        spinner_interval.setAdapter(spinneradapter);

		title.setText(getString(R.string.machine_setting));
		Resources res = getResources();
		volume = res.getString(R.string.volume);
		related_vedio = res.getString(R.string.related_vedio);
		record_volume = res.getString(R.string.record_volume);
		verify_connect = res.getString(R.string.verify_connect);

		// getExtras() returns null when the starting Intent has no extras, which would make this
		// line throw.
		targetSSID = getIntent().getExtras().getString("ssid");
		Log.e(TAG, "获得的ssid ::: " + targetSSID);
		res_mode = preferencesUtil.getString("xunfeivoicewakeup", null);

		// isChecked already holds the new state when onClick runs, so a checked box sends 1 and an
		// unchecked one 0. The checkbox is not reverted if the send fails; handler only shows the
		// connect dialog.
		XunfeiSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if (XunfeiSwitch.isChecked()) {
                    setXunfeiLevel(1);
                } else {
                    setXunfeiLevel(0);
                }
			}
		});

        // Same pattern as the switch above: the new checked state decides whether 1 or 0 is sent
        // through setMonitor.
        switch_park_monitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_park_monitor.isChecked()) {
                    setMonitor(1);
                } else {
                    setMonitor(0);
                }
            }
        });

        // Routed to this activity's onClick, which opens the sleep time screen.
        showSleepLy.setOnClickListener(this);

        switch_sleep_monitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time row and the description swap visibility at once, before any result from
                // the recorder arrives.
                if (switch_sleep_monitor.isChecked()) {
                    showSleepLy.setVisibility(View.VISIBLE);
                    sleep_desc.setVisibility(View.GONE);
                    setSleep(1);
                } else {
                    showSleepLy.setVisibility(View.GONE);
                    sleep_desc.setVisibility(View.VISIBLE);
                    setSleep(0);
                }
            }
        });


		// zInit may call finish(), but finish() does not end this method, so the remaining setup,
		// including the service bind and EventBus registration, still runs and onDestroy later
		// undoes both.
		zInit();

		Log.e(TAG, "记录仪连接状态 ：" + CarRecordContant.bConnected);
		if (!CarRecordContant.bConnected) {
			showDialog();
		}

		// "zzService" holds the current firmware version under "hv"; a null value makes
		// ifVersionTooLow return false, so controls stay enabled.
		SharedPreferences sp = getSharedPreferences("zzService", MODE_PRIVATE);
		String hv = sp.getString("hv", null);
		ifVersionTooSHITlow = ifVersionTooLow(hv);

		// Must stay paired with the unregister in onDestroy; onEventMainThread receives the
		// recorder's BusEvent replies from here on.
		EventBus.getDefault().register(this);

        // The connection object is created here and bound with BIND_AUTO_CREATE, so the service is
        // created if it is not already running; onDestroy unbinds the same object.
        TCPService = new TCPService();
        goBind();

		snapshot_associate_video_listener= new snapshot_associate_video_Listener();
		hwdecodelistener= new hwdecode_Listener();
		audiorecord_listener= new audiorecord_Listener();
		connectauthlistener= new connectauth_listener();
		vol_change_Listener= new vol_seekbar_changeListener();


		vol_change_Listener= new vol_seekbar_changeListener();
		vol_change_Listener= new vol_seekbar_changeListener();
		// The adapter receives the listener instances assigned last, so rows toggling hardware
		// decode, snapshot association, audio record and connect auth all end up in the inner
		// listener classes below.
		adapter = new Lvdapter(activity_machine_setting.this);
		adapter.setAudiorecord_listener( audiorecord_listener);
		adapter.sethwdecode_Listener(hwdecodelistener);
		adapter.setSnapshot_associate_video_listener(snapshot_associate_video_listener);
		adapter.setConnectauthlistener(connectauthlistener);
		adapter.setVol_change_Listener(vol_change_Listener);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new lv_item_click_listener());
	}

	/**
	 * Computes the height a ListView needs to show every row without scrolling: each row is built
	 * and measured with size 0 / UNSPECIFIED specs, the heights are summed and one divider is
	 * added between each pair. With three 48 px rows and a 2 px divider the result is 144 + 2 * 2
	 * = 148 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			// A fresh row view is built for each position with no recycled view, so the cost grows
			// with the item count.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 加载初始化界面检测是否能够更新
	 */
	private void checkIfCanUpdateHw() {
		// 创建两个存放信息的对象
		SharedPreferences sp_about_update = preferencesUtil.getPreferences();
		SharedPreferences sp = getSharedPreferences("zzService", MODE_PRIVATE);
		String md = sp.getString("md", null);
		if (md != null) {
			showOrHideNewHWIndicator(
					sp_about_update.getString("key_" + md
							+ "_getKey_lastest_hwver_fetch_tail", null),
					sp.getString("hv", "UnKnow"));
		}
	}

    /**
     * Sends one level value for CMD_SETFUNC_XUNFEI; the callback posts what = command, arg1 =
     * level and obj = Boolean send result, and handler keeps the level on success or shows the
     * connect dialog on failure. setMonitor, setSleep and setInterval follow the same pattern with
     * their own command codes.
     */
    private void setXunfeiLevel(final int level){
        if (TCPService.getmTCPCommService() != null) {
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI, level, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean ifSuccess) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_SETFUNC_XUNFEI;
                    message.arg1 = level;
                    message.obj = ifSuccess;
                    handler.sendMessage(message);
                }
            });
        }
    }

    private void setMonitor(final int command) {
        if (TCPService.getmTCPCommService() != null) {
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_CFG, command, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean ifSuccess) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_CFG;
                    message.arg1 = command;
                    message.obj = ifSuccess;
                    handler.sendMessage(message);
                }
            });
        }
    }

    private void setSleep(final int command) {
        if (TCPService.getmTCPCommService() != null) {
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_TIMING_DEEP_SUSPEND_CFG, command, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean ifSuccess) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_SETFUNC_TIMING_DEEP_SUSPEND_CFG;
                    message.arg1 = command;
                    message.obj = ifSuccess;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * minite is the spinner position plus one, so it runs from 1 upward; on a failed send handler
     * shows the connect dialog and does not store the value.
     */
    private void setInterval(final int minite) {
        if (TCPService.getmTCPCommService() != null) {
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_TIME_THRESHOLD_CFG, minite, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean ifSuccess) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_TIME_THRESHOLD_CFG;
                    message.arg1 = minite;
                    message.obj = ifSuccess;
					handler.sendMessage(message);
                }
            });
        }
    }

	/**
	 * Has the public (View) signature Android requires for layout onClick handlers; opens the
	 * resolution screen only while connected, otherwise shows the connect dialog. switchResolution
	 * and setting_language use the same guard.
	 */
	public void resolution_command(View v) {
		if (!CarRecordContant.bConnected) {
			showDialog();
		} else {
			showActivity(activity_machine_setting.this,
					activity_resolution.class);
		}
	}

	public void switchResolution(View v) {
		if (!CarRecordContant.bConnected) {
			showDialog();
		} else {
			showActivity(activity_machine_setting.this,
					activity_switch_resolution.class);
		}
	}

    public void XunfeiCommand(View v){
    }

	/**
	 * Opens the voice command screen without the connection check the other layout handlers use.
	 */
	public void voice_command(View v) {
		showActivity(activity_machine_setting.this,
				activity_voice_command.class);
	}

    public void ParkMonitorCommand(View v){
    }


	/**
	 * When the "Identi_Code_Need" preference is true the user is sent to the identify-code screen
	 * and this activity finishes.
	 */
	private void zInit() {
		boolean need = preferencesUtil.getBoolean("Identi_Code_Need", false);
		if (need) {
			showActivity(activity_machine_setting.this,
					activity_connect_auth_identycode.class);
			finish();
		}

	}

	/**
	 * Compares the version string character by character against fixed thresholds. "0014" gives
	 * true ('0' and '0' are below '1', the third is '1' and '4' is below '5'), "0015" gives false,
	 * "0003" gives true, and any string starting with '1' or higher gives false. hv must have at
	 * least two characters, three when the first two are below '1', and four when the third is
	 * also '1', or an ArrayIndexOutOfBoundsException is thrown.
	 */
	private boolean ifVersionTooLow(String hv) {
		if (hv != null) {
			char[] hvs = hv.toCharArray();
			if (hvs[0] < '1' && hvs[1] < '1') {
				if (hvs[2] < '1') {
					return true;
				} else {
					if (hvs[2] ==  '1') {
						if (hvs[3] < '5') {
							return true;
						} else {
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * EventBus delivers this to the main thread because of the onEventMainThread name. Replies are
	 * told apart by event text: volume, snapshot association and connect auth go to
	 * processCommandReply, the audiorecord and xunfei replies do nothing, and the four cfg and
	 * gesture replies toast only on 0 or 1, with any other value ignored.
	 */
	public void onEventMainThread(BusEvent event) {
		Log.e(TAG, event.getText() + " : " + event.getCommandreply());
		if (event.getText().equalsIgnoreCase("setfunc_playvolume_reply")) {
			processCommandReply(event.getCommandreply(), volume);
		} else if (event.getText().equalsIgnoreCase(
				"setfunc_snapshot_associate_video_reply")) {
			processCommandReply(event.getCommandreply(), related_vedio);
		} else if (event.getText().equalsIgnoreCase("setfunc_audiorecord_reply")) {
		} else if (event.getText().equalsIgnoreCase("setfunc_connect_auth_reply")) {
            Log.d("zwh", "连接验证回复了--------------------" + event.getCommandreply());
            processCommandReply(event.getCommandreply(), verify_connect);
        } else if (event.getText().equals("setfunc_xunfei_reply")) {

        } else if (event.getText().equalsIgnoreCase("setfunc_parking_monitor_cfg_reply")) {
            Log.e(TAG, "" + event.getCommandreply());
            if (event.getCommandreply() == 0) {
                Log.e(TAG, "set fail");
                ToastUtil.getShortToast(this, R.string.set_fail);
            } else if (event.getCommandreply() == 1) {
                Log.e(TAG, "set sucess");
                ToastUtil.getShortToast(this, R.string.set_success);
            }
        } else if (event.getText().equalsIgnoreCase("setfunc_parking_monitor_time_threshold_cfg_reply")) {
            Log.e(TAG, "" + event.getCommandreply());
            if (event.getCommandreply() == 0) {
                Log.e(TAG, "set fail");
                ToastUtil.getShortToast(this, R.string.set_fail);
            } else if (event.getCommandreply() == 1) {
                Log.e(TAG, "set sucess");
                ToastUtil.getShortToast(this, R.string.set_success);
            }
        } else if (event.getText().equalsIgnoreCase("setfunc_gesture_capture_reply")) {
            Log.e(TAG, "" + event.getCommandreply());
            if (event.getCommandreply() == 0) {
                Log.e(TAG, "set fail");
                ToastUtil.getShortToast(this, R.string.set_fail);
            } else if (event.getCommandreply() == 1) {
                Log.e(TAG, "set sucess");
                ToastUtil.getShortToast(this, R.string.set_success);
            }
        } else if (event.getText().equalsIgnoreCase("setfunc_timing_deep_suspend_cfg_reply")) {
            Log.e(TAG, "" + event.getCommandreply());
            if (event.getCommandreply() == 0) {
                Log.e(TAG, "set fail");
                ToastUtil.getShortToast(this, R.string.set_fail);
            } else if (event.getCommandreply() == 1) {
                Log.e(TAG, "set sucess");
                ToastUtil.getShortToast(this, R.string.set_success);
            }
        }
	}

	/**
	 * Dismisses any showing dialog first, then toasts by reply code: 0 fails, 1 succeeds and 2
	 * means the function is not supported; any other code only dismisses.
	 */
	private void processCommandReply(int mode, String msg) {
		Log.d("zwh", "连接验证回复了" + "++++++++++++++++++++++" + mode);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		/**
		 * mode = 0,					回复设置指令:失败
		mode = 1,					回复设置指令:成功
		mode = 2,					回复设置指令:不支持
		 */
		switch (mode) {
		case 0:
			ToastUtil.getShortToast(activity_machine_setting.this, R.string.set_fail);
			break;
		case 1:
			ToastUtil.getShortToast(activity_machine_setting.this, R.string.set_success);
			// Success also schedules killDialog 2000 ms later, which dismisses and nulls dialog;
			// onDestroy drops it if the activity goes away first.
			handler.sendEmptyMessageDelayed(killDialog, 2 * 1000);
			break;
		case 2:
			ToastUtil.getShortToast(activity_machine_setting.this,
					R.string.set_nothisfunc);
			break;
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all pending messages, including a delayed killDialog, so handler does not touch
        // views after destroy.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (TCPService != null) {
            // Must be the same connection object that goBind passed to bindService.
            unbindService(TCPService);
        }
    }

    private void goBind() {
        Intent intent = new Intent(this, com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService.class);
        bindService(intent, TCPService,Context.BIND_AUTO_CREATE);
    }

    public void setting_language(View v) {
        if (!CarRecordContant.bConnected) {
            showDialog();
        } else {
            showActivity(activity_machine_setting.this,
                    activity_machine_language_setting.class);
        }
    }

    @Override
    protected void onResume() {
        // While connected, a local INI copy is parsed right away so the rows appear at once, then
        // a fresh copy is requested and parsed again on success; a failed download leaves the
        // state from the local copy. When not connected nothing is parsed and the rows keep their
        // layout visibility.
        if (CarRecordContant.bConnected) {
            File ini_file = new File(SDPath.PATH_SYSTEM_INI);
            if ( ini_file.exists()) {
                parseSystemINI();
            }

            ApiUtils.GoDownloadSystemIni(new LoadSystemIniListener() {
                @Override
                public void downloadSuccess() {
                    parseSystemINI();
                }
                @Override
                public void downloadFail() {
                }
            });
        } else {
            Log.e(TAG, "onresume :: false");
        }

        super.onResume();
    }

    /**
     * Parses the INI at SDPath.PATH_SYSTEM_INI and applies the fields named in
     * R.array.machine_ini_fields; a format or read error is logged and leaves the screen
     * unchanged.
     */
    private void parseSystemINI() {
		String filePath = Constant.SDPath.PATH_SYSTEM_INI;
		File file = new File(filePath);
		Wini ini = null;
		try {
			ini = new Wini(file);
			String[] machine_infos = getResources().getStringArray(
					R.array.machine_ini_fields);
			getIniInfo(ini, machine_infos);
		} catch (InvalidFileFormatException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Reads every target key from the "funcset" section, stores its value in preferences under the
	 * same key and sets a has* flag for the keys that drive visibility. After the loop the adapter
	 * and volume bar are refreshed from preferences and each optional row is shown or hidden; a
	 * missing key hides its row.
	 */
	private void getIniInfo(Wini ini, String[] targets) {
		Log.e(TAG, "开始更新最新的ini数据");
        boolean hasLanguage = false;
        boolean hasVoicewakeup = false;
        boolean hasResolution = false;
        boolean hasenableparkingmonitor = false;
        boolean hasparkingtimethreshold = false;
        boolean hasgesture_capture = false;
        boolean hasgensor_level = false;
        boolean haswifiset = false;
        boolean haspara = false;
        boolean hasResolution2 = false;
        boolean hassleeptime = false;
		for (int i = 0; i < targets.length; i++) {
			String value = ini.get("funcset", targets[i]);

			Log.e(TAG, targets[i] + " : " + value);
			// The value is stored even when null, so a key dropped from a newer INI overwrites the
			// earlier stored value.
			preferencesUtil.setString(targets[i], value);

            if (targets[i].equalsIgnoreCase("gensor_level")) {
                if (value != null) {
                    hasgensor_level = true;
                } else {
                    hasgensor_level = false;
                }
            }
            if (targets[i].equalsIgnoreCase("gesture_trigger_level")) {
                if (value != null) {
                } else {
                }
            }
            if (targets[i].equalsIgnoreCase("language")) {
                if (value == null) {
                    hasLanguage = false;
                } else {
                    hasLanguage = true;
                }
            }
            if (targets[i].equalsIgnoreCase("hwvoicewakeup")) {
                if (value != null) {
                    hasVoicewakeup = true;
                } else {
                    hasVoicewakeup = false;
                }
            }
            if (targets[i].equalsIgnoreCase("xunfeivoicewakeup")) {
                if (value != null) {
                } else {
                }
            }

            if (targets[i].equalsIgnoreCase("res_mode")) {
                if (value != null) {
                    hasResolution = true;
                } else {
                    hasResolution = false;
                }
            }

            if (targets[i].equalsIgnoreCase("recordmode")) {
                if (value != null) {
                    hasResolution2 = true;
                } else {
                    hasResolution2 = false;
                }
            }

            if (targets[i].equalsIgnoreCase("enableparkingmonitor")) {
                if (value != null) {
                    hasenableparkingmonitor = true;
                } else {
                    hasenableparkingmonitor = false;
                }
            }

            if (targets[i].equalsIgnoreCase("parkingtimethreshold")) {
                if (value != null) {
                    hasparkingtimethreshold = true;
                } else {
                    hasparkingtimethreshold = false;
                }
            }

            if (targets[i].equalsIgnoreCase("gesture_capture")) {
                if (value != null) {
                    hasgesture_capture = true;
                } else {
                    hasgesture_capture = false;
                }
            }

            if (targets[i].equalsIgnoreCase("wificfg")) {
                if (value == null) {
                    haswifiset = false;
                } else {
                    haswifiset = true;
                }
            }

            if (targets[i].equalsIgnoreCase("wirelesskey")) {
                if (value == null) {
                    haspara = false;
                } else {
                    haspara = true;
                }
            }

            if (targets[i].equalsIgnoreCase("snapshot_associate_video")) {
                if (value != null) {
                } else {
                }
            }
            if (targets[i].equalsIgnoreCase("time_deep_suspend_enable")) {
                if (value == null) {
                    hassleeptime = false;
                } else {
                    hassleeptime = true;
                }
            }
		}

        Log.e(TAG, "ini数据保存完毕,刷新界面");
		// Called only after all keys are stored, so the list is redrawn with the new values.
		adapter.notifyDataSetChanged();
		updateViewInfo();

        if (hasgensor_level) {
            container_sensible_container.setVisibility(View.VISIBLE);
        } else {
            container_sensible_container.setVisibility(View.GONE);
        }

        if (hasgesture_capture) {
            container_gesture_switch.setVisibility(View.VISIBLE);
        } else {
            container_gesture_switch.setVisibility(View.GONE);
        }

        if (hasenableparkingmonitor) {
            container_parkMonitor_container_container.setVisibility(View.VISIBLE);
            // Any value other than "0", including the "-1" default, turns the switch on.
            String monitor = preferencesUtil.getString("enableparkingmonitor", "-1");
            Log.e(TAG, monitor);
            if (monitor.equalsIgnoreCase("0")) {
                switch_park_monitor.setChecked(false);
            } else {
                switch_park_monitor.setChecked(true);
            }
        } else {
            container_parkMonitor_container_container.setVisibility(View.GONE);
        }

        if (hasparkingtimethreshold) {
            container_parkTimeInterval_container_container.setVisibility(View.VISIBLE);
            String interval = preferencesUtil.getString("parkingtimethreshold", "3");
            // A stored threshold of 5 selects position 4, the reverse of the position + 1 mapping
            // in the spinner listener; the "3" default gives position 2, and a non-numeric value
            // makes parseInt throw.
            int selection = (Integer.parseInt(interval)) - 1;
            // Reset, when the selection actually changes, so the selection set on the next line
            // is not sent back to the recorder as a user change.
            if (spinner_interval.getSelectedItemPosition() != selection) {
                ifFirst = true;
            }
            spinner_interval.setSelection(selection);
        } else {
            container_parkTimeInterval_container_container.setVisibility(View.GONE);
        }

        if (hasLanguage) {
            container_language.setVisibility(View.VISIBLE);
        } else {
            container_language.setVisibility(View.GONE);
        }
        if (hasVoicewakeup) {
            container_voice_container.setVisibility(View.VISIBLE);
        } else {
            container_voice_container.setVisibility(View.GONE);
        }
        // The special settings row is shown when either "wificfg" or "wirelesskey" is present,
        // e.g. only "wirelesskey" present still shows it; the second block gives the same result
        // as this one for every combination.
        if (haswifiset) {
            container_special_container.setVisibility(View.VISIBLE);
        } else {
            container_special_container.setVisibility(View.GONE);
        }

        if (haspara) {
            container_special_container.setVisibility(View.VISIBLE);
        } else {
            if (haswifiset) {
                container_special_container.setVisibility(View.VISIBLE);
            } else {
                container_special_container.setVisibility(View.GONE);
            }
        }

        if (hassleeptime) {
            // The start and end values are parsed as longs and formatted by DateUtil.gettime;
            // missing times default to "0", a non-numeric value makes parseLong throw, and a
            // missing enable flag defaults to "-1", which counts as on.
            String sleep = preferencesUtil.getString("time_deep_suspend_enable", "-1");
            String stime = preferencesUtil.getString("time_deep_suspend_start", "0");
            String etime = preferencesUtil.getString("time_deep_suspend_end", "0");
            String s = DateUtil.gettime(this, Long.parseLong(stime));
            String e = DateUtil.gettime(this, Long.parseLong(etime));

            sleep_s_time.setText(s);
            sleep_e_time.setText(e);

            if (sleep.equalsIgnoreCase("0")) {
                switch_sleep_monitor.setChecked(false);
                showSleepLy.setVisibility(View.GONE);
                sleep_desc.setVisibility(View.VISIBLE);
            } else {
                switch_sleep_monitor.setChecked(true);
                showSleepLy.setVisibility(View.VISIBLE);
                sleep_desc.setVisibility(View.GONE);
            }
            container_sleep_container_container.setVisibility(View.VISIBLE);
        } else {
            container_sleep_container_container.setVisibility(View.GONE);
        }

        // "recordmode" takes precedence: when it is present the switch-resolution row is shown and
        // the older resolution row's visibility is left as it was.
        if (hasResolution2) {
            switch_resolution_container.setVisibility(View.VISIBLE);
        } else {
            switch_resolution_container.setVisibility(View.GONE);
            if (hasResolution) {
                container_resolution_container.setVisibility(View.VISIBLE);
            } else {
                container_resolution_container.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * Uses the same times-five mapping as initData, so stored "6" gives progress 30.
	 */
	private void updateViewInfo() {
		String vol = preferencesUtil.getString("volume", null);
		if (!StringUtil.isEmpty(vol)) {
			volumeSeek.setProgress(Integer.parseInt(vol) * 5);
		}
	}

	/**
	 * Stored in dialog so processCommandReply, killDialog and fobidenListener can dismiss it;
	 * touches outside do not close it.
	 */
	private void showForbiden() {
		dialog = new ErrorDialog(this, "固件版本过低", 3,
				new fobidenListener());
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Same lookup as checkIfCanUpdateHw but with the key_<md>_hardVersion entry, and it opens the
	 * update screen or toasts instead of toggling the indicator; with no model stored nothing
	 * happens.
	 */
	public void check_version(View view) {
		if (!CarRecordContant.bConnected) {
			showDialog();
		} else {
			// 创建两个存放信息的对象
			SharedPreferences sp_about_update = preferencesUtil.getPreferences();

			SharedPreferences sp = getSharedPreferences("zzService", MODE_PRIVATE);
			String md = sp.getString("md", null);
			// 链接成功以后才进行
			if (md != null) {
				newcheckIfUserShouldUpdate(sp_about_update.getString("key_" + md + "_hardVersion", null),
						sp.getString("hv", "UnKnow"));
			}
		}
	}

	private void showOrHideNewHWIndicator(String Lastest, String Now) {
		Log.e(TAG, "检查版本是否能够推送: " + Lastest + " : " + Now);
		if (Lastest != null && Now != null) {
			StringBuilder sb = new StringBuilder(Lastest);
			sb.deleteCharAt(1);
			sb.deleteCharAt(2);
			sb.deleteCharAt(3);
			String last = sb.toString();
			for (int i = 0; i < last.length(); i++) {
				char lastest = last.charAt(i);
				char now = Now.charAt(i);

				// The default "UnKnow" starts with 'U', which compares above any digit, so a
				// digit-led latest version hides the indicator.
				if (lastest > now) {
					new_hw_indicator.setVisibility(View.VISIBLE);
					return;
				} else if (lastest < now) {
					new_hw_indicator.setVisibility(View.INVISIBLE);
					return;
				}
			}
			new_hw_indicator.setVisibility(View.INVISIBLE);
			return;
		} else {
			new_hw_indicator.setVisibility(View.INVISIBLE);
			return;
		}
	}

	/**
	 * 对比两个版本号，看是否能更新
	 */
	private void newcheckIfUserShouldUpdate(String Lastest, String Now) {
		Log.e(TAG, "检查版本是否能够推送: " + Lastest + " : " + Now);
		if (Lastest != null && Now != null) {
			StringBuilder sb = new StringBuilder(Lastest);
			sb.deleteCharAt(1);
			sb.deleteCharAt(2);
			sb.deleteCharAt(3);
			String last = sb.toString();
			for (int i = 0; i < last.length(); i++) {
				char lastest = last.charAt(i);
				char now = Now.charAt(i);

				if (lastest > now) {
					showActivity(activity_machine_setting.this, activity_hv_check.class);
					return;
				} else if (lastest < now) {
					Toast.makeText(activity_machine_setting.this,
							getString(R.string.UpdateTarAlreadyLastest), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// 到这就意味着版本一致
			Toast.makeText(activity_machine_setting.this,
					getString(R.string.UpdateTarAlreadyLastest), Toast.LENGTH_SHORT).show();
			return;
		} else {
			Toast.makeText(activity_machine_setting.this,
					getString(R.string.UpdateTarAlreadyLastest), Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * 提示没有链接上Wifi
	 */
	public void showDialog() {
		dialog = new ErrorDialog(activity_machine_setting.this,
				getString(R.string.please_connect_machine));
		dialog.show();
	}

	/**
	 * Only showSleepLy is handled here; other ids fall through after the BaseActivity handling.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.showSleepLy:
			showActivity(activity_machine_setting.this,
					activity_sleep_time_setting.class);
			break;
		}
	}

	/**
	 * Toggles the global VLCApplication.hwdecode flag and the "hwdecode" preference locally
	 * without sending anything to the recorder; any value other than 0 is treated as on and
	 * switches to 0. The clicked view must be an ImageView, as it is cast for the switch image.
	 */
	public class hwdecode_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.e(TAG, "hwdecode_Listener onclick");
			if (!CarRecordContant.bConnected) {
				showDialog();
			} else {
				if (VLCApplication.hwdecode == 0) {
					VLCApplication.hwdecode = 1;
					((ImageView) v).setImageDrawable(getResources().getDrawable(
							R.drawable.switch_on));
					preferencesUtil.setString("hwdecode", "1");
				} else {
					VLCApplication.hwdecode = 0;
					((ImageView) v).setImageDrawable(getResources().getDrawable(
							R.drawable.switch_off));
					preferencesUtil.setString("hwdecode", "0");
				}
				ToastUtil.getShortToast(activity_machine_setting.this,
						R.string.set_success);
			}
		}
	}

	/**
	 * Reads "snapshot_associate_video" and sends its opposite: "1" sends 0, any other value sends
	 * 1. A null preference only logs, and a failed send changes nothing; on success handler
	 * updates the clicked ImageView and the preference.
	 */
	public class snapshot_associate_video_Listener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			Log.e(TAG, "guan lian onclick");
			if (ifVersionTooSHITlow) {
				showForbiden();
			} else {
				String guanLian = preferencesUtil.getString(
						"snapshot_associate_video", null);
				if (!CarRecordContant.bConnected) {
					showDialog();
				} else if (TCPService.getmTCPCommService() != null) {
					if (guanLian == null) {
						Log.e(TAG, "guanLian is null");
					} else {
						Log.e(TAG, guanLian);
						if (guanLian.equals("1")) {
							TCPService.getmTCPCommService().SendConfigToCarcam(
									TCPCommandConstant.CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO,
									0, new CommMsgCallBack() {
										@Override
										public void onCommMsgSendResult(
												boolean ifSucess) {
											if (ifSucess) {
												Message message = new Message();
												message.what = TCPCommandConstant.CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO;
												message.arg1 = 0;
												message.obj = v;
												handler.sendMessage(message);
											}
										}
									});
						} else {
							TCPService.getmTCPCommService().SendConfigToCarcam(
									TCPCommandConstant.CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO,
									1, new CommMsgCallBack() {
										@Override
										public void onCommMsgSendResult(
												boolean ifSucess) {
											if (ifSucess) {
												Message message = new Message();
												message.what = TCPCommandConstant.CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO;
												message.arg1 = 1;
												message.obj = v;
												handler.sendMessage(message);
											}

										}
									});
						}
					}
				}
			}
		}
	}

	/**
	 * Same flow as the snapshot listener for the "audiorecord" preference: "1" sends 0, any other
	 * non-null value sends 1, and a null value sends nothing.
	 */
	public class audiorecord_Listener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			if (ifVersionTooSHITlow) {
				showForbiden();
			} else {
				if (!CarRecordContant.bConnected) {
					showDialog();
				} else if (TCPService.getmTCPCommService() != null) {
					String luzhi = preferencesUtil.getString("audiorecord",
							null);
					if (luzhi != null) {
						if (luzhi.equals("1")) {
							// 关闭录音
							TCPService.getmTCPCommService().SendConfigToCarcam(
									TCPCommandConstant.CMD_SETFUNC_AUDIORECORD, 0,
									new CommMsgCallBack() {
										@Override
										public void onCommMsgSendResult(
												boolean ifSucess) {
											if (ifSucess) {
												Log.e(TAG, "关闭声音录制功能发送成功");
												Message message = new Message();
												message.what = TCPCommandConstant.CMD_SETFUNC_AUDIORECORD;
												message.arg1 = 0;
												message.obj = v;
												handler.sendMessage(message);
											}else {
												Log.e(TAG, "关闭声音录制功能发送失败");
											}
										}
									});
						} else {
							// 开启录音
							TCPService.getmTCPCommService().SendConfigToCarcam(
									TCPCommandConstant.CMD_SETFUNC_AUDIORECORD, 1,
									new CommMsgCallBack() {
										@Override
										public void onCommMsgSendResult(
												boolean ifSucess) {
											if (ifSucess) {
												Log.e(TAG, "开启声音录制功能发送成功");
												Message message = new Message();
												message.what = TCPCommandConstant.CMD_SETFUNC_AUDIORECORD;
												message.arg1 = 1;
												message.obj = v;
												handler.sendMessage(message);
											}else {
												Log.e(TAG, "开启声音录制功能发送成功");
											}
										}
									});
						}
					}
				}
			}
		}
	}

	public class vol_seekbar_changeListener implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * Only the final position is sent: progress 37 becomes step 7 by integer division. The
		 * null callback means the send result is not reported; the device reply arrives as
		 * setfunc_playvolume_reply instead.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.e(TAG, "onStopTrackingTouch : " + seekBar.getProgress());
			int vol = seekBar.getProgress() / 5;
			if (TCPService.getmTCPCommService() != null) {
				TCPService.getmTCPCommService().SendVolumeSetToCarcam(vol, null);
			}
		}
	}


    /**
     * Same toggle flow for "connectauth", compared case-insensitively; unlike the other toggles, a
     * null preference still sends 0.
     */
    public class connectauth_listener implements View.OnClickListener {

        @Override
        public void onClick(final View  v) {
            Log.d("zwh", "auth验证");
            if (ifVersionTooSHITlow) {
                showForbiden();
            } else {
                Log.d("zwh", "auth验证1");
                if (!CarRecordContant.bConnected) {
                    showDialog();
                } else if (TCPService.getmTCPCommService() != null) {
                    Log.d("zwh", "auth验证2");
                    String lianjie = preferencesUtil.getString(
                            "connectauth", null);
                    if(lianjie != null){
                        Log.d("zwh", "auth验证3");
                        if(lianjie.equalsIgnoreCase("1")){
                            Log.d("zwh", "auth验证4");
                            //设置成0
                            TCPService.getmTCPCommService().SendConfigToCarcam(
                                    TCPCommandConstant.CMD_SETFUNC_CONNECT_AUTH, 0, new CommMsgCallBack() {
                                        @Override
                                        public void onCommMsgSendResult(boolean ifSucess) {
                                            if(ifSucess){
                                                Message message = new Message();
                                                message.what = TCPCommandConstant.CMD_SETFUNC_CONNECT_AUTH;
                                                message.arg1 = 0;
                                                message.obj = v;
                                                handler.sendMessage(message);
                                            }
                                        }
                                    });
                        }else{
                            Log.d("zwh", "auth验证5");
                            //设置成1
                            TCPService.getmTCPCommService().SendConfigToCarcam(
                                    TCPCommandConstant.CMD_SETFUNC_CONNECT_AUTH, 1, new CommMsgCallBack() {
                                        @Override
                                        public void onCommMsgSendResult(boolean ifSucess) {
                                            if(ifSucess) {
                                                Message message = new Message();
                                                message.what = TCPCommandConstant.CMD_SETFUNC_CONNECT_AUTH;
                                                message.arg1 = 1;
                                                message.obj = v;
                                                handler.sendMessage(message);
                                            }
                                        }

                                    });
                        }
                    }else{
                        Log.d("zwh", "auth验证-3");
                        //防止Ini文件没有值获取不到
                        //设置成0
                        TCPService.getmTCPCommService().SendConfigToCarcam(
                                TCPCommandConstant.CMD_SETFUNC_CONNECT_AUTH, 0, new CommMsgCallBack() {
                                    @Override
                                    public void onCommMsgSendResult(boolean ifSucess) {
                                        if(ifSucess) {
                                            Message message = new Message();
                                            message.what = TCPCommandConstant.CMD_SETFUNC_CONNECT_AUTH;
                                            message.arg1 = 0;
                                            message.obj = v;
                                            handler.sendMessage(message);
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }
	/**
	 * Only position 0 is handled, opening the voice setting screen; other positions pass the
	 * version and connection checks and do nothing.
	 */
	class lv_item_click_listener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (ifVersionTooSHITlow) {
				showForbiden();
			} else {
				if (!CarRecordContant.bConnected) {
					showDialog();
				} else {
					switch (arg2) {
					case 0:
						showActivity(activity_machine_setting.this,
								activity_machine_voice_setting.class);
						break;

					}
				}
			}
		}
	}

	/**
	 * Dismisses whatever dialog the field currently holds, which may not be the one whose button
	 * was pressed if showDialog replaced it.
	 */
	class fobidenListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Created during activity construction, so it runs on the main thread; every case is chosen by
	 * msg.what, and toggle cases expect obj to be the clicked ImageView and arg1 the value sent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case killDialog:
				try {
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				} finally {
					// Cleared in finally so later isShowing checks see null even if dismiss
					// throws.
					dialog = null;
				}
				break;
			case TCPCommandConstant.CMD_SETFUNC_CONNECT_AUTH:
				// obj carries the view passed to the listener, so the switch image changes only
				// after a successful send, together with the stored "connectauth" value.
				View view = (View)msg.obj;
				ImageView imageView = (ImageView)view;
				if (msg.arg1 == 0) {
					imageView.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_off));
					preferencesUtil.setString("connectauth", "0");
					Log.d("zwh", "auth验证6");
				} else if (msg.arg1 == 1) {
					imageView.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_on));
					preferencesUtil.setString("connectauth", "1");
					Log.d("zwh", "auth验证7");
				}
				break;
			case TCPCommandConstant.CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO:
				View view1 = (View)msg.obj;
				ImageView imageView1 = (ImageView)view1;
				if (msg.arg1 == 0) {
					imageView1.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_off));
					preferencesUtil.setString("snapshot_associate_video", "0");
				} else if (msg.arg1 == 1) {
					imageView1.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_on));
					preferencesUtil.setString("snapshot_associate_video", "1");
				}
				break;
			case TCPCommandConstant.CMD_SETFUNC_AUDIORECORD:
				View view2 = (View)msg.obj;
				ImageView imageView2 = (ImageView)view2;
				if (msg.arg1 == 0) {
					imageView2.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_off));
					preferencesUtil.setString("audiorecord", "0");
				} else if (msg.arg1 == 1) {
					imageView2.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_on));
					preferencesUtil.setString("audiorecord", "1");
				}
				break;

            case TCPCommandConstant.CMD_SYSTEMTIME_SEND_TO_SYS:
                // obj holds the Boolean from the send callback and is unboxed here; 1 and 0 drive
                // the success or failure toast in processCommandReply.
                boolean time = (boolean) msg.obj;
                if (time) {
                    processCommandReply(1, "时间");
                } else {
                    processCommandReply(0, "时间");
                }
                break;

            case TCPCommandConstant.CMD_SETFUNC_IRSENSOR_RESET:
                boolean resutl = (boolean) msg.obj;
                if (resutl) {
                    processCommandReply(1, "手势感应");
                } else {
                    processCommandReply(0, "手势感应");
                }
                break;

            // On success only temp_level is updated; on failure the connect dialog is shown and
            // the checkbox keeps its new state. The sleep and park monitor cases below behave the
            // same way.
            case TCPCommandConstant.CMD_SETFUNC_XUNFEI:
                boolean xunfei_level = (boolean) msg.obj;
                if (xunfei_level) {
                    temp_level = msg.arg1;
                } else {
                    showDialog();
                }
                break;

            case TCPCommandConstant.CMD_SETFUNC_TIMING_DEEP_SUSPEND_CFG:
                boolean sleep_result = (boolean) msg.obj;
                if (sleep_result) {
                    temp_level = msg.arg1;
                } else {
                    showDialog();
                }
                break;

            case TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_CFG:
                boolean monitor_result = (boolean) msg.obj;
                if (monitor_result) {
                    temp_level = msg.arg1;
                } else {
                    showDialog();
                }
                break;

            // A successful interval send changes nothing here; only a failure shows the connect
            // dialog.
            case TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_TIME_THRESHOLD_CFG:
                boolean time_result = (boolean) msg.obj;
                if (!time_result) {
                    showDialog();
                }
                break;
			}
		}
	};

}
