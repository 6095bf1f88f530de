/*
 * Screen that pairs and unpairs the car camera's wireless key through a bound TCP command service,
 * and opens the Wi-Fi selection screen. A click on the switch button sends a pair or a cancel-pair
 * command, chosen by the button's current label. The send callback posts its result to the
 * handler, which only reports failed sends. The camera's actual answer arrives later as a BusEvent
 * on the main thread; it shows success or failure, flips the label and dismisses the timer dialog.
 * The service binding and the EventBus registration made in initData are both released in
 * onDestroy.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.view.dialog.TimeDialog;

import de.greenrobot.event.EventBus;

public class activity_special_setting extends BaseActivity {




    @BindView(id = R.id.titleTv)
    TextView titleTv;

    @BindView(id=R.id.switchBtn)
    Button switchBtn;//切换

    @BindView(id=R.id.setWifiBtn)
    RelativeLayout setWifiBtn;


    /**
     * Message shown when a send fails; loaded once in initData from resources.
     */
    private String please_connect_machine;
    /**
     * Connection object handed to bindService. Its getmTCPCommService() is checked for null before
     * every send, so no command goes out until it yields a service.
     */
    private TCPService TCPService;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_special_setting);
    }

    @Override
    public void initData() {
        super.initData();
        please_connect_machine = getResources().getString(R.string.please_connect_machine);
        TCPService = new TCPService();
        GobindService();
        // Registers for the BusEvent replies handled in onEventMainThread; paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        titleTv.setText(getResources().getString(R.string.special_setting));
        setWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(activity_special_setting.this,activity_sel_wifi.class);
            }
        });

        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as the pairing state. With "开启" a pair command is sent, with
                // "取消" a cancel command is sent, and any other text does nothing. The label
                // changes only when a reply event reports success.
                if(switchBtn.getText().toString().equals("开启")){
                    // The timer dialog is shown before sending. It is closed only by a pair or
                    // cancel reply event, or in onDestroy.
                    timeDialog = new TimeDialog(activity_special_setting.this, "");
                    timeDialog.show();
                    bindPeidui();
                }
                else if(switchBtn.getText().toString().equals("取消")){
                    unbindPeidui();
                }
            }
        });
    }

    private void GobindService(){
        Intent TCPCommService = new Intent(activity_special_setting.this, com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService.class);
        bindService(TCPCommService, TCPService, activity_special_setting.this.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the binding made in initData. A timer dialog that is still showing is dismissed
        // here as well.
        if (TCPService != null)
            unbindService(TCPService);
        if(timeDialog != null && timeDialog.isShowing()){
            timeDialog.dismiss();
        }
    }


    /**
     * 开始配对
     * */

    private void  bindPeidui(){
        // When the service is not available nothing is sent and no message is posted. The result
        // is handed to the handler, which was created as a field on the activity's main thread.
        if (TCPService.getmTCPCommService() != null) {
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_WIRELESS_KEY_PAIR, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean result) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_WIRELESS_KEY_PAIR;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            });
        }
    }


    /**
     * 取消配对
     */
    private void unbindPeidui() {
        if (TCPService.getmTCPCommService() != null) {
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_WIRELESS_KEY_PAIR_CANCEL, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean result) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_WIRELESS_KEY_PAIR_CANCEL;
                    message.obj = result;
                    handler.sendMessage(message);

                }
            });
        }
    }

    /**
     * Only failed sends show a message here; a successful send waits for the camera's reply event,
     * which carries the real outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case TCPCommandConstant.CMD_WIRELESS_KEY_PAIR:
                    boolean result1 = (boolean) msg.obj;
                    if (!result1) {
                        Toast.makeText(activity_special_setting.this, please_connect_machine, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case TCPCommandConstant.CMD_WIRELESS_KEY_PAIR_CANCEL:
                    boolean result = (boolean) msg.obj;
                    if (!result) {
                        Toast.makeText(activity_special_setting.this, please_connect_machine, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /*计时窗*/
    TimeDialog timeDialog = null;

    /**
     * Reply code 0 means failure and 1 means success. Any other code shows nothing, but the pair
     * and cancel branches still dismiss the timer dialog. Exceptions, such as a null event text,
     * are caught and logged.
     */
    public void onEventMainThread(BusEvent event) {
        try {

            if (event.getText().equals("setfunc_wifi_switch_sta_reply")) {
                Log.e(TAG, event.getCommandreply() + "sta_swtich");
                if (event.getCommandreply() == 0) {
                    ToastUtil.getShortToast(this, R.string.set_fail);
                    Toast.makeText(activity_special_setting.this,  R.string.set_fail,  Toast.LENGTH_SHORT).show();
                }
                else if (event.getCommandreply() == 1) {
                    ToastUtil.getShortToast(this, R.string.set_success);
                    Toast.makeText(activity_special_setting.this,  R.string.set_success, Toast.LENGTH_SHORT).show();
                }
            }
            else if(event.getText().equals("cmd_wireless_key_pair_reply")) {

                if (event.getCommandreply() == 0) {
                    ToastUtil.getShortToast(this, R.string.set_fail);
                }
                else if (event.getCommandreply() == 1) {
                    ToastUtil.getShortToast(this, R.string.set_success);
                    // A confirmed pairing switches the label, so the next click sends the cancel
                    // command.
                    switchBtn.setText("取消");
                }
                if(timeDialog != null && timeDialog.isShowing()){
                    timeDialog.dismiss();
                }
            }
            else if(event.getText().equals("cmd_wireless_key_pair_cacel_reply")) {

                if (event.getCommandreply() == 0) {
                    ToastUtil.getShortToast(this, R.string.set_fail);
                }
                else if (event.getCommandreply() == 1) {
                    ToastUtil.getShortToast(this, R.string.set_success);
                    // A confirmed cancel restores the label, so the next click pairs again.
                    switchBtn.setText("开启");
                }
                if(timeDialog != null && timeDialog.isShowing()){
                    timeDialog.dismiss();
                }
            }
        }
        catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
}
