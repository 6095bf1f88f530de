/*
 * Shows a transparent, undimmed error dialog built from values the caller sets before the view is
 * created, and closes it two seconds after each resume when ctx is set. The setters fill
 * error_info, step and ctx, and onCreateView reads them once to size the container and fill the
 * text. onStart clears the window dim. onResume and onPause start and cancel a one-shot timer that
 * calls dismiss.
 */
package com.lanbetro.tv.Carcam.ui.login.DialogFragment;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 错误提示
 */

public class fragment_error_alert extends DialogFragment {

    /**
     * Null keeps whatever text the layout itself gives tv_findpwd_error, and a value takes effect
     * only if it is set before onCreateView runs.
     */
    private String error_info=null;
    /**
     * 决定弹框高度：1 为 320dp，2 和 3 为 190dp
     */
    private int step;
    /**
     * This is passed to DensityUtil.dip2px for the height. The timer dismisses only while it is
     * non-null, so without setCtx the dialog does not close itself.
     */
    private Context ctx;

    public void setStep(int step) {
        this.step = step;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public void setError_info(String error_info) {
        this.error_info = error_info;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view=inflater.inflate(R.layout.fragment_error_alert,null);
        RelativeLayout layout=(RelativeLayout)view.findViewById(R.id.rl_error);
        LinearLayout error_dialog_container = (LinearLayout)view.findViewById(R.id.error_dialog_container);
        RelativeLayout.LayoutParams params;
        Log.e("fragment_error_alert","动态设置 height ： "+step);
        // Any step other than 1, 2 or 3, including the default 0, matches no case and leaves
        // error_dialog_container with the params from the layout file. For example, step 2 gives a
        // width matching the parent and a height of dip2px(ctx, 190).
        switch (step){
            case 1:
                params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ctx, 320));
                error_dialog_container.setLayoutParams(params);
                break;
            case 2:
                params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ctx, 190));
                error_dialog_container.setLayoutParams(params);
                break;
            case 3:
                params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ctx, 190));
                error_dialog_container.setLayoutParams(params);
                break;
        }

        if (error_info!=null){ //错误信息存在
            TextView tv_findpwd_error = (TextView) view.findViewById(R.id.tv_findpwd_error);
            tv_findpwd_error.setText(error_info);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs each time the dialog starts, and the attributes object is written back with
        // setAttributes so the zero dim amount reaches the window.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams mParams = window.getAttributes();
        mParams.dimAmount = 0f;  //不隐藏背景
        window.setAttributes(mParams);
    }


    /** The auto-close timer of the current resume; cancelled on pause. */
    private Timer timer;

    @Override
    public void onResume() {
        super.onResume();
        // A fresh Timer is made on every resume because a Timer that has been cancelled cannot
        // schedule tasks again.
        timer=new Timer();
        // 两秒后自动关闭
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (this!=null&&ctx!=null){
                    dismiss();
                }
            }
        },2000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // A closed or left dialog is not dismissed again by the timer; onResume schedules anew.
        timer.cancel();
    }

}
