/*
 * Runs a voice-command training session with the device over the bound TCP command service.
 * initData registers for EventBus events and binds the service; once connected it asks the device
 * for train mode and shows a dialog until a mode-switch event (index -1) arrives. Each tap of the
 * record button either starts a training run or continues the current one, depending on
 * CanStartTrain. Per-sample status events update the sample counter and the error text. When
 * training completes, the screen stores a preference flag, asks the device to return to wake-up
 * mode and finishes once that switch is reported as successful.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.service.ITCPBindCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import de.greenrobot.event.EventBus;

public class activity_voice_learning extends BaseActivity {
    private final String TAG = "activity_voice_learning";
    /**
     * When true, the next recordNext tap sends a start-train command; when false it sends
     * continue-train. A successful sample (result 1) sets it false, completion (result 6) sets it
     * true, and failure results set it true only while counts is still 0.
     */
    private boolean CanStartTrain = true;
    /**
     * Number of accepted samples shown in record_count; raised on result 1 and again on result 6.
     * For example, two successful samples followed by completion show 1, 2, then 3.
     */
    private int counts = 0;
    /**
     * Holds the most recent mode-switch dialog; each switch request replaces the reference with a
     * new dialog.
     */
    private Dialog dialog;
    @BindView(id = R.id.titleTv)
    private TextView title;
    private PreferencesUtil preferencesUtil;
    @BindView(id = R.id.record_count)
    private TextView record_count;
    @BindView(id = R.id.error_info)
    private TextView error_info;
    private TCPService TCPService;


    /**
     * Handles no messages of its own; onDestroy still clears its queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_voice_learning);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.machine_voice_command));
        // The subscriber is registered before binding, so it is in place before the train-mode
        // request in onServiceConnected can produce any event.
        EventBus.getDefault().register(this);
        // This object is the ServiceConnection passed to bindService in goBind. It is kept in a
        // field so onDestroy can unbind it and other methods can reach the command service through
        // getmTCPCommService.
        TCPService = new TCPService(new ITCPBindCallBack() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The train-mode request is sent as soon as the connection exists. The dialog that
                // follows cannot be closed by an outside touch and is dismissed by the index -1 /
                // result 8 event.
                TCPService.getmTCPCommService().HwVoiceWakeUpSwitchToTrainMode(null);
                dialog = getDialog(activity_voice_learning.this, getSwitchModeDialogView(

                        getResources().getString(R.string.switch2learn)));
                dialog.show();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {

            }
        });
        goBind();
    }


    @Override
    protected void onDestroy() {

        if (TCPService != null) {
            unbindService(TCPService);
        }
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("hw_voicewakeup_get_notify_info")) {
            String json = event.getJsonUpdate();
            Log.e(TAG, "json : " + json);
        } else if (event.getText().equalsIgnoreCase("HW_VOICEWAKEUP_NOTIFY_TRAIN_STATUS")) {
            int index = event.getHwvoicewakeupindex();

            int result = event.getHwvoicewakeupstatus();

            Log.e(TAG, "index : " + index + " : result : " + result);

            // Index -1 marks a mode-switch report rather than a sample result. Results 7 and 8
            // answer the train-mode request from onServiceConnected; 9 and 10 answer the wake-up
            // request sent after training completes.
            if (index == -1) {
                Log.e(TAG, "模式切换event");
                switch (result) {
                    case 8://训练切换成功
                        Log.e(TAG, "切换到训练模式成功");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                    case 7://训练切换失败
                        Log.e(TAG, "切换到训练模式失败");
                        Toast.makeText(activity_voice_learning.this, getResources().getString(R.string.switch2learnFailed), Toast.LENGTH_SHORT).show();
                        // Training cannot proceed without train mode, so the screen closes after
                        // the toast.
                        finish();
                        break;
                    case 10://唤醒切换成功
                        Log.e(TAG, "切换到唤醒模式成功");
                        // Returning to wake-up mode ends the session, so the screen closes; the
                        // wake-up dialog goes with it.
                        finish();
                        break;
                    case 9://唤醒切换失败
                        Log.e(TAG, "切换到唤醒模式失败");
                        Toast.makeText(activity_voice_learning.this, getResources().getString(R.string.switch2wakeupFailed), Toast.LENGTH_SHORT).show();
                        // The same wake-up request is sent again. The wake-up dialog shown at
                        // completion stays up until a result 10 finishes the activity.
                        TCPService.getmTCPCommService().HwVoiceWakeUpSwitchToWakeUpMode(null);
                        break;
                }
            } else {
                // Any other index is a per-sample report, with result codes 0 through 6.
                Log.e(TAG, "" + result);
                switch (result) {
                    case 6://训练完成
                        Log.e(TAG, "训练完成");
                        CanStartTrain = true;
                        // Completion counts as one more sample, stores 1 under
                        // "SPKeyVoiceCommandTakePhoto", then requests wake-up mode behind a new
                        // dialog.
                        counts++;
                        record_count.setText(counts + "");
                        preferencesUtil = new PreferencesUtil(activity_voice_learning.this);
                        preferencesUtil.setInt("SPKeyVoiceCommandTakePhoto", 1);
                        TCPService.getmTCPCommService().HwVoiceWakeUpSwitchToWakeUpMode(null);
                        dialog = getDialog(activity_voice_learning.this, getSwitchModeDialogView(

                                getResources().getString(R.string.switch2wakeup)));
                        dialog.show();
                        break;
                    case 5://验证失败
                        Log.e(TAG, "训练结果验证失败");
                        error_info.setText(R.string.VoicelearnError_Verified);
                        // A failure resets CanStartTrain only before the first accepted sample.
                        // The next tap then starts over; after an accepted sample it keeps
                        // continuing the same session.
                        if (counts == 0) {
                            CanStartTrain = true;
                        }
                        break;
                    case 4://过短
                        Log.e(TAG, "训练结果语音过短");
                        error_info.setText(R.string.VoicelearnError_Short);
                        if (counts == 0) {
                            CanStartTrain = true;
                        }
                        break;
                    case 3://过长
                        Log.e(TAG, "训练结果语音过长");
                        error_info.setText(R.string.VoicelearnError_Long);
                        if (counts == 0) {
                            CanStartTrain = true;
                        }
                        break;
                    case 2://错误
                        Toast.makeText(activity_voice_learning.this, getResources().getString(R.string.VoicelearnError_unknown), Toast.LENGTH_SHORT).show();
                        if (counts == 0) {
                            CanStartTrain = true;
                        }
                        Log.e(TAG, "训练错误");
                        break;
                    case 1://训练成功
                        Log.e(TAG, "本次训练成功");
                        // After an accepted sample the next tap continues the session instead of
                        // starting a new one.
                        CanStartTrain = false;
                        counts++;
                        record_count.setText(counts + "");
                        break;
                    case 0://未知
                        Log.e(TAG, "训练结果未知");
                        error_info.setText(R.string.VoicelearnError_unknown);
                        if (counts == 0) {
                            CanStartTrain = true;
                        }
                        break;
                    default:
                        break;

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    private void goBind() {
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected is called later, not
        // within this call.
        bindService(new Intent(this, TCPCommService.class), TCPService, BIND_AUTO_CREATE);
    }


    /**
     * Called with the tapped view. It clears the previous error text, then sends the start command
     * with fixed arguments or the continue command, depending on CanStartTrain.
     */
    public void recordNext(View v) {
        error_info.setText(" ");
        if (CanStartTrain) {
            Log.e(TAG, "触发start录制命令");
            TCPService.getmTCPCommService().HwVoiceWakeUpStartTrain(0, 4, "TakePhoto",null);
        } else {
            TCPService.getmTCPCommService().HwVoiceWakeUpContinueTrain(null);
        }
    }

    private View getSwitchModeDialogView(String text) {
        // Inflates the mode-switch layout and puts the given message in its text view.
        View view = View.inflate(activity_voice_learning.this, R.layout.dialog_checking_hv, null);
        TextView tv_hv_check_getdialog = (TextView) view.findViewById(R.id.tv_hv_check_getdialog);
        tv_hv_check_getdialog.setText(text);
        return view;
    }

    /**
     * Builds an undecorated dialog with the TranDialog style around the given view. An outside
     * touch does not close it, but the back key still can, because Dialog is cancelable by
     * default.
     */
    public Dialog getDialog(Context context, View view) {
        // 设置加载对话框的样式

        Dialog dialog = new Dialog(context, R.style.TranDialog);

        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
