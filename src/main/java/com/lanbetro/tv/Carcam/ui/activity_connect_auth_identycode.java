/*
 * Screen where the user asks the camera to play a verification code, types the four digits and
 * sends them back over the TCP command service. initData registers with EventBus and binds
 * TCPCommService; once bound, it asks for SD and file info. The play button starts a background
 * thread that posts countDownMess ticks once per second for ten seconds. The main-thread handler
 * shows the remaining seconds and holds isCountDowning so a second countdown cannot start. A
 * "connect_auth_result" reply of 0 clears the "Identi_Code_Need" preference and closes the screen,
 * and 1 shows the error text. onDestroy undoes the registration and the binding.
 */
package com.lanbetro.tv.Carcam.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.ITCPBindCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;

import de.greenrobot.event.EventBus;

public class activity_connect_auth_identycode extends BaseActivity implements TextWatcher {

    private final String TAG = "activity_connect_auth_identycode";
    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.et_code)
    private EditText et;
    @BindView(id = R.id.btn_iden)
    private Button btn_identi;
    @BindView(id = R.id.tv_error)
    private TextView tv_error;
    @BindView(id = R.id.btn_play_code, click = true)
    private Button btn_play_code;
    private GoIndetifyClick goIndetifyClick;
    /**
     * The same object is the ServiceConnection given to bindService and unbindService and the way
     * into the command service via getmTCPCommService.
     */
    private TCPService TCPService;
    private String please_connect_machine;
    private String goto_play_yanzheng;
    private String seconds_counting_down;
    /**
     * True from the first countdown tick reaching the UI thread until the finishing event; it
     * gates the play button.
     */
    private boolean isCountDowning = false;
    private PreferencesUtil preferencesUtil;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_connect_auth_iden);
    }

    @Override
    public void initData() {
        super.initData();
        Resources res = getResources();
        title.setText(res.getString(R.string.title_yanzhengma));
        goto_play_yanzheng = res.getString(R.string.goto_play_yanzheng);
        please_connect_machine = res.getString(R.string.please_connect_machine);
        seconds_counting_down = res.getString(R.string.seconds_counting_down);
        // Registered before binding, so replies caused by the requests sent on connect can reach
        // the onEventMainThread handlers.
        EventBus.getDefault().register(this);
        TCPService = new TCPService(new ITCPBindCallBack() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // These two requests go out only after the binding completes.
                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO, null);
                TCPService.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_FILE_INFO, null);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        });
        goIndetifyClick = new GoIndetifyClick();
        // The identify button starts grey and unclickable; onTextChanged enables it once the field
        // holds exactly four characters.
        btn_identi.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_code_circle_border_grey));
        btn_identi.setOnClickListener(null);
        preferencesUtil = new PreferencesUtil(this);
        GobindService();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        et.addTextChangedListener(this);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.btn_play_code:
                if (!Constant.CarRecordContant.bConnected) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText(please_connect_machine);
                } else {
                    // While a countdown runs, further taps send nothing, so the camera is asked
                    // once per ten-second window.
                    if (!isCountDowning) {
                        new thread_play_code_countdown().start();
                        TCPService.getmTCPCommService().NotifyCarcamPlayAuthDigit(null);
                    }
                }

            default:
                break;
        }
    }

    /**
     * One instance is reused for every post: flag 0 is a tick whose index is the seconds left,
     * flag 1 means the countdown ended.
     */
    private class countDownMess {
        private int index;
        private int flag;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }
    }

    class thread_play_code_countdown extends Thread {

        @Override
        public void run() {
            super.run();
            countDownMess cd = new countDownMess();
            cd.setFlag(0);
            // For i 0 to 9 the index is 10 - i, so the label reads 10, 9 and on down to 1, one
            // second apart. An interrupt is only printed, so the loop still runs all ten steps.
            for (int i = 0; i < 10; i++) {
                cd.setIndex(10 - i);
                EventBus.getDefault().post(cd);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            cd.setFlag(1);
            EventBus.getDefault().post(cd);
        }
    }

    /**
     * EventBus calls this on the UI thread, so the button can be changed here even though the
     * thread posted the event.
     */
    public void onEventMainThread(countDownMess event) {
        switch (event.getFlag()) {
            case 0:
                isCountDowning = true;
                Log.e(TAG, "正在倒计时 ： " + event.getIndex());
                btn_play_code.setText(event.getIndex() + seconds_counting_down);
                break;
            case 1:
                isCountDowning = false;
                btn_play_code.setText(goto_play_yanzheng);
                break;

        }
    }


    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("connect_auth_success")) {
            Log.e(TAG, "手机验证成功");
        } else if (event.getText().equalsIgnoreCase("connect_auth_result")) {
            Log.e(TAG, "验证结果：：" + event.getCommandreply());
            // Only replies 0 and 1 are acted on; any other value is logged and ignored.
            switch (event.getCommandreply()) {
                case 0:
                    preferencesUtil.setBoolean("Identi_Code_Need", false);
                    this.finish();
                    break;
                case 1:
                    tv_error.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field rather than the change range. A length of 3 or 5 greys the button
        // and removes its listener again.
        String text = et.getText().toString();
        if (text.length() == 4) {
            btn_identi.setOnClickListener(goIndetifyClick);
            btn_identi.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_code_circle_border_yel_big));
        } else {
            btn_identi.setBackgroundDrawable(getResources().getDrawable(R.drawable.verify_code_circle_border_grey));
            btn_identi.setOnClickListener(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void GobindService() {
        bindService(new Intent(this, TCPCommService.class), TCPService, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (TCPService != null) {
            unbindService(TCPService);
        }
        super.onDestroy();
    }

    class GoIndetifyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!Constant.CarRecordContant.bConnected) {
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText(please_connect_machine);
            } else {
                tv_error.setVisibility(View.INVISIBLE);
                String ettext = et.getText().toString();
                // parseInt drops leading zeros, so "0427" is sent as 427.
                int num = Integer.parseInt(ettext);
                Log.e(TAG, "验证码是 : " + num);
                TCPService.getmTCPCommService().SendToCarcamAuthDigit(num, null);
            }
        }
    }

    @Override
    public void back(View view) {
        // Both back paths go to MainActivity through skipActivity rather than only closing this
        // screen.
        skipActivity(this, MainActivity.class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        skipActivity(this, MainActivity.class);
    }
}
