/*
 * Controls two camera switches, audio recording and xunfei voice command, plus a button that plays
 * a bundled sound. The preference keys "audiorecord" and "xunfeivoicewakeup" hold the current
 * state and decide both the switch images and which command a tap sends. Each tap sends a config
 * command through the bound TCP service. When the send reports success, the callback posts a
 * Message to the handler, and the handler sets the switch image and stores the new value. Reply
 * events from the device only show toasts. Voice command can be toggled only while recording is
 * on, and turning recording off also sends voice off.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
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

public class activity_sound_recording extends Activity implements View.OnClickListener {
    private RelativeLayout container_xunfei, container_play;
    private ImageView switch_record, switch_xunfei;
    private final String TAG = "activity_sound_recording";
    private SoundPool soundPool;
    /**
     * Set by the load-complete listener. It stays 0 until the sound has finished loading.
     */
    private int SoundID;
    private PreferencesUtil preferencesUtil;
    private TCPService TCPService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_sound_recording);
        // Needed for onEventMainThread to receive device replies. onDestroy undoes it.
        EventBus.getDefault().register(this);
        preferencesUtil = new PreferencesUtil(this);
        // BindService must run before ReFreshUI, which dereferences the TCPService field, and
        // initViews must run before it too, because it writes into the switch and container views.
        BindService();
        initSound();
        initViews();
        ReFreshUI();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * EventBus calls this on the main thread. Only the audiorecord and xunfei reply texts are
     * handled.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("setfunc_audiorecord_reply")
                || event.getText().equalsIgnoreCase("setfunc_xunfei_reply")) {
            processCommandReply(event.getCommandreply());
        }
    }

    /**
     * Reply code 1 shows success, 0 shows failure, 2 shows not supported. Any other code is
     * ignored.
     */
    private void processCommandReply(int mode) {
        switch (mode) {
            case 1:
                ToastUtil.getShortToast(this, R.string.set_success);
                break;
            case 0:
                ToastUtil.getShortToast(this, R.string.set_fail);
                break;
            case 2:
                ToastUtil.getShortToast(this, R.string.set_nothisfunc);
                break;
        }

    }

    private void ReFreshUI() {
        // The default "ijn" matches neither "0" nor "1". When the key is missing, neither branch
        // runs and the switch images keep their layout defaults.
        String luzhi = preferencesUtil.getString("audiorecord", "ijn");
        if (luzhi.equalsIgnoreCase("0")) {
            switch_record.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            switch_xunfei.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            // If recording is stored off while voice command is still stored on, an off command is
            // sent to bring them back in line. The message carries no view, so the handler only
            // stores "0".
            if (preferencesUtil.getString("xunfeivoicewakeup", "ijn").equalsIgnoreCase("1")) {
                if (TCPService.getmTCPCommService() != null) {
                    TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI, 0, new CommMsgCallBack() {
                        @Override
                        public void onCommMsgSendResult(boolean result) {
                            if (result) {
                                Log.e(TAG, "关闭语音命令功能发送成功");
                                Message message = new Message();
                                message.what = TCPCommandConstant.CMD_SETFUNC_XUNFEI;
                                message.arg1 = 0;
                                message.obj = null;
                                handler.sendMessage(message);
                            }
                        }
                    });
                } else {
                    Log.e(TAG, "关闭语音命令功能发送失败");
                }
            }
        } else if (luzhi.equalsIgnoreCase("1")) {
            switch_record.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            String xunfei = preferencesUtil.getString("xunfeivoicewakeup", "ijn");
            if (xunfei.equalsIgnoreCase("0")) {
                switch_xunfei.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            } else if (xunfei.equalsIgnoreCase("1")) {
                switch_xunfei.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            }
        }
        // The null default separates a missing key from a stored value. When voice command state
        // was never stored, both the voice row and the play row are hidden.
        String xunfei = preferencesUtil.getString("xunfeivoicewakeup", null);
        if(xunfei == null){
            container_xunfei.setVisibility(View.GONE);
            container_play.setVisibility(View.GONE);
        }

    }

    /**
     * Created as a field while the activity is built on the main thread, so it handles messages
     * there. Send callbacks forward to it so image changes and preference writes run on that
     * thread. State changes only after a send reports success; a failed send changes nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TCPCommandConstant.CMD_SETFUNC_XUNFEI:
                    // Only the ReFreshUI path posts a null obj. It has no switch to redraw, so
                    // only the stored value is reset.
                    if (msg.obj == null) {
                        preferencesUtil.setString("xunfeivoicewakeup", "0");
                        return;
                    }
                    View v = (View) msg.obj;
                    if (msg.arg1 == 0) {
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                        preferencesUtil.setString("xunfeivoicewakeup", "0");
                    } else if (msg.arg1 == 1) {
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                        preferencesUtil.setString("xunfeivoicewakeup", "1");
                    }
                    break;
                case TCPCommandConstant.CMD_SETFUNC_AUDIORECORD:
                    // Every sender of this command passes a view, so there is no null check here
                    // as there is for the voice case.
                    View vv = (View) msg.obj;
                    if (msg.arg1 == 0) {
                        ((ImageView) vv).setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
                        preferencesUtil.setString("audiorecord", "0");
                    } else if (msg.arg1 == 1) {
                        ((ImageView) vv).setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
                        preferencesUtil.setString("audiorecord", "1");
                    }
                    break;
            }
        }
    };


    private void BindService() {
        TCPService = new TCPService();
        bindService(new Intent(this, TCPCommService.class), TCPService, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            if (TCPService != null) unbindService(TCPService);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void initSound() {
        // Allows at most two simultaneous streams on the music stream. The third argument is
        // SoundPool's source quality.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The loaded sample's id is kept for the play button and for the dialog fragment.
                SoundID = sampleId;
                soundPool.setVolume(SoundID, 1, 1);
            }
        });
        // Loading is asynchronous. Until it completes, SoundID is 0 and the play button has
        // nothing to play.
        soundPool.load(this, R.raw.mehome_tk, 1);
    }

    private void initViews() {
        container_xunfei = (RelativeLayout) findViewById(R.id.container_xunfei);
        container_play = (RelativeLayout) findViewById(R.id.container_play);
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(getString(R.string.record_sound_control));
        switch_record = (ImageView) findViewById(R.id.switch_record);
        switch_record.setOnClickListener(this);
        RelativeLayout container_play_sound = (RelativeLayout) findViewById(R.id.container_play_sound);
        container_play_sound.setOnClickListener(this);
        switch_xunfei = (ImageView) findViewById(R.id.switch_xunfei);
        switch_xunfei.setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.switch_xunfei:
                // The "ijn" default is not "1", so with the recording key missing the voice switch
                // is also blocked.
                if (!preferencesUtil.getString("audiorecord", "ijn").equalsIgnoreCase("1")) {
                    Log.e(TAG, "声音录制功能关闭,不允许设置语音命令");
                    return;
                }
                String xunfei = preferencesUtil.getString("xunfeivoicewakeup", "ijn");
                // The stored value decides the command: "0" sends 1 (on) and "1" sends 0 (off).
                // Any other value sends nothing.
                if (xunfei.equalsIgnoreCase("0")) {
                    if (TCPService.getmTCPCommService() != null) {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI, 1, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Log.e(TAG, "开启语音命令功能发送成功");
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_XUNFEI;
                                    message.arg1 = 1;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "开启语音命令功能发送失败");
                    }
                } else if (xunfei.equalsIgnoreCase("1")) {
                    if (TCPService.getmTCPCommService() != null) {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI, 0, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Log.e(TAG, "关闭语音命令功能发送成功");
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_XUNFEI;
                                    message.arg1 = 0;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "关闭语音命令功能发送失败");
                    }
                }
                break;
            case R.id.switch_record:
                // The default here is "0", so a missing key counts as off and the tap sends an
                // enable command.
                if (preferencesUtil.getString("audiorecord", "0").equals("1")) {
                    if (TCPService.getmTCPCommService() != null) {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_AUDIORECORD, 0, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Log.e(TAG, "关闭声音录制功能发送成功");
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_AUDIORECORD;
                                    message.arg1 = 0;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "关闭声音录制功能发送失败");
                    }
                    // Turning recording off also turns voice commands off.
                    if (TCPService.getmTCPCommService() != null) {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_XUNFEI, 0, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Log.e(TAG, "关闭语音命令功能发送成功");
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_XUNFEI;
                                    message.arg1 = 0;
                                    // The voice-off message carries switch_xunfei rather than v,
                                    // because v is the recording switch and the handler must
                                    // redraw the voice switch.
                                    message.obj = switch_xunfei;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "关闭语音命令功能发送失败");
                    }
                } else {
                    // Turning recording on sends only the recording command. The voice command
                    // state stays as stored.
                    if (TCPService.getmTCPCommService() != null) {
                        TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_AUDIORECORD, 1, new CommMsgCallBack() {
                            @Override
                            public void onCommMsgSendResult(boolean result) {
                                if (result) {
                                    Log.e(TAG, "开启声音录制功能发送成功");
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_AUDIORECORD;
                                    message.arg1 = 1;
                                    message.obj = v;
                                    handler.sendMessage(message);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "开启声音录制功能发送失败");
                    }
                }
                break;
            case R.id.container_play_sound:
                // Plays the sample once at full left and right volume, priority 1, no loop, normal
                // rate, then passes the same pool and id to fragment_playvoice, which is shown
                // with the tag "dialog".
                soundPool.play(SoundID, 1, 1, 1, 0, 1);
                fragment_playvoice fragment = new fragment_playvoice();
                fragment.setSoundID(SoundID);
                fragment.setSoundPool(soundPool);
                fragment.show(getFragmentManager(), "dialog");
                break;
        }
    }

    public void back(View view) {
        this.finish();
    }
}
