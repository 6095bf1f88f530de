/*
 * Lets the user pick a start and an end time for the camera's timed deep suspend and sends them
 * over the bound TCP communication service. onCreate registers for EventBus events, binds the
 * service, finds the views, and fills both labels from stored preference values. Dialog choices
 * are held in fields until Save sends them. The device's replies arrive later as EventBus events
 * and are shown as toasts.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.view.dialog.SleepTimeDialog;

import de.greenrobot.event.EventBus;

public class activity_sleep_time_setting extends Activity implements View.OnClickListener {
    private RelativeLayout startLy, endLy;
    private TextView starttv, endtv;
    private final String TAG = "activity_sound_recording";
    private TextView titleTv;
    private RelativeLayout rightTvBtn;
    private TextView right_text;
    private PreferencesUtil preferencesUtil;
    private TCPService TCPService;
    /**
     * amTime and pmTime stay null until the user confirms a dialog. The minute fields start as
     * "00" and are replaced together with the hour.
     */
    String amTime;
    String pmTime;
    String amMin = "00";
    String pmMin = "00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_time);
        // Without this registration onEventMainThread never receives the reply events. onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        preferencesUtil = new PreferencesUtil(this);
        // BindService and initViews must run before ReFreshUI, because ReFreshUI writes into
        // starttv and endtv, which initViews looks up.
        BindService();
        initViews();
        ReFreshUI();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * EventBus calls this on the main thread. Only the start and end deep-suspend reply texts are
     * handled, and any other event is ignored.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("setfunc_timing_deep_suspend_start_reply")
                || event.getText().equalsIgnoreCase("setfunc_timing_deep_suspend_end_reply")) {
            processCommandReply(event.getCommandreply());
        }
    }

    /**
     * Reply code 1 shows success, 0 shows failure, 2 shows not supported. Any other code shows
     * nothing.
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
        // Both values are stored as strings holding a long and default to "0" when the key is
        // missing. A non-numeric stored value makes Long.parseLong throw NumberFormatException
        // here.
        String stime = preferencesUtil.getString("time_deep_suspend_start", "0");
        String etime = preferencesUtil.getString("time_deep_suspend_end", "0");
        String s = DateUtil.gettime(this, Long.parseLong(stime));
        String e = DateUtil.gettime(this, Long.parseLong(etime));
        starttv.setText(s);
        endtv.setText(e);
    }


    private void BindService() {
        TCPService = new TCPService();
        // BIND_AUTO_CREATE starts the service if it is not running. The connection object is kept
        // in the field so onDestroy can unbind it.
        bindService(new Intent(this, TCPCommService.class), TCPService, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound.
            // Catching it lets onDestroy finish and only logs the problem.
            if (TCPService != null) unbindService(TCPService);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    private void initViews() {

        startLy = (RelativeLayout) findViewById(R.id.startly);
        endLy = (RelativeLayout) findViewById(R.id.endly);
        startLy.setOnClickListener(this);
        endLy.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titleTv);
        starttv = (TextView) findViewById(R.id.start_tv);
        endtv = (TextView) findViewById(R.id.end_tv);
        titleTv.setText(getResources().getString(R.string.sleep_time_title));
        rightTvBtn = (RelativeLayout) findViewById(R.id.rightTvBtn);
        rightTvBtn.setOnClickListener(this);
        rightTvBtn.setVisibility(View.VISIBLE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText(getResources().getString(R.string.save));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightTvBtn:
                // Start and end are sent independently, each only if the user picked it on this
                // screen. Saving with neither picked sends nothing. The null callback means the
                // outcome is known only through the later reply event.
                if (amTime != null) {
                    TCPService.getmTCPCommService().sendSleepTimetoCarcam(TCPCommandConstant.CMD_SETFUNC_TIMING_DEEP_SUSPEND_START, amTime, amMin, null);
                } else {
                    Log.d("devlog", "获取时间是null");
                }
                if (pmTime != null) {
                    TCPService.getmTCPCommService().sendSleepTimetoCarcam(TCPCommandConstant.CMD_SETFUNC_TIMING_DEEP_SUSPEND_END, pmTime, pmMin, null);
                } else {
                    Log.d("devlog", "获取时间是null");
                }
                break;
            case R.id.startly:
                final SleepTimeDialog startDialog = new SleepTimeDialog(this);
                startDialog.show();
                // The listener is attached after show. Nothing is sent when OK is pressed; the
                // chosen values wait in fields for Save.
                startDialog.getOkBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDialog.dismiss();
                        // The label is plain concatenation. If the dialog returns "22" and "30",
                        // the label reads "22:30" and amTime and amMin become "22" and "30".
                        starttv.setText(startDialog.getTimeString() + ":" + startDialog.getMinString());
                        amTime = startDialog.getTimeString();
                        amMin = startDialog.getMinString();
                    }
                });
                break;
            case R.id.endly:
                final SleepTimeDialog endDialog = new SleepTimeDialog(this);
                endDialog.show();
                endDialog.getOkBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endDialog.dismiss();
                        endtv.setText(endDialog.getTimeString() + ":" + endDialog.getMinString());
                        pmTime = endDialog.getTimeString();
                        pmMin = endDialog.getMinString();
                    }
                });

                break;
        }
    }

    public void back(View view) {
        this.finish();
    }
}
