/*
 * Presents a slide-to-verify dialog: dragging the SeekBar moves the DouYuView piece, and releasing
 * asks the view to test the position. The view's puzzle listener then updates the tip area and
 * reports to the ScrollResult that the caller supplied. A pass resets and closes the dialog before
 * calling OnSuccess. A failure keeps the dialog open for another try and calls OnFail.
 */
package com.lanbetro.tv.Carcam.ui.login.DialogFragment;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.ui.view.DouYuView;

public class fragment_scrollverify extends DialogFragment {

    private DouYuView mDY;
    private SeekBar mSeekBar;

    /**
     * Both puzzle outcomes call this without a null check, so setScrollResult must be called
     * before the user can finish a slide.
     */
    private ScrollResult scrollResult;

    public void setScrollResult(ScrollResult scrollResult) {
        this.scrollResult = scrollResult;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//去掉背景半透明
        View view=inflater.inflate(R.layout.dialog_fragment_scrollverify,null);
        final LinearLayout ll_tip=(LinearLayout)view.findViewById(R.id.ll_tip);
        final ImageView iv_yanzheng_success=(ImageView)view.findViewById(R.id.iv_yanzheng_success);
        final TextView tv_extra=(TextView)view.findViewById(R.id.tv_extra);
        final TextView tv_info=(TextView)view.findViewById(R.id.tv_info);
        mDY = (DouYuView)view.findViewById(R.id.dy_v);
        mSeekBar = (SeekBar)view.findViewById(R.id.sb_dy);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress i is scaled by the per-step distance for the bar's maximum. For
                // example, if getAverageDistance(100) returned 3, progress 40 would set a move
                // distance of 120.
                mDY.setUnitMoveDistance(mDY.getAverageDistance(seekBar.getMax()) * i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The check runs only when the thumb is released, not while it is moving.
                mDY.testPuzzle();
            }
        });

        mDY.setPuzzleListener(new DouYuView.onPuzzleListener() {
            @Override
            public void onSuccess() {
                iv_yanzheng_success.setImageResource(R.drawable.scroll_success);
                tv_extra.setVisibility(View.GONE);
                tv_info.setText(R.string.yanzheng_success);
                tv_info.setTextColor(0xff00ff00);
                ll_tip.setVisibility(View.VISIBLE);
                // The bar and the puzzle are put back to their start before the dialog closes, and
                // the caller is told last, after dismiss.
                mSeekBar.setProgress(0);
                mDY.reSet();
                dismiss();  //验证框消失
                scrollResult.OnSuccess();
            }

            @Override
            public void onFail() {
                iv_yanzheng_success.setImageResource(R.drawable.scroll_fail);
                tv_extra.setVisibility(View.VISIBLE);
                tv_info.setTextColor(0xffff0000);
                tv_info.setText(R.string.yanzheng_fail);
                ll_tip.setVisibility(View.VISIBLE);
                // Only the bar goes back to 0 here; mDY.reSet() is not called, and the dialog
                // stays up.
                mSeekBar.setProgress(0);
                scrollResult.OnFail();
            }
        });


        ImageView exit=(ImageView)view.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with this icon calls neither OnSuccess nor OnFail.
                dismiss();
            }
        });

        return view;
    }

    /**
     * 滑动验证结果的回调
     */
    public interface ScrollResult{
        /**
         * This is called after the dialog has already been dismissed on a passed check.
         */
        void OnSuccess();
        /**
         * This is called on each failed check while the dialog stays open.
         */
        void OnFail();
    }

}
