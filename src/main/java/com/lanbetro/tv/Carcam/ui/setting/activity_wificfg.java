/*
 * Lets the user configure, switch to or delete the station Wi-Fi network on the device, sending
 * each action as a config command over the bound TCP command service. The edit fields start with
 * the last saved ssid and password. Each click checks the global connection flag before sending.
 * The send-result callback posts a Message to handler, which shows an error dialog when sending
 * fails. The device's answer arrives separately as an EventBus BusEvent, which shows success or
 * failure and, for a successful configuration, saves the ssid and password captured at click time.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class activity_wificfg extends Activity implements View.OnClickListener {

    private final String TAG = "activity_wificfg";
    TextView wifistacfg;
    TextView wifistaswitch;
    TextView wifistadelete;

    EditText wifissid;
    EditText wifipasswd;
    private TextView title;

    private PreferencesUtil preferencesUtil;
    private Dialog dialog;
    /**
     * Error text for the dialogs; loaded in onCreate before any click can need it.
     */
    private String please_connect_machine;
    private int temp_level = 0;
    /**
     * ssid and passwd are captured on the sta_cfg click and read later by the reply event to save
     * them.
     */
    private String ssid;
    private String passwd;
    /**
     * Created without a callback and used only as the ServiceConnection and as access to the
     * command service. Senders skip the command when getmTCPCommService returns null.
     */
    private TCPService TCPService;

    /**
     * Created on the main thread, so send results posted here from the callbacks are handled where
     * dialogs can be shown. Each case reads msg.obj as the Boolean send result and shows an error
     * dialog only when it is false.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TCPCommandConstant.CMD_WIFI_STA_CFG://STA CFG
                    boolean resutl = (boolean) msg.obj;
                    if (!resutl) {
                        dialog = new ErrorDialog(activity_wificfg.this, please_connect_machine);
                        dialog.show();
                    }
                    break;

                case TCPCommandConstant.CMD_WIFI_STA_DELETE://STA DELETE
                    boolean resutl1 = (boolean) msg.obj;
                    if (!resutl1) {
                        dialog = new ErrorDialog(activity_wificfg.this, please_connect_machine);
                        dialog.show();
                    }
                    break;

                case TCPCommandConstant.CMD_WIFI_SWITCH_STA://SWITCH STA
                    boolean resutl2 = (boolean) msg.obj;
                    if (!resutl2) {
                        dialog = new ErrorDialog(activity_wificfg.this, please_connect_machine);
                        dialog.show();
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
        setContentView(R.layout.activity_wificfg);
        TCPService = new TCPService();
        title = (TextView) findViewById(R.id.titleTv);
        title.setText("连接路由设置");
        preferencesUtil = new PreferencesUtil(this);
        // Defaults used when no value has been saved yet: "SSID" and "PassWord".
        String defaultssid = preferencesUtil.getString("ssid", "SSID");
        String defaultpasswd = preferencesUtil.getString("passwd", "PassWord");

        wifistacfg = (TextView) this.findViewById(R.id.sta_cfg);
        wifistacfg.setOnClickListener(this);
        wifistaswitch = (TextView) this.findViewById(R.id.sta_switch);
        wifistaswitch.setOnClickListener(this);
        wifistadelete = (TextView) this.findViewById(R.id.sta_delete);
        wifistadelete.setOnClickListener(this);

        wifissid = (EditText) this.findViewById(R.id.edit_ssid);
        wifipasswd = (EditText) this.findViewById(R.id.edit_passwd);

        wifissid.setText(defaultssid);
        wifipasswd.setText(defaultpasswd);
        please_connect_machine = getResources().getString(R.string.please_connect_machine);

        // Registering before the bind lets the reply events reach this screen once commands start
        // flowing.
        EventBus.getDefault().register(this);
        GobindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (TCPService != null)
            unbindService(TCPService);
    }

    /**
     * Click handler referenced by name from the layout; it closes the screen.
     */
    public void back(View view) {
        finish();
    }

    private void GobindService() {
        bindService(new Intent(this, TCPCommService.class), TCPService, BIND_AUTO_CREATE);

    }

    /**
     * Receives the device's replies on the main thread. Each of the three reply texts maps
     * commandreply 0 to a failure message and 1 to a success message; any other value is ignored.
     * Exceptions are caught and logged.
     */
    public void onEventMainThread(BusEvent event)
    {
        try{

        if (event.getText().equals("setfunc_wifi_sta_cfg_reply")) {

            Log.e(TAG, event.getCommandreply() + "sta_cfg");
            if (event.getCommandreply() == 0) {
                ToastUtil.getShortToast(this, R.string.set_fail);
                Toast.makeText(this, R.string.set_fail, Toast.LENGTH_SHORT).show();
            } else if (event.getCommandreply() == 1) {

                // Values are saved only when both captured strings are non-empty. For example,
                // typing "Home" and "abc", tapping configure and getting reply 1 stores both, and
                // they appear in the fields next time.
                if (!ssid.isEmpty() && !passwd.isEmpty()) {
                    preferencesUtil.setString("ssid", ssid);
                    preferencesUtil.setString("passwd", passwd);
                }
                ToastUtil.getShortToast(this, R.string.set_success);
                Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();
            }
        } else if (event.getText().equals("setfunc_wifi_sta_delete_reply")) {
            Log.e(TAG, event.getCommandreply() + "sta_delete");
            if (event.getCommandreply() == 0) {
                ToastUtil.getShortToast(this, R.string.set_fail);
                Toast.makeText(this, R.string.set_fail, Toast.LENGTH_SHORT).show();
            } else if (event.getCommandreply() == 1) {
                ToastUtil.getShortToast(this, R.string.set_success);
                Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();
            }
        } else if (event.getText().equals("setfunc_wifi_switch_sta_reply")) {
            Log.e(TAG, event.getCommandreply() + "sta_swtich");
            if (event.getCommandreply() == 0) {
                ToastUtil.getShortToast(this, R.string.set_fail);
                Toast.makeText(this, R.string.set_fail, Toast.LENGTH_SHORT).show();
            } else if (event.getCommandreply() == 1) {
                ToastUtil.getShortToast(this, R.string.set_success);
                Toast.makeText(this, R.string.set_success, Toast.LENGTH_SHORT).show();
            }
        }
    }catch (Exception e)
    {
        Log.e(TAG,e.toString());
    }
    }

    @Override
    public void onClick(View v) {
        // When the global connection flag is false, no command is sent for any button and only the
        // error dialog appears.
        if (!Constant.CarRecordContant.bConnected) {
            dialog = new ErrorDialog(this, please_connect_machine);
            dialog.show();
        } else {
            switch (v.getId()) {
                case R.id.sta_cfg:
                    ssid = wifissid.getText().toString();
                    passwd = wifipasswd.getText().toString();
                    Log.d(TAG, "sta cfg:" + "ssid:" + ssid);
                    // An empty ssid or password stops the click before anything is sent.
                    if (ssid.isEmpty() || passwd.isEmpty()) {
                        Log.d(TAG, "sta cfg faild");
                        dialog = new ErrorDialog(this, "wifi ssid 和 password不能为空");
                        dialog.show();
                        return;
                    }
                    setWifiStaCfg(ssid, passwd);
                    break;
                case R.id.sta_switch:
                    setWifiStaSwitch();
                    break;
                case R.id.sta_delete:
                    setWifiStaDelete();
                    break;
                default:
                    break;
            }
        }
    }

    private void setWifiStaCfg(String ssid, String passwd) {

        if(TCPService.getmTCPCommService()!=null) {
            // The payload is a JSON object with "ssid" and "passwd" keys, sent as the bytes of its
            // string form.
            JSONObject object = new JSONObject();
            try {
                object.put("ssid", ssid);
                object.put("passwd", passwd);
                Log.e(TAG, "stacfg ssid:" + ssid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback reports only whether sending succeeded; the device's verdict arrives
            // later as a reply event.
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_WIFI_STA_CFG, object.toString().getBytes(), new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean result) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_WIFI_STA_CFG;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            });
        }
    }

    private void setWifiStaDelete() {
        if(TCPService.getmTCPCommService()!=null) {
            // Delete and switch send only the command code, with no payload.
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_WIFI_STA_DELETE, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean result) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_WIFI_STA_DELETE;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            });
        }
    }

    private void setWifiStaSwitch() {
        if(TCPService.getmTCPCommService()!=null) {
            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_WIFI_SWITCH_STA, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean result) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_WIFI_SWITCH_STA;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            });
        }
    }

}
