/*
 * Controls gesture photo capture on the camera: an on/off switch, a trigger level of 0, 1 or 2
 * (low, medium, high) and a sensor reset. Each click sends a command through the bound TCP service
 * and the send callback posts to the handler; a switch result is applied at once, while a level is
 * only held in temp_level until the EventBus reply stores and shows it. The preference
 * "gesture_capture" equal to "1" means on; only then do level rows accept clicks, and while off
 * they are grey with no checkmark.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class activity_gesture_tk_setting extends Activity implements View.OnClickListener {
	private final String TAG = activity_gesture_tk_setting.class.getSimpleName();
	private TCPService TCPService;
	private PreferencesUtil preferencesUtil;
	/**
	 * Level as a string, set from a successful send result and stored by a success reply; null
	 * until a level send succeeds.
	 */
	private String temp_level;

	/**
	 * Runs on the main thread. For the capture switch a successful send is taken as applied: the
	 * image, the stored "gesture_capture" value and the level rows change without waiting for the
	 * camera's reply, and a failed send does nothing. For the level only temp_level is set; for
	 * reset only a log line is written.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TCPCommandConstant.CMD_SETFUNC_GESTURE_CAPTURE:
				boolean result2 = (Boolean) msg.obj;
				if (result2) {
					if (msg.arg1 == 0) {
						switch_gesture.setImageResource(R.drawable.switch_off);
						preferencesUtil.setString("gesture_capture", "0");
						LogoutLingMinDu();
					} else if (msg.arg1 == 1) {
						switch_gesture.setImageResource(R.drawable.switch_on);
						preferencesUtil.setString("gesture_capture", "1");
						ActiveLingMinDu();
					}
				}
				break;
			case TCPCommandConstant.CMD_SETFUNC_GESTURE_TRIGGER_LEVEL:
				boolean result = (Boolean) msg.obj;
				if (result) {
					temp_level = "" + msg.arg1;
				} else {
					ToastUtil.getShortToast(activity_gesture_tk_setting.this, R.string.set_fail);
				}
				break;
			case TCPCommandConstant.CMD_SETFUNC_IRSENSOR_RESET:
				boolean result1 = (Boolean) msg.obj;
				if (result1) {

					Log.e(TAG, "复位发送");
				} else {
					ToastUtil.getShortToast(activity_gesture_tk_setting.this, R.string.set_fail);
				}
				break;
			default:
				break;
			}
		}
	};
	private ImageView switch_gesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before any send so replies reach onEventMainThread.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_gesture_tk_setting);
		// Must be created before initViews, which reads the stored switch and level.
		preferencesUtil = new PreferencesUtil(this);
		BindLaoXieService();
		initViews();
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Handles three reply kinds independently by event text. Only the level reply changes the UI:
	 * failure redraws the stored level, success stores and shows temp_level. Capture and reset
	 * replies only toast, since the handler already applied the switch state.
	 */
	public void onEventMainThread(BusEvent event) {
		if (event.getText().equals("setfunc_gesture_trigger_level_reply")) {
			if (event.getCommandreply() == 0) {
				Log.e(TAG, "手势灵敏度 set fail");
				ToastUtil.getShortToast(this, R.string.set_fail);
				// With nothing stored, gsensor is null and RefreshGestureTrigger leaves the rows
				// as they are.
				String gsensor = preferencesUtil.getString("gesture_trigger_level", null);
				RefreshGestureTrigger(gsensor);
			} else if (event.getCommandreply() == 1) {
				Log.e(TAG, "手势灵敏度 set sucess");
				ToastUtil.getShortToast(this, R.string.set_success);
				preferencesUtil.setString("gesture_trigger_level", temp_level);
				RefreshGestureTrigger(temp_level);
			}
		}

		if (event.getText().equalsIgnoreCase("setfunc_irsensor_reset_reply")) { // 复位感应
			if (event.getCommandreply() == 0) {
				Log.e(TAG, "复位感应 set fail");
				ToastUtil.getShortToast(this, R.string.set_fail);
			} else if (event.getCommandreply() == 1) {
				Log.e(TAG, "复位感应 set sucess");
				ToastUtil.getShortToast(this, R.string.set_success);
			}
		}
		if (event.getText().equalsIgnoreCase("setfunc_gesture_capture_reply")) {// 手势拍照
			if (event.getCommandreply() == 0) {
				Log.e(TAG, "手势拍照set fail");
				ToastUtil.getShortToast(this, R.string.set_fail);
			} else if (event.getCommandreply() == 1) {
				Log.e(TAG, "手势拍照set sucess");
				ToastUtil.getShortToast(this, R.string.set_success);
			}
		}
	}

	private void BindLaoXieService() {
		TCPService = new TCPService();
		Intent serverIntent = new Intent(this, TCPCommService.class);
		bindService(serverIntent, TCPService, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (TCPService != null)
			unbindService(TCPService);
	}

	@Override
	public void onClick(View v) {
		// Level rows ignore clicks while capture is off, so a level can only be sent with the
		// switch on.
		switch (v.getId()) {
		case R.id.container_high:
			if (IfGestureTurnOn())
				setGSensorLevel(Integer.parseInt("2"));
			break;
		case R.id.container_medium:
			if (IfGestureTurnOn())
				setGSensorLevel(Integer.parseInt("1"));
			break;
		case R.id.container_low:
			if (IfGestureTurnOn())
				setGSensorLevel(Integer.parseInt("0"));
			break;

		case R.id.switch_gesture:
			if (TCPService.getmTCPCommService() == null)
				break;
			// Toggle: when the stored state is "1" it sends 0 (off), otherwise, including the
			// default "-1", it sends 1 (on).
			boolean shutGestureTkPhoto = preferencesUtil.getString("gesture_capture", "-1").equalsIgnoreCase("1");
			if (shutGestureTkPhoto) {
				// Like the other sends, this call runs only once getmTCPCommService() is bound.
				TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_GESTURE_CAPTURE, 0, new CommMsgCallBack() {

					@Override
					public void onCommMsgSendResult(boolean result) {
						Message message = new Message();
						message.what = TCPCommandConstant.CMD_SETFUNC_GESTURE_CAPTURE;
						message.obj = result;
						message.arg1 = 0;
						handler.sendMessage(message);
					}
				});
			} else {
				TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_GESTURE_CAPTURE, 1, new CommMsgCallBack() {

					@Override
					public void onCommMsgSendResult(boolean result) {
						Message message = new Message();
						message.what = TCPCommandConstant.CMD_SETFUNC_GESTURE_CAPTURE;
						message.obj = result;
						message.arg1 = 1;
						handler.sendMessage(message);
					}
				});

			}
			break;
		case R.id.resetGusRl:
			// 复位手势
			if (TCPService.getmTCPCommService() != null) {
				// Reset sends the command with no value; its result is only logged or toasted.
				TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_IRSENSOR_RESET, new CommMsgCallBack() {

					@Override
					public void onCommMsgSendResult(boolean result) {
						Message message = new Message();
						message.what = TCPCommandConstant.CMD_SETFUNC_IRSENSOR_RESET;
						message.obj = result;
						handler.sendMessage(message);
					}
				});

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Both maps are keyed by the level strings "0", "1", "2" and must hold the same keys, because
	 * RefreshGestureTrigger looks up the image with each text key.
	 */
	private Map<String, TextView> LingMinTextViewMap = new HashMap<String, TextView>();
	private Map<String, ImageView> LingMinImageViewMap = new HashMap<String, ImageView>();

	private void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(getString(R.string.machine_gesture_tk));
		RelativeLayout container_high = (RelativeLayout) findViewById(R.id.container_high);
		RelativeLayout container_medium = (RelativeLayout) findViewById(R.id.container_medium);
		RelativeLayout container_low = (RelativeLayout) findViewById(R.id.container_low);
		container_high.setOnClickListener(this);
		container_medium.setOnClickListener(this);
		container_low.setOnClickListener(this);

		TextView tv_high = (TextView) findViewById(R.id.tv_high);
		TextView tv_medium = (TextView) findViewById(R.id.tv_medium);
		TextView tv_low = (TextView) findViewById(R.id.tv_low);

		switch_gesture = (ImageView) findViewById(R.id.switch_gesture);

		LingMinTextViewMap.clear();
		LingMinTextViewMap.put("0", tv_low);
		LingMinTextViewMap.put("1", tv_medium);
		LingMinTextViewMap.put("2", tv_high);

		ImageView iv_high = (ImageView) findViewById(R.id.iv_high);
		ImageView iv_medium = (ImageView) findViewById(R.id.iv_medium);
		ImageView iv_low = (ImageView) findViewById(R.id.iv_low);
		LingMinImageViewMap.put("0", iv_low);
		LingMinImageViewMap.put("1", iv_medium);
		LingMinImageViewMap.put("2", iv_high);
		// The initial switch image and row state follow the stored capture flag; anything other
		// than "1" counts as off.
		boolean shutLingMinDu = preferencesUtil.getString("gesture_capture", "-1").equalsIgnoreCase("1");
		if (shutLingMinDu) {
			switch_gesture.setImageResource(R.drawable.switch_on);
			ActiveLingMinDu();
		} else {
			switch_gesture.setImageResource(R.drawable.switch_off);
			LogoutLingMinDu();
		}
		switch_gesture.setOnClickListener(this);

		RelativeLayout resetGusRl = (RelativeLayout) findViewById(R.id.resetGusRl);// 复位感应
		resetGusRl.setOnClickListener(this);

	}

	/** 灵敏度开启 */
	private void ActiveLingMinDu() {
		// Redraws the rows from the stored level; with no stored level nothing is highlighted or
		// unhidden, leaving the rows as they were.
		String gesture_trigger_level = preferencesUtil.getString("gesture_trigger_level", null);
		Log.e(TAG, "ActiveLingMinDu : " + gesture_trigger_level);
		RefreshGestureTrigger(gesture_trigger_level);
	}

	/** 灵敏度关闭 */
	private void LogoutLingMinDu() {
		// 刷新颜色
		for (String key : LingMinTextViewMap.keySet()) {
			LingMinTextViewMap.get(key).setTextColor(getResources().getColor(R.color.grey_words));
		}
		for (String key : LingMinImageViewMap.keySet()) {
			LingMinImageViewMap.get(key).setVisibility(View.GONE);
		}
	}

	/** 刷新手势触发灵敏度状态 */
	private void RefreshGestureTrigger(String level) {
		if (level != null) {
			for (String key : LingMinTextViewMap.keySet()) {
				if (key.equalsIgnoreCase(level)) {
					LingMinTextViewMap.get(key).setTextColor(getResources().getColor(R.color.smooth_yel));
					LingMinImageViewMap.get(key).setVisibility(View.VISIBLE);
				} else {
					LingMinTextViewMap.get(key).setTextColor(getResources().getColor(R.color.black));
					LingMinImageViewMap.get(key).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Sends only when the service is bound; level travels in arg1 so the handler can record which
	 * value succeeded.
	 */
	private void setGSensorLevel(final int level) {
		if (TCPService.getmTCPCommService() != null) {
			TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_GESTURE_TRIGGER_LEVEL, level, new CommMsgCallBack() {

				@Override
				public void onCommMsgSendResult(boolean result) {
					Message message = new Message();
					message.what = TCPCommandConstant.CMD_SETFUNC_GESTURE_TRIGGER_LEVEL;
					message.arg1 = level;
					message.obj = result;
					handler.sendMessage(message);
				}
			});

		}
	}

	/**
	 * True only when the stored capture flag is "1".
	 */
	private boolean IfGestureTurnOn() {
		return preferencesUtil.getString("gesture_capture", "-1").equalsIgnoreCase("1");
	}
}
