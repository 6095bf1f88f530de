/*
 * Lets the user pick the camera's recording resolution, low (0) or high (1), and marks the choice
 * with a visible check image. onCreate restores the mark from the stored res_mode value, binds the
 * TCP service and registers with EventBus. A tap is refused with an ErrorDialog while the shared
 * connected flag is false. Otherwise the level is sent, and the send callback posts to the
 * handler, which keeps the level in temp_level and moves the mark, or shows an error. The
 * resolution reply event then confirms with a toast and redraws the mark, or on failure restores
 * it from res_mode.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

public class activity_resolution extends Activity implements View.OnClickListener {
    private final String TAG = "activity_resolution";
    private TCPService TCPService;
    RelativeLayout container_high_res;
    RelativeLayout container_low_res;
    private Dialog dialog;
    private ImageView iv_high_res;
    private ImageView iv_low_res;
    private String please_connect_machine;
    private PreferencesUtil preferencesUtil;
    private TextView title;
    TextView tv_high_res;
    TextView tv_low_res;
    /**
     * Check images for low and high. updateUI shows the one whose id matches and hides the other
     * with GONE, so only one mark is visible.
     */
    private ImageView[] views = new ImageView[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolution);
        TCPService = new TCPService();
        title = (TextView) findViewById(R.id.titleTv);
        title.setText(getString(R.string.machine_Resolution_command));

        container_low_res = (RelativeLayout) findViewById(R.id.container_high_res);
        container_high_res = (RelativeLayout) findViewById(R.id.container_low_res);

        // Both containers go to onClick, which tells them apart by the view id from the layout,
        // not by these field names.
        container_low_res.setOnClickListener(this);
        container_high_res.setOnClickListener(this);

        tv_low_res = (TextView) findViewById(R.id.tv_low_res);
        tv_high_res = (TextView) findViewById(R.id.tv_high_res);

        iv_low_res = (ImageView) findViewById(R.id.iv_low_res);
        iv_high_res = (ImageView) findViewById(R.id.iv_high_res);

        views[0] = iv_low_res;
        views[1] = iv_high_res;

        preferencesUtil = new PreferencesUtil(this);
        please_connect_machine = getResources().getString(R.string.please_connect_machine);

        //注册
        EventBus.getDefault().register(this);
        GobindService();

        // When nothing is stored the result is "-1", which, like any value other than "0", shows
        // the high-resolution mark.
        String res_mode = preferencesUtil.getString("res_mode", "-1");
        Log.e(TAG, res_mode);
        if (res_mode.equalsIgnoreCase("0")) {
            updateUI(iv_low_res);
        } else {
            updateUI(iv_high_res);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑服务
        if (TCPService != null) {
            // Like the other screens, this one unregisters from EventBus and clears the handler's
            // queued messages.
            unbindService(TCPService);
        }
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    public void back(View view) {
        finish();
    }

    //绑定服务
    private void GobindService() {
        bindService(new Intent(this, TCPCommService.class), TCPService, Context.BIND_AUTO_CREATE);
    }

    /**
     * Acts only on the resolution reply text. Code 0 redraws from the stored res_mode, code 1
     * redraws from temp_level without writing res_mode, and exceptions are only logged.
     */
    public void onEventMainThread(BusEvent event) {
        try {
            if (event.getText().equals("setfunc_res_switch_cfg_reply")) {
                Log.e(TAG, "" + event.getCommandreply());
                if (event.getCommandreply() == 0) {
                    ToastUtil.getShortToast(activity_resolution.this, R.string.set_fail);
                    String gsensor = preferencesUtil.getString("res_mode", null);
                    // A stored value that is not an integer makes parseInt throw, so the catch
                    // logs it and the mark stays as it was.
                    reFreshUI(Integer.parseInt(gsensor));
                } else if (event.getCommandreply() == 1) {
                    ToastUtil.getShortToast(activity_resolution.this, R.string.set_success);
                    reFreshUI(temp_level);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void reFreshUI(int level) {
        switch (level) {
            case 0:
                updateUI(iv_low_res);
                break;

            case 1:
                updateUI(iv_high_res);
                break;
        }
    }

    private void updateUI(ImageView view) {
        for (ImageView v : views) {
            if (v.getId() == view.getId()) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The shared connection flag is checked first; while it is false, every tap only opens an
     * ErrorDialog and no command is sent.
     */
    @Override
    public void onClick(View v) {
        if (!Constant.CarRecordContant.bConnected) {
            dialog = new ErrorDialog(this, please_connect_machine);
            dialog.show();
        } else {
            switch (v.getId()) {
                case R.id.container_low_res:
                    setResolutionLevel(0);
                    break;

                case R.id.container_high_res:
                    setResolutionLevel(1);
                    break;
            }
        }

    }

    /**
     * Starts at 0, so a success reply that comes before any successful send marks low resolution.
     * The handler changes it only after a send reports success.
     */
    private int temp_level = 0;
    /**
     * Sends 0 for low or 1 for high as the resolution command. The callback only hands the level
     * and the boxed result to the handler as a Message.
     */
    private void setResolutionLevel(final int level) {

        // Even with the connection flag set, a missing TCP service drops the tap without any
        // message.
        if (TCPService.getmTCPCommService() != null) {
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_RES_SWITCH_CFG, level, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean result) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_SETFUNC_RES_SWITCH_CFG;
                    message.arg1 = level;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            });
        }

    }

    /**
     * Created with the default constructor on the main thread, so send results are handled there.
     * A failed send keeps the current mark and shows the connect-device dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case TCPCommandConstant.CMD_SETFUNC_RES_SWITCH_CFG:
                    boolean result = (boolean) msg.obj;
                    if (result) {
                        temp_level = msg.arg1;
                        reFreshUI(msg.arg1);
                    } else {
                        dialog = new ErrorDialog(activity_resolution.this, please_connect_machine);
                        dialog.show();
                    }
                    break;
            }
        }
    };

}
