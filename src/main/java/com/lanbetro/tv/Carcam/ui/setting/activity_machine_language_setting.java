/*
 * Lets the user switch the dash camera's voice language between standard (0) and English (1) over
 * the TCP command service. The check mark starts from the "language" value in the app's
 * preferences. After a tap, the send result travels from the CommMsgCallBack through handler,
 * which moves the mark and shows a toast. The service is bound in onResume and unbound in onPause,
 * so a send only goes out while the activity is resumed and getmTCPCommService returns non-null.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * @function 行车记录仪语言设置
 */
public class activity_machine_language_setting extends BaseActivity implements View.OnClickListener
{
    private final String TAG = activity_machine_language_setting.class.getSimpleName();

    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.container_standard)
    private RelativeLayout container_standard;
    @BindView(id = R.id.container_English)
    private RelativeLayout container_English;
    @BindView(id = R.id.en_img)
    private ImageView iv_english; //英文
    @BindView(id = R.id.cn_img)
    private ImageView iv_chine; //中文

    @BindView(id = R.id.tv_english)
    private TextView tv_english;
    @BindView(id = R.id.tv_standard)
    private TextView tv_standard;

    private String please_connect_machine;
    private Dialog dialog;
    /**
     * Holds the check-mark icons; setViewBlack shows one and hides the other.
     */
    private List<ImageView> tvs;

    private final String language = "language";
    /**
     * Language code read once at start-up; only "0" and "1" are recognised.
     */
    private String selector;
    private SharedPreferences sp;
    private PreferencesUtil preferencesUtil;
    private TCPService TCPService;

    @Override
    public void setRootView()
    {
        setContentView(R.layout.activity_machine_setlanguage);
    }

    @Override
    public void initData()
    {
        super.initData();
        title.setText(getString(R.string.machine_language));

        please_connect_machine = getString(R.string.please_connect_machine);

        EventBus.getDefault().register(this);
        container_standard.setOnClickListener(this);
        container_English.setOnClickListener(this);
        tvs = new ArrayList<>();
        tvs.add(iv_english);
        tvs.add(iv_chine);
        preferencesUtil=new PreferencesUtil(this);
        // The underlying SharedPreferences is read directly, using the key held in language.
        sp = preferencesUtil.getPreferences();

        // The mark is set from the saved value before any command is sent; nothing in this class
        // writes that value back.
        selector = sp.getString(language, null);
        updateUI();

        // Created once; onResume binds it each time and onPause unbinds it each time.
        TCPService = new com.lanbetro.tv.Carcam.framework.net.service.TCPService();
    }


    /**
     * Only logs the reply code for the voice-language command. The mark is moved from the send
     * result in handler, not from this reply.
     */
    public void onEventMainThread(BusEvent event){
        if(event.getText().equalsIgnoreCase("setfunc_voice_language_reply")){
            Log.e(TAG, ""+event.getCommandreply());
            switch (event.getCommandreply()){
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding on each resume matches the unbinding on each pause, so the two calls stay
        // paired.
        bindService(new Intent(this, TCPCommService.class), TCPService, BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(TCPService != null) unbindService(TCPService);
    }

    @Override
    protected void onDestroy() {
        // The EventBus registration from initData ends here rather than in onPause, so replies are
        // still delivered while the activity is paused.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // Both rows need the camera connected and the service object present. If either is
        // missing, the connect-camera dialog appears, including when only the binding is not ready
        // yet.
        switch (v.getId()){
            case R.id.container_standard:
                if (Constant.CarRecordContant.bConnected && TCPService.getmTCPCommService() != null) {
                    // This is config 28941 with value 0 for standard. It is only sent once the
                    // bound service has connected.
                    TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_LANGUAGE,
                            0,
                            new CommMsgCallBack() {
                                @Override
                                public void onCommMsgSendResult(boolean bSendSucc) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_LANGUAGE;
                                    message.arg1 = 0;
                                    message.obj = bSendSucc;
                                    handler.sendMessage(message);
                                }
                            }
                    );
                } else {
                    dialog=new ErrorDialog(this,please_connect_machine);
                    dialog.show();
                }
                break;
            case R.id.container_English:
                if (Constant.CarRecordContant.bConnected && TCPService.getmTCPCommService() != null){
                    // Follows the same path as the standard row but with value 1; arg1 in the
                    // message carries the chosen code to handler.
                    TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_VOICE_LANGUAGE,
                            1,
                            new CommMsgCallBack() {
                                @Override
                                public void onCommMsgSendResult(boolean bSendSucc) {
                                    Message message = new Message();
                                    message.what = TCPCommandConstant.CMD_SETFUNC_VOICE_LANGUAGE;
                                    message.arg1 = 1;
                                    message.obj = bSendSucc;
                                    handler.sendMessage(message);
                                }
                            }
                    );
                } else {
                    dialog=new ErrorDialog(this,please_connect_machine);
                    dialog.show();
                }
                break;
        }
    }

    /**
     * null or "0" marks the standard row and "1" marks English; any other string leaves both icons
     * as the layout set them.
     */
    private void updateUI()
    {
        if(selector==null){
            setViewBlack(iv_chine);
        }else
        if(selector.equalsIgnoreCase("0")){
            setViewBlack(iv_chine);
        }else if(selector.equalsIgnoreCase("1")){
            setViewBlack(iv_english);
        }
    }

    private void setViewBlack(ImageView v)
    {
        for (ImageView tv : tvs) {
            if (tv.getId() == v.getId())
                tv.setVisibility(View.VISIBLE);
            else
                tv.setVisibility(View.GONE);
        }
    }

    /**
     * arg1 selects the row. On success the mark moves to that row with a success toast; on failure
     * only a failure toast appears and the mark stays on the previous choice. The saved preference
     * is not updated here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TCPCommandConstant.CMD_SETFUNC_VOICE_LANGUAGE:
                    boolean result = (boolean) msg.obj;
                    if (msg.arg1 == 1) { //英文
                        if (result) {
                            Toast.makeText(activity_machine_language_setting.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                            setViewBlack(iv_english);
                        } else {
                            Toast.makeText(activity_machine_language_setting.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                        }
                    } else if (msg.arg1 == 0) { //标准
                        if (result) {
                            Toast.makeText(activity_machine_language_setting.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                            setViewBlack(iv_chine);
                        } else {
                            Toast.makeText(activity_machine_language_setting.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };
}
