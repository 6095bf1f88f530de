/*
 * Shows a dialog that cannot be cancelled, counts from 0 to 100 percent in about three seconds,
 * and then tells the caller it is done. A Timer task running off the main thread produces a tick
 * every 30 ms carrying the next count. It posts each tick to a main-thread Handler, which writes
 * the percentage. At 100 the Handler stops the timer, calls the callback and dismisses the dialog.
 * The circular bar animates on its own over the same 3000 ms. Pausing stops the timer and drops
 * pending ticks, and resuming starts a new timer from the saved count.
 */
package com.lanbetro.tv.Carcam.ui.album.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class dialog_fragment_producing_image extends DialogFragment {


    private TextView tv_progress_index;
    private Timer timer;
    private mTimerTask timerTask;
    private boolean timerPaused=false;
    private boolean PorcessingImage=false;
    private ProduceImageCallBack callBack;
    /**
     * Must be set before the count reaches 100, because the handler calls finish on it without a
     * null check.
     */
    public void setCallBack(ProduceImageCallBack callBack) {
        this.callBack = callBack;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new mOnKeyListener());
		View view = inflater.inflate(R.layout.dialog_fragment_producing_image, container);
        tv_progress_index =(TextView) view.findViewById(R.id.tv_progress_index);
        CircularProgressBar circlProgress=(CircularProgressBar) view.findViewById(R.id.circlProgress);
        timer=new Timer();
        timerTask=new mTimerTask();
        // 101 ticks (0 through 100) spaced 30 ms apart take about 3.03 s, close to the 3000 ms bar
        // animation below.
        timer.schedule(timerTask,0,30);
        circlProgress.setProgressWithAnimation(100, 3000);
        return view;
    }

    public interface  ProduceImageCallBack{
        void finish();
    }
    class mTimerTask extends TimerTask{
        private int index=0;

        @Override
        public void run() {
            PorcessingImage =true;
            Message message=Message.obtain();
            message.what=1;
            message.obj=String.valueOf(index);
            handler.sendMessage(message);
            index++;
        }
    }

    class mOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
                //屏蔽返回键
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    return false;
            }

        }
    }
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Guards against a tick posted after onPause cleared the queue, for example by
                    // a run that was already in progress when the timer was cancelled.
                    if (timerPaused) {
                        break;
                    }
                    String progressIndex= (String) msg.obj;
                    tv_progress_index.setText(progressIndex+"%");

                    // Because parsing starts at 0 and rises by one per tick, the count first meets
                    // the threshold exactly at 100.
                    if (Integer.parseInt(progressIndex)>=100){
                        timer.cancel();
                        callBack.finish();
                        dismiss();

                    }
                    break;

            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Drops queued ticks, so none update views or finish after pausing. The timer is stopped
        // and restarted from the same count on resume.
        timerPaused=true;
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timerPaused) {
            timerPaused=false;
            // A cancelled TimerTask or Timer cannot be scheduled again, so a new pair is built and
            // the count is carried over. A count paused at 42 resumes at 42.
            int resumeIndex=timerTask.index;
            timerTask=new mTimerTask();
            timerTask.index=resumeIndex;
            timer=new Timer();
            timer.schedule(timerTask,0,30);
        }
    }
}
