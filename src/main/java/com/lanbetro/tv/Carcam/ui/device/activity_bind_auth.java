/*
 * Binds the connected device to the user's account after the user proves access with a code the
 * device speaks. On start it binds to TCPCommService and collects the stored token, the local MAC,
 * the serial and model from TCPCommService, and the Wi-Fi SSID as the device name. The play button
 * asks the device over TCP to speak the code, then starts a 10-second countdown that locks the
 * button. The bind button sends the typed code to the device. If the device's EventBus reply is a
 * success, the handler sends the details to the server. If the server accepts them, the activity
 * announces the device and closes.
 */
package com.lanbetro.tv.Carcam.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.lanbetro.tv.Carcam.common.bean.ReFreshUIMessage;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.login.LoginCountDownTimerTask;
import com.lanbetro.tv.Carcam.ui.traffic.entity.ResultOk;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class activity_bind_auth extends BaseActivity {
    private PreferencesUtil preferencesUtil;
    /**
     * Read from preferences in initData. It is null if no token was stored, and it is passed
     * unchanged to bindMachine.
     */
    private String token;
    // 设备sn
    private String sn;
    // 设备mac
    private String mac;
    //设备名字，取当前连接的wifi名字
    private String name;
    //硬件型号
    private String hw;
    @BindView(id = R.id.titleTv)
    private TextView titleTv;
    @BindView(id = R.id.deviceEdt)
    private EditText deviceEdt;
    @BindView(id = R.id.bindBtn)
    private Button bindBtn;
    @BindView(id = R.id.wifiname)
    private TextView wifiname;
    @BindView(id = R.id.playBtn)
    private Button playBtn;
    @BindView(id = R.id.verifyView)
    private RelativeLayout verifyView;
    private TCPService TCPService;
    /**
     * True while the countdown shows seconds left. Clicks on playBtn are ignored until it clears.
     */
    private boolean if_countting = false;
    /**
     * Shared by the handler that starts the countdown, by countdownEventHelper and by onPause. It
     * is null while no countdown runs.
     */
    private Timer timer;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_bind_auth);
    }

    @Override
    public void initData() {
        super.initData();
        // 注册EventBus
        EventBus.getDefault().register(this);
        TCPService = new TCPService();
        // goBind only requests the connection, so the buttons depend on TCPService already holding
        // the service when they are tapped.
        goBind();
        titleTv.setText(R.string.voice_verify);
        bindBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);

        preferencesUtil = new PreferencesUtil(this);
        token = preferencesUtil.getString("token", null);
        mac = NetUtil.getLocalMacAddress(this);
        sn = TCPCommService.IMEI;
        name = NetUtil.getSSID(this);
        hw = TCPCommService.ProductModel;
        Log.d("BindAuth" , "需要绑定的设备是：" + hw + "--name=" + name + "--sn=" + sn + "--mac=" + mac);
        wifiname.setText(name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (TCPService != null) {
            unbindService(TCPService);
        }
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BusEvent event) {
        // Only the reply to the code check is handled here. A command reply of 1 means the device
        // rejected the code. Any other value counts as accepted and starts the server submission
        // through message 0.
        if (event != null && event.getText().equalsIgnoreCase("setfunc_monitor_auth_reply")) {
            int result = event.getCommandreply();
            if (result == 1) {
                Toast.makeText(activity_bind_auth.this, R.string.yanzheng_fail, Toast.LENGTH_LONG).show();
            } else {
                handler.sendEmptyMessage(0);
                Log.d("BindAuth" , "验证码成功--开始提交绑定信息");
            }
        }
    }

    /**
     * 接收到ReFreshUIMessage类型消息时，就会执行刷新相应UI
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ReFreshUIMessage event) {
        if (event.getLabel().equals("countdown")) {
            Log.e(TAG, "倒计时");
            countdownEventHelper(event.getMode());
        }
    }

    /**
     * A positive value shows that many seconds on the button with the busy background and locks
     * it. For example, 7 gives the template text followed by "7s". Zero or less cancels and clears
     * any timer, then restores the play label, the background and clicks.
     */
    private void countdownEventHelper(int cmode) {
        if (cmode > 0) {
            String temp = getResources().getString(R.string.play_voice_template);
            playBtn.setText(temp + Integer.toString(cmode) + "s");
            playBtn.setBackgroundResource(R.drawable.bg_findpwd_logout_yanzhengma);
            if_countting = true;
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
                Log.d("activity_login", "timer停掉");
            }
            playBtn.setText(getResources().getString(R.string.goto_play_yanzheng));
            playBtn.setBackgroundResource(R.drawable.bg_findpwd_yanzhengma);
            if_countting = false;
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.d("BindAuth" , "提交绑定信息----------------");
                    // The server's answer is parsed as ResultOk. An ok value of 1 means the device
                    // is bound; any other value shows the server's msg. Unparseable text or a null
                    // result shows the generic bind failure.
                    ApiUtils.bindMachine(token, sn, mac, name, hw, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.d("BindAuth" , responseInfo.result);
                            ResultOk resultOk = null;
                            try {
                                resultOk = JSON.parseObject(responseInfo.result, ResultOk.class);
                            } catch (JSONException e) {
                                Toast.makeText(activity_bind_auth.this, R.string.bind_fail, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (null != resultOk) {
                                if (resultOk.ok == 1) {
                                    Log.d("BindAuth" , "绑定成功----------------");
                                    // Posted before the activity finishes, so subscribers learn of
                                    // the new binding.
                                    EventBus.getDefault().post(new BusEvent("bing_online_device"));
                                    activity_bind_auth.this.finish();
                                } else {
                                    Toast.makeText(activity_bind_auth.this, resultOk.msg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity_bind_auth.this, R.string.bind_fail, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(activity_bind_auth.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case 1:
                    // Writes arg1 seconds into the button. Unlike countdownEventHelper, it leaves
                    // the background and the lock flag unchanged.
                    playBtn.setText(getResources().getString(R.string.play_voice_template) + msg.arg1 + "S");
                    break;
                case TCPCommandConstant.CMD_BIND_DEVICE_AUTH_5:
                    // obj holds the boxed send result from the playBtn callback. Only a successful
                    // send starts the countdown.
                    boolean result = (Boolean) msg.obj;
                    if (result) {
                        Log.d("BindAuth" , "播放验证码成功");
                        Toast.makeText(activity_bind_auth.this, R.string.code_tips, Toast.LENGTH_SHORT).show();
                        timer = new Timer();
                        // 10 is the countdown length in seconds at one tick per 1000 ms. The task
                        // gets a message labelled "countdown", the label that
                        // onEventMainThread(ReFreshUIMessage) watches for.
                        TimerTask timetask = new LoginCountDownTimerTask(10, new ReFreshUIMessage("countdown"));
                        timer.schedule(timetask, 0, 1000);
                    } else {
                        Log.d("BindAuth" , "播放验证码失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the timer here ends the countdown, and the play button is reset so it accepts
        // clicks again.
        if (timer != null) {
            timer.cancel();
            timer = null;
            Log.d("activity_login", "timer停掉");
            // This runs only when a timer existed. Calling the helper with 0 resets the button,
            // and the helper's own cancel is skipped because timer is already null.
            countdownEventHelper(0);
        }
    }

    private void goBind() {
        bindService(new Intent(this, TCPCommService.class), TCPService, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            
            case R.id.playBtn:
                if (if_countting) {
                    Log.e(TAG, "倒计时没有结束，不允许点击");
                } else {
                    // 让设备播放语音验证码
                    TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_BIND_DEVICE_AUTH_5, new CommMsgCallBack() {
                        @Override
                        public void onCommMsgSendResult(boolean is_success) {
                            // The send result goes through the handler, so the toast and the
                            // countdown timer are created on the main thread whichever thread runs
                            // this callback.
                            Message message = new Message();
                            message.what = TCPCommandConstant.CMD_BIND_DEVICE_AUTH_5;
                            message.obj = is_success;
                            handler.sendMessage(message);
                        }
                    });
                }
                break;
            case R.id.bindBtn:
                String deviceCode = deviceEdt.getText().toString().trim();
                if (StringUtil.isEmpty(deviceCode)) {
                    Toast.makeText(this, R.string.enter_code, Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.d("BindAuth" , "输入的验证码是" + deviceCode);
                // The code is sent as an int, so leading zeros are lost ("0427" becomes 427). Text
                // that is not a decimal integer makes parseInt throw NumberFormatException.
                int va = Integer.parseInt(deviceCode);
                // No callback is passed. The device's verdict is handled in
                // onEventMainThread(BusEvent) through the setfunc_monitor_auth_reply event.
                TCPService.getmTCPCommService().SendToCarcamMonitorAuthDigit(va, null);
                break;

            case R.id.closeBtnEx:
                finish();
                break;
        }
    }
}
