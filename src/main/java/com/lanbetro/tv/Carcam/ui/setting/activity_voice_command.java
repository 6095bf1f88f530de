/*
 * Shows and toggles the camera's voice wake-up setting, and opens the screen for adding voice
 * commands. The current state is read from the "hwvoicewakeup" string in the "zMeRecord" shared
 * preferences: "1" is on, "0" is off and anything else is unknown. A toggle sends the opposite
 * value through a TCP service that is bound while the screen is visible. Only when the send
 * succeeds does the handler store the new value and switch the icon. Both toggling and adding
 * commands first require the camera to be connected.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

public class activity_voice_command extends BaseActivity {

    private final String TAG = "activity_voice_command";

    @BindView(id = R.id.titleTv)
    private TextView title;

    @BindView(id = R.id.switch_yanzheng)
    private ImageView switch_yanzheng;

    @BindView(id = R.id.container_tkphoto)
    private RelativeLayout container_tkphoto;

    private String please_connect_machine;

    private Dialog dialog;

    private TCPService TCPService;

    private PreferencesUtil preferencesUtil;

    private SharedPreferences sp;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_voice_command);
    }

    @Override
    public void initData() {
        super.initData();
        please_connect_machine = getString(R.string.please_connect_machine);
        title.setText(getString(R.string.machine_voice_command));
        TCPService = new TCPService();
        sp = getSharedPreferences(
                "zMeRecord", Context.MODE_PRIVATE);
        // The default "-1" counts as unknown and is shown as off.
        String wakeup=sp.getString("hwvoicewakeup","-1");
        if(wakeup.equalsIgnoreCase("1")){
            Log.e(TAG,"语音功能开启");
            switch_yanzheng.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));

        }else if(wakeup.equalsIgnoreCase("0")){
            Log.e(TAG,"语音功能关闭");
            switch_yanzheng.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));

        }else{
            Log.e(TAG,"语音功能未知");
            switch_yanzheng.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
        }

        preferencesUtil = new PreferencesUtil(this);
        // Controls whether the take-photo row is shown; values other than 0 and 1 leave the
        // visibility set in the layout.
        int ifTakePhoto = preferencesUtil.getPreferences().getInt("SPKeyVoiceCommandTakePhoto", 0);
        switch (ifTakePhoto) {
            //关闭语音拍照功能

            case 0:
                container_tkphoto.setVisibility(View.GONE);
                break;
            //开启拍照功能
            case 1:
                container_tkphoto.setVisibility(View.VISIBLE);
                break;
        }
    }



    /**
     * The stored value decides the command: "1" sends 0 to turn wake-up off, and "0" sends 1 to
     * turn it on. An unknown value sends nothing, so the switch does nothing until a value has
     * been stored. A missing service also sends nothing.
     */
    public void changeVoiceEnable(View v){
        if (!Constant.CarRecordContant.bConnected) {
            dialog = new ErrorDialog(activity_voice_command.this, please_connect_machine);
            dialog.show();
        }
        else{
            String wakeup=sp.getString("hwvoicewakeup","-1");
            if(wakeup.equalsIgnoreCase("1")){

                Log.e(TAG,"语音功能已经开启，要将其关闭");

                if (TCPService.getmTCPCommService() != null) {

                    TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_HW_VOICEWAKEUP_ENABLE, 0, new CommMsgCallBack() {
                        @Override
                        public void onCommMsgSendResult(boolean result) {
                            Message message = new Message();
                            message.what =TCPCommandConstant.CMD_HW_VOICEWAKEUP_ENABLE;
                            // arg1 carries the requested state, so the handler knows which value
                            // to persist.
                            message.arg1 = 0;
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    });
                }

            }else if(wakeup.equalsIgnoreCase("0")){
                Log.e(TAG,"语音功能已经关闭，要将其开启");
                if (TCPService.getmTCPCommService() != null) {

                    TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_HW_VOICEWAKEUP_ENABLE, 1, new CommMsgCallBack() {
                        @Override
                        public void onCommMsgSendResult(boolean result) {
                            Message message = new Message();
                            message.what =TCPCommandConstant.CMD_HW_VOICEWAKEUP_ENABLE;
                            message.arg1 =  1;
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    });
                }

            }else{
                Log.e(TAG,"语音功能未知");
            }

        }

    }




    @Override
    protected void onStart() {
        // Binding here and unbinding in onStop pairs each bind with one unbind per visible cycle.
        super.onStart();
        Intent TCPCommService = new Intent(activity_voice_command.this, com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService.class);
        bindService(TCPCommService, TCPService, activity_voice_command.this.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the binding made in onStart.
        if (TCPService != null)
            unbindService(TCPService);

    }

    /**
     * Opens the command-adding screen only when the camera is connected; otherwise an error dialog
     * is shown.
     */
    public void addCommand(View v) {

        if(!Constant.CarRecordContant.bConnected){
            dialog = new ErrorDialog(activity_voice_command.this, please_connect_machine);
            dialog.show();
        }
        else{
            showActivity(this, activity_choose_command_add.class);
        }

    }

    /**
     * Created on the main thread, so views and preferences are updated here rather than in the
     * send callback. A failed send changes nothing, so the icon and the stored value stay as they
     * were.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case TCPCommandConstant.CMD_HW_VOICEWAKEUP_ENABLE:
                    boolean result = (boolean) msg.obj;
                    if (result) {
                        if (msg.arg1 == 0) {
                            // Storing the new state makes the next toggle send the opposite
                            // command.
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("hwvoicewakeup", "0");
                            edit.commit();
                            switch_yanzheng.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));

                        } else if (msg.arg1 == 1) {
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("hwvoicewakeup", "1");
                            edit.commit();
                            switch_yanzheng.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));

                        }
                    }
                    break;

          }
        }
    };

}
