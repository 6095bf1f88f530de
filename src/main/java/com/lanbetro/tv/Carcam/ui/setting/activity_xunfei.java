/*
 * Toggles a device voice-wake option between open (level 1) and close (level 0) and highlights the
 * chosen option. The initial highlight comes from the saved "xunfeivoicewakeup" preference: "0"
 * selects close, and any other value, including the missing-value default "-1", selects open. A
 * click sends the level as a config command; when sending succeeds, handler records it in
 * temp_level and switches the highlight at once. The device's reply event then either keeps that
 * level or falls back to the saved preference.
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

public class activity_xunfei extends Activity implements View.OnClickListener {

    private final String TAG = "activity_xunfei";

    private RelativeLayout container_open;
    private RelativeLayout container_close;
    TextView tv_open;
    TextView tv_close;

    /**
     * The two option labels; updateUI paints one black and the other light gray.
     */
    private TextView[] views = new TextView[2];
    private TextView title;

    private PreferencesUtil preferencesUtil;
    private Dialog dialog;
    private String please_connect_machine;
    /**
     * Level of the last command that was sent successfully; a success reply re-applies it.
     */
    private int temp_level = 0;
    private TCPService TCPService;
    /**
     * Message code that dismisses the current dialog if it is showing.
     */
    private final int KillDialog = 1;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TCPCommandConstant.CMD_SETFUNC_XUNFEI: //讯飞cfg
                    boolean result = (boolean) msg.obj;
                    if (result) {
                        // arg1 carries the level from setXunfeiLevel, so the highlight changes as
                        // soon as sending succeeds, before the device has replied.
                        temp_level = msg.arg1;
                        reFreshUI(msg.arg1);
                    } else {
                        dialog = new ErrorDialog(activity_xunfei.this, please_connect_machine);
                        dialog.show();
                    }
                    break;
                case KillDialog:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xunfei);
        title = (TextView) findViewById(R.id.titleTv);
        title.setText(getString(R.string.machine_Xunfei_command));
        TCPService = new TCPService();
        GobindService();
        container_open = (RelativeLayout) this.findViewById(R.id.container_open);
        container_close = (RelativeLayout) this.findViewById(R.id.container_close);

        tv_open = (TextView) this.findViewById(R.id.tv_open);
        tv_close = (TextView) this.findViewById(R.id.tv_close);
        views[0] = tv_open;
        views[1] = tv_close;
        container_open.setOnClickListener(this);
        container_close.setOnClickListener(this);
        EventBus.getDefault().register(this);
        preferencesUtil = new PreferencesUtil((activity_xunfei.this));
        please_connect_machine = getResources().getString(R.string.please_connect_machine);
        String res_mode =  preferencesUtil.getString("xunfeivoicewakeup",  "-1");
        Log.e(TAG,res_mode);
        // Only the exact text "0", in any case, selects close here.
        if(res_mode.equalsIgnoreCase("0"))
        {
            updateUI(tv_close);
        }
        else
        {
            updateUI(tv_open);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pending handler messages are removed so none are handled after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (TCPService != null)
            unbindService(TCPService);
    }

    public void onEventMainThread(BusEvent event) {
        if (event.getText().equals("setfunc_xunfei_reply")) {
            Log.e(TAG, event.getCommandreply() + "");
            if (event.getCommandreply() == 0) {
                Log.e(TAG, "set fail");
                Toast.makeText(this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                // On failure the highlight reverts to the saved preference. reFreshUI ignores
                // values other than 0 and 1, so with the default "-1" the current highlight stays.
                String gsensor = preferencesUtil.getString("xunfeivoicewakeup", "-1");
                reFreshUI(Integer.parseInt(gsensor));
            } else if (event.getCommandreply() == 1) {
                Log.e(TAG, "set sucess");
                Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();
                // On success the level recorded by handler is shown again.
                reFreshUI(temp_level);
            }
        }
    }

    public void back(View view) {
        finish();
    }

    private void GobindService() {
        bindService(new Intent(this, TCPCommService.class), TCPService, BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {
        // Without the global connection flag, a click only shows the error dialog.
        if (!Constant.CarRecordContant.bConnected) {
            dialog = new ErrorDialog(this, please_connect_machine);
            dialog.show();
        } else {
            switch (v.getId()) {
                case R.id.container_open:
                    setXunfeiLevel(1);
                    break;
                case R.id.container_close:
                    setXunfeiLevel(0);
                    break;
               default:
                    break;
            }
        }
    }

    /**
     * level is final so the anonymous callback can copy it into arg1.
     */
    private void setXunfeiLevel(final int level) {

        if(TCPService.getmTCPCommService()!=null) {
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI, level, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean result) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_SETFUNC_XUNFEI;
                    message.arg1 = level;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Maps 0 to the close label and 1 to the open label; any other level leaves the highlight
     * unchanged.
     */
    private void reFreshUI(int level){
        switch (level) {
            case 0:

                updateUI(tv_close);
                break;
            case 1:

                updateUI(tv_open);
                break;

            default:
                break;
        }
    }
    private void updateUI(TextView view){
        // Labels are matched by view id, so exactly one of the two labels is black.
        for(TextView v:views){
            if(v.getId() == view.getId()){
                v.setTextColor(getResources().getColor(R.color.black));
            }else{
                v.setTextColor(getResources().getColor(R.color.light_gray));
            }
        }
    }

}
