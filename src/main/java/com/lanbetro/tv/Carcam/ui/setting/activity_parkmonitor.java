/*
 * Lets the user switch the camera's parking monitor on or off and keeps the highlighted option in
 * step with the device. A tap sends level 1 or 0 through the bound TCP service. The send callback
 * posts a Message to the handler, which on a successful send stores the level in temp_level and
 * highlights it, or shows an ErrorDialog on failure. The reply BusEvent then either saves
 * temp_level to preferences (reply 1) or restores the highlight from the stored value (reply 0).
 * onDestroy undoes the binding and EventBus registration made in onCreate.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

public class activity_parkmonitor extends Activity implements View.OnClickListener {
    private final String TAG = "activity_parkmonitor";
    /**
     * Serves as the ServiceConnection for bindService and unbindService. setParkMonitor asks it
     * for the TCP service on every tap and sends nothing while that is null.
     */
    private TCPService TCPService;
    RelativeLayout container_close;
    RelativeLayout container_open;
    private Dialog dialog;
    private String please_connect_machine;
    private PreferencesUtil preferencesUtil;
    /**
     * Holds the open and close labels for updateUI, which finds the selected label by view id, so
     * the two labels need distinct ids and array order does not matter.
     */
    private TextView[] views = new TextView[2];
    TextView tv_close;
    TextView tv_open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkmonitor);
        TCPService = new TCPService();
        TextView title = (TextView) findViewById(R.id.titleTv);
        title.setText(getString(R.string.machine_parkMonitor_command));

        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_open = (TextView) findViewById(R.id.tv_open);

        container_close = (RelativeLayout) findViewById(R.id.container_close);
        container_open = (RelativeLayout) findViewById(R.id.container_open);

        container_close.setOnClickListener(this);
        container_open.setOnClickListener(this);

        views[0] = tv_open;
        views[1] = tv_close;

        preferencesUtil = new PreferencesUtil(this);
        please_connect_machine = getResources().getString(R.string.please_connect_machine);

        //注册
        EventBus.getDefault().register(this);
        // bindService connects asynchronously, so a tap made before the connection is ready can
        // find no TCP service and is dropped.
        GobindService();

        // Only the exact value "0" (any case) shows the close option; any other stored value, or
        // none, shows open, as the settings hub's switch does.
        String res_mode = preferencesUtil.getString("enableparkingmonitor", "-1");
        Log.e(TAG, res_mode);
        if (res_mode.equalsIgnoreCase("0")) {
            updateUI(tv_close);
        } else {
            updateUI(tv_open);
        }

    }

    /**
     * EventBus delivers every posted BusEvent here on the main thread. Only the parking monitor
     * reply text is acted on, and reply codes other than 0 and 1 change nothing.
     */
    public void onEventMainThread(BusEvent event) {
        try {
            if (event.getText().equals("setfunc_parking_monitor_cfg_reply")) {
                Log.e(TAG, "" + event.getCommandreply());
                if (event.getCommandreply() == 0) {
                    Toast.makeText(activity_parkmonitor.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                    // The rollback shows the stored value; none, or a non-numeric one, throws,
                    // and the catch below only logs it.
                    String gsensor = preferencesUtil.getString("enableparkingmonitor", null);
                    // For example a stored "1" highlights open. A number other than 0 or 1 parses,
                    // but reFreshUI ignores it, so the highlight stays as it was.
                    reFreshUI(Integer.parseInt(gsensor));
                } else if (event.getCommandreply() == 1) {
                    Toast.makeText(activity_parkmonitor.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                    // temp_level is the last level the send callback reported as sent, and it
                    // starts at 0 before any send; it is kept as the stored value.
                    preferencesUtil.setString("enableparkingmonitor", "" + temp_level);
                    reFreshUI(temp_level);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_open:
                // Open sends 1 and close sends 0, as reFreshUI maps them.
                setParkMonitor(1);
                break;

            case R.id.container_close:
                setParkMonitor(0);
                break;
        }
    }

    /**
     * Written only by the handler after a successful send, so if a send fails, a later success
     * reply still stores the earlier level.
     */
    private int temp_level = 0;
    /**
     * The send result comes back through a callback. The callback only packs the command code, the
     * level in arg1 and the boxed result in obj into a Message for the handler, so views are
     * touched only on the handler's thread.
     */
    private void setParkMonitor(final int level) {

        // With no TCP service the tap is dropped silently: no message is posted and no dialog
        // appears.
        if (TCPService.getmTCPCommService() != null) {
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_CFG, level, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean result) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_CFG;
                    message.arg1 = level;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            });
        }

    }

    /**
     * Maps 0 to close and 1 to open; any other level leaves the labels untouched.
     */
    private void reFreshUI(int level) {
        switch (level) {
            case 0:
                updateUI(tv_close);
                break;

            case 1:
                updateUI(tv_open);
                break;
        }
    }

    /**
     * Colors the label whose id matches view black and every other label light gray, so exactly
     * one option reads as selected.
     */
    private void updateUI(TextView view) {
        for (TextView v : views) {
            if (v.getId() == view.getId()) {
                v.setTextColor(getResources().getColor(R.color.black));
            } else {
                v.setTextColor(getResources().getColor(R.color.light_gray));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        //解绑服务
        if (TCPService != null) {
            unbindService(TCPService);
        }

        // Clears pending send-result messages so that no ErrorDialog is created after the activity
        // has been destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    //绑定服务
    private void GobindService() {
        bindService(new Intent(this, TCPCommService.class), TCPService, Context.BIND_AUTO_CREATE);
    }

    //关闭dialog
    private final int KillDialog = 1;
    /**
     * Built with the default constructor while the activity is created on the main thread, so its
     * messages run there. KillDialog and the command constant are case labels in one switch and
     * must differ, or the class does not compile.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case KillDialog:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case TCPCommandConstant.CMD_SETFUNC_PARKING_MONITOR_CFG:
                    boolean result = (boolean) msg.obj;
                    if (result) {
                        temp_level = msg.arg1;
                        reFreshUI(msg.arg1);
                    } else {
                        // A failed send keeps the previous highlight and temp_level. Each failure
                        // builds a new ErrorDialog and overwrites the dialog field.
                        dialog = new ErrorDialog(activity_parkmonitor.this, please_connect_machine);
                        dialog.show();
                    }
                    break;
            }
        }
    };

}
