/*
 * Lets the user choose how sensitive the dash camera's impact (G-sensor) protection is, or turn it
 * off, and sends that choice through the bound TCP command service. The firmware version saved
 * under "hv" selects the number set: older firmware uses 6/7/8 and cannot turn protection off,
 * while newer firmware uses 8/12/14 plus 254 for off. A tap sends a level, and the send callback
 * posts the result to handler on the main thread, which keeps a successful level in temp_level.
 * The device's later reply arrives through EventBus and either shows temp_level or falls back to
 * the saved "gensor_level" preference.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @function 保护机制敏感度调节
 */
public class activity_impact_sensible extends BaseActivity implements View.OnClickListener
{
    private final String TAG = activity_impact_sensible.class.getSimpleName();

    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.container_high)
    private RelativeLayout rl_high;
    @BindView(id = R.id.container_medium)
    private RelativeLayout rl_medium;
    @BindView(id = R.id.container_low)
    private RelativeLayout rl_low;
    @BindView(id = R.id.container_shutdown)
    private RelativeLayout rl_shut;
    @BindView(id = R.id.iv_high)
    private ImageView iv_high;
    @BindView(id = R.id.iv_medium)
    private ImageView iv_medium;
    @BindView(id = R.id.iv_low)
    private ImageView iv_low;
    @BindView(id = R.id.iv_shutdown)
    private ImageView iv_shutdown;
    @BindView(id = R.id.tv_high)
    private TextView tv_high;
    @BindView(id = R.id.tv_medium)
    private TextView tv_medium;
    @BindView(id = R.id.tv_low)
    private TextView tv_low;
    @BindView(id = R.id.tv_shutdown)
    private TextView tv_shut;

    private String please_connect_machine;
    private String please_update_hv;
    private Dialog dialog;
    /**
     * Selects which level set is used. compareHardVersion sets it once, and initData, onClick and
     * reFreshUI read it.
     */
    private boolean ifNewImapact = false;
    /**
     * Holds the check-mark icons in the same order as the rows; changeSensible uses it to show
     * exactly one of them.
     */
    private List<ImageView> views = new ArrayList<>();

    /**
     * Level values sent to firmware whose version is below 16.
     */
    private final int level_high =6;
    private final int level_medium =7;
    private final int level_low =8;

    /**
     * Level values for newer firmware; level_shutdown is only sent in this mode. new_level_high
     * and level_low are both 8, so whether 8 means high or low depends on ifNewImapact.
     */
    private final int new_level_high =8;
    private final int new_level_medium =12;
    private final int new_level_low =14;
    private final int level_shutdown = 254;

    /**
     * Holds the last level whose send succeeded, which is shown once the device replies with 1. It
     * starts at 7, the older medium value.
     */
    private int temp_level = 7;
    /**
     * This connection object is passed to bindService; sends go through its getmTCPCommService and
     * are skipped while that returns null.
     */
    private TCPService TCPService;
    private PreferencesUtil preferencesUtil;

    @Override
    public void setRootView()
    {
        setContentView(R.layout.activity_impact_sensible);
    }

    @Override
    public void initData()
    {
        super.initData();
        Resources res = getResources();

        title.setText(getString(R.string.sensible));

        please_connect_machine = res.getString(R.string.please_connect_machine);
        please_update_hv = res.getString(R.string.please_update_hv);

        EventBus.getDefault().register(this);
        // The firmware version has to be known before the saved level is mapped below, because
        // that mapping depends on ifNewImapact.
        SharedPreferences zzHardVersioninfo = getSharedPreferences("zzService", Context.MODE_PRIVATE);
        String hv_version = zzHardVersioninfo.getString("hv", null);
        Log.e(TAG,"当前固件版本 : " + hv_version);
        compareHardVersion(hv_version);

        // The connection is created before bindService receives it, and onDestroy unbinds this
        // same object.
        TCPService = new com.lanbetro.tv.Carcam.framework.net.service.TCPService();
        GobindService();
        preferencesUtil=new PreferencesUtil(this);

        rl_high.setOnClickListener(this);
        rl_medium.setOnClickListener(this);
        rl_low.setOnClickListener(this);
        rl_shut.setOnClickListener(this);
        // The list must be filled before the first changeSensible call; with an empty list no icon
        // would change.
        views.add(iv_high);
        views.add(iv_medium);
        views.add(iv_low);
        views.add(iv_shutdown);

        // The saved level is a string, and an unknown value or no value falls back to medium. For
        // example, "8" marks high on newer firmware but low on older firmware, and "254" is only
        // recognised on newer firmware.
        String gsensor = preferencesUtil.getString("gensor_level",null);
        if(ifNewImapact) //1.5之后老版本
        {
            if(gsensor != null){
                if(gsensor.equals("8")){
                    changeSensible(iv_high);
                }else if( gsensor.equals("12")){
                    changeSensible(iv_medium);
                }else if(gsensor.equals("14")){
                    changeSensible(iv_low);
                }else if(gsensor.equals("254")){
                    changeSensible(iv_shutdown);
                }else{
                    changeSensible(iv_medium);
                }
            }else {
                changeSensible(iv_medium);
            }
        } else {          //老版本
            if(gsensor != null){
                if(gsensor.equals("6")){
                    changeSensible(iv_high);
                }else if( gsensor.equals("7")){
                    changeSensible(iv_medium);
                }else if(gsensor.equals("8")){
                    changeSensible(iv_low);
                }else {
                    changeSensible(iv_medium);
                }
            }else {
                changeSensible(iv_medium);
            }
        }
    }

    /**
     * Sets ifNewImapact from the saved version: null or a number below 16 means older, and 16 or
     * more means newer. A value that is not an integer, such as "abc", makes parseInt throw and is
     * then treated as newer.
     */
    private void compareHardVersion(String hv_version)
    {
        try {
            if(hv_version == null)
                ifNewImapact = false;
            else {
                if (Integer.parseInt(hv_version) < 16) {          //老版本
                    Log.d(TAG , "是1.5之前老版本");
                    ifNewImapact = false;
                } else {
                    ifNewImapact = true;
                    Log.d(TAG , "是1.5之后老版本");
                }
            }

        }catch (Exception e){
            Log.e(TAG,e.toString());
            ifNewImapact = true;
        }
    }


    /**
     * EventBus delivers each BusEvent here on the main thread, and only the gsensor-level reply is
     * handled. Reply 0 puts the mark back on the saved preference level, reply 1 shows temp_level,
     * and any other code does nothing.
     */
    public void onEventMainThread(BusEvent event){
        if (event.getText().equals("setfunc_gsensor_level_reply")) {
            Log.e(TAG, "" + event.getCommandreply());

            if (event.getCommandreply() == 0) {
                ToastUtil.getShortToast(this, R.string.set_fail);
                String gsensor = preferencesUtil.getString("gensor_level",null);
                // If no level is saved, the marks stay where they are after a failed set.
                if (gsensor != null)
                    reFreshUI(Integer.parseInt(gsensor));
            } else if (event.getCommandreply() == 1) {
                ToastUtil.getShortToast(this, R.string.set_success);
                reFreshUI(temp_level);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the connection bound in initData and ends EventBus delivery before the activity
        // is destroyed.
        if(TCPService != null) unbindService(TCPService);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //绑定后台服务
    private void GobindService()
    {
        bindService(new Intent(this, TCPCommService.class), TCPService, BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v)
    {
        // Nothing is sent while the camera is not connected; the user only sees the error dialog.
        if(!Constant.CarRecordContant.bConnected)
        {
            dialog = new ErrorDialog(this, please_connect_machine);
            dialog.show();
        }
        else {
            switch (v.getId()) {
                case R.id.container_high:
                    if (ifNewImapact)
                        setGSensorLevel(new_level_high);
                    else
                        setGSensorLevel(level_high);
                    break;
                case R.id.container_medium:
                    if (ifNewImapact)
                        setGSensorLevel(new_level_medium);
                    else
                        setGSensorLevel(level_medium);
                    break;
                case R.id.container_low:
                    if (ifNewImapact)
                        setGSensorLevel(new_level_low);
                    else
                        setGSensorLevel(level_low);
                    break;
                // Turning protection off is only offered on newer firmware; older firmware shows
                // the update-firmware dialog instead.
                case R.id.container_shutdown:
                    if (ifNewImapact)
                        CloseImpact(level_shutdown);
                    else
                    {
                        dialog = new ErrorDialog(this, please_update_hv);
                        dialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Sends the shutdown level and marks the result message with arg2 0. It does nothing if the
     * service object is not available yet.
     */
    private void CloseImpact(final int level_shutdown)
    {
        if(TCPService.getmTCPCommService()==null){
            return;
        }
        // The callback only posts a Message to handler, so the handling runs on the thread that
        // created the activity rather than on the callback's thread.
        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_GSENSOR_LEVEL,
                level_shutdown,
                new CommMsgCallBack()
                {
                    @Override
                    public void onCommMsgSendResult(boolean bSendSucc)
                    {
                        Message message = new Message();
                        message.what = TCPCommandConstant.CMD_SETFUNC_GSENSOR_LEVEL;
                        message.obj = bSendSucc;
                        message.arg1 = level_shutdown;
                        message.arg2 = 0;
                        handler.sendMessage(message);
                    }
                }
        );
    }

    /**
     * Works like CloseImpact but marks the message with arg2 1. onClick has already chosen level
     * to match the firmware mode.
     */
    private void setGSensorLevel(final int level) {
        if(TCPService.getmTCPCommService()==null){
            return;
        }
        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_GSENSOR_LEVEL,
                level,
                new CommMsgCallBack() {
                    @Override
                    public void onCommMsgSendResult(boolean bSendSucc) {
                        Message message = new Message();
                        message.what = TCPCommandConstant.CMD_SETFUNC_GSENSOR_LEVEL;
                        message.arg1 = level;
                        message.arg2 = 1;
                        message.obj = bSendSucc;
                        handler.sendMessage(message);
                    }
                }
        );
    }

    /**
     * On a successful send, both arg2 branches store arg1 in temp_level so that a later reply of 1
     * can show it. On failure a toast appears and temp_level keeps its previous value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TCPCommandConstant.CMD_SETFUNC_GSENSOR_LEVEL:
                    boolean result = (boolean) msg.obj;
                    if (msg.arg2 == 0) {            //shutdwon
                        if (result)
                            temp_level = msg.arg1;
                        else
                            ToastUtil.getShortToast(activity_impact_sensible.this, R.string.set_fail);
                    } else if (msg.arg2 == 1) {
                        if (result)
                            temp_level = msg.arg1;
                        else
                            ToastUtil.getShortToast(activity_impact_sensible.this, R.string.set_fail);
                    }
                    break;
            }
        }
    };

    /**
     * Moves the check mark to the row for a numeric level. 254 is checked first in either mode,
     * and other values are read with the set for the current firmware. For example, 12 selects
     * medium on newer firmware but matches nothing on older firmware, which leaves the marks
     * unchanged.
     */
    private void reFreshUI(int level)
    {
        Log.e(TAG, "reFreshUI");
        switch (level) {
            case level_shutdown:
                changeSensible(iv_shutdown);
                break;
        }

        if (ifNewImapact) {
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
            }

        } else {
            switch (level) {
                case level_high:
                    changeSensible(iv_high);
                    break;
                case level_medium:
                    changeSensible(iv_medium);
                    break;
                case level_low:
                    changeSensible(iv_low);
                    break;
            }
        }
    }

    /**
     * Compares view ids and shows only the icon matching the given one, hiding all the others.
     */
    private void changeSensible(ImageView view)
    {
        for (ImageView v : views) {
            if (v.getId() == view.getId())
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }

}
