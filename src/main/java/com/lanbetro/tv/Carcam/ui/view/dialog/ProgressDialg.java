/*
 * Shows a progress dialog that back presses and outside touches cannot close; its only content is
 * a title label from R.layout.dialog_progress, set at construction or changed later through
 * setTitle.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

public class ProgressDialg extends Dialog {

    private Context context;
    private String title;

    private View view;
    private TextView titleTv;


    public ProgressDialg(Context context, String title) {
        super(context, R.style.TranDialog);
        this.context = context;
        this.title=title;
    }

    /**
     * Overloads, not overrides, Dialog.setTitle(CharSequence); before onCreate only the field is
     * stored and getView applies it, afterwards a non-null title also updates the label.
     */
    public void setTitle(String title){
        this.title=title;
        if(titleTv!=null && title!=null){
            titleTv.setText(title);
        }
    }
    private View getView(){
        view=View.inflate(context, R.layout.dialog_progress,null);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        titleTv=(TextView)view.findViewById(R.id.title);
        titleTv.setText(title);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getView());
    }
}
