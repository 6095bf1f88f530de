/*
 * Lets the user pick a gesture trigger level of 2, 1 or 0 (high, medium, low) and sends it to the
 * camera over the bound TCP service. A click sends the level, the send callback posts it to the
 * handler, which holds it in temp_level, and the EventBus reply then decides: success stores
 * temp_level in preferences and moves the checkmark, failure restores the stored level. Clicking
 * alone never moves the checkmark.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class activity_gesture_fazhi extends Activity implements View.OnClickListener {
	private final String TAG = activity_gesture_fazhi.class.getSimpleName();
	private RelativeLayout container_high;
	private RelativeLayout container_medium;
	private RelativeLayout container_low;

	private final int new_level_high = 2;
	private final int new_level_medium = 1;
	private final int new_level_low = 0;

	private ImageView iv_high;
	private ImageView iv_medium;
	private ImageView iv_low;

	/**
	 * Holds the level between a successful send and the reply; starts at 1 (medium).
	 */
	private int temp_level = 1;

	private Dialog dialog;

	private TCPService TCPService;
	private String please_connect_machine;

	private PreferencesUtil preferencesUtil;

	/**
	 * Built on the main thread, so results posted from the send callback are handled there. A
	 * successful send only records arg1 as the pending level; a failed one toasts and keeps the
	 * old temp_level.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TCPCommandConstant.CMD_SETFUNC_GESTURE_TRIGGER_LEVEL:
				boolean result = (Boolean) msg.obj;
				if (result) {

					temp_level = msg.arg1;
				} else {
					Toast.makeText(activity_gesture_fazhi.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Checkmarks in the order high, medium, low, searched by changeSensible.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_fazhi);
		EventBus.getDefault().register(this);

		initViews();
		please_connect_machine = getResources().getString(R.string.please_connect_machine);
		TCPService = new TCPService();
		GobindService();
	}

	public void back(View v) {
		finish();
	}

	private void initViews() {

		preferencesUtil = new PreferencesUtil(this);

		iv_high = (ImageView) findViewById(R.id.iv_high);
		iv_medium = (ImageView) findViewById(R.id.iv_medium);
		iv_low = (ImageView) findViewById(R.id.iv_low);

		views.add(iv_high);
		views.add(iv_medium);
		views.add(iv_low);

		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(getResources().getString(R.string.machine_gesture_trigger));

		container_high = (RelativeLayout) findViewById(R.id.container_high);
		container_medium = (RelativeLayout) findViewById(R.id.container_medium);
		container_low = (RelativeLayout) findViewById(R.id.container_low);

		container_high.setOnClickListener(this);
		container_medium.setOnClickListener(this);
		container_low.setOnClickListener(this);

		// Stored values are level numbers as strings: "0" checks low, "2" checks high, and null or
		// any other value, such as "5", checks medium.
		String gesture_trigger_level = preferencesUtil.getString("gesture_trigger_level", null);
		if (gesture_trigger_level != null) {
			if (gesture_trigger_level.equals("" + new_level_low)) {
				changeSensible(iv_low);
			} else if (gesture_trigger_level.equals("" + new_level_medium)) {
				changeSensible(iv_medium);
			} else if (gesture_trigger_level.equals("" + new_level_high)) {
				changeSensible(iv_high);
			} else {
				changeSensible(iv_medium);
			}
		} else {
			changeSensible(iv_medium);
		}

	}

	/**
	 * EventBus calls this on the main thread for each BusEvent; only the trigger level reply is
	 * handled, and reply codes other than 0 and 1 change nothing.
	 */
	public void onEventMainThread(BusEvent event) {

		if (event.getText().equals("setfunc_gesture_trigger_level_reply")) {
			Log.e(TAG, event.getCommandreply() + "");
			if (event.getCommandreply() == 0) {// 设置失败
				Toast.makeText(activity_gesture_fazhi.this, R.string.set_fail, Toast.LENGTH_SHORT).show();

				// Restores the stored level after a failure, the last one the camera confirmed. A
				// non-numeric stored value makes parseInt throw.
				String gsensor = preferencesUtil.getString("gesture_trigger_level", null);
				reFreshUI(gsensor != null ? Integer.parseInt(gsensor) : new_level_medium);
			} else if (event.getCommandreply() == 1) {// 设置成功
				Toast.makeText(activity_gesture_fazhi.this, R.string.set_success, Toast.LENGTH_SHORT).show();
				// Success shows and stores temp_level. If no send result has arrived yet, that is
				// still medium.
				preferencesUtil.setString("gesture_trigger_level", "" + temp_level);
				reFreshUI(temp_level);
			}
		}

	}

	/**
	 * A level outside 0 to 2 leaves the current checkmark as it is.
	 */
	private void reFreshUI(int level) {
		Log.e(TAG, "reFreshUI");
		switch (level) {
		case new_level_high:
			changeSensible(iv_high);
			break;
		case new_level_medium:
			changeSensible(iv_medium);
			break;
		case new_level_low:
			changeSensible(iv_low);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Without a camera connection only an error dialog is shown; nothing is sent.
		if (!Constant.CarRecordContant.bConnected) {
			dialog = new ErrorDialog(this, please_connect_machine);
			dialog.show();
			return;
		}
		switch (v.getId()) {

		case R.id.container_high:
			setGSensorLevel(new_level_high);
			break;
		case R.id.container_medium:
			setGSensorLevel(new_level_medium);
			break;
		case R.id.container_low:
			setGSensorLevel(new_level_low);
			break;
		default:
			break;
		}
	}

	/**
	 * If the service is not bound yet the click is dropped silently. level is copied into arg1 so
	 * the handler knows which value the result belongs to.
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

	/** 改变灵敏度 */
	private void changeSensible(ImageView view) {

		// Matches by view id: changeSensible(iv_low) shows iv_low and sets iv_high and iv_medium
		// to GONE, so exactly one checkmark shows.
		for (ImageView v : views) {
			if (v.getId() == view.getId()) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	private void GobindService() {
		Intent serverIntent = new Intent(this, TCPCommService.class);
		// Binding completes asynchronously, which is why each send first checks
		// getmTCPCommService() for null.
		bindService(serverIntent, TCPService, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops EventBus from delivering replies to this finished activity.
		EventBus.getDefault().unregister(this);
		if (TCPService != null)
			unbindService(TCPService);
	}
}
