/*
 * Shows a title-less dialog from the dialog_fun_not_open layout, whose close area dismisses it;
 * the view is inflated in onCreate when first shown.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lanbetro.tv.Carcam.R;

public class NoFunDialog extends Dialog {

    private Context context;
    private View view;
    private RelativeLayout closeBtn;

    public NoFunDialog(Context context) {
        super(context, R.style.TranDialog);
        this.context = context;
    }


    /**
     * Rebuilds the view and binds the close area on every call; it runs only from onCreate.
     */
    private View getView(){
        view = View.inflate(context,R.layout.dialog_fun_not_open,null);
        closeBtn = (RelativeLayout) view.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new CloseListener());
        return view;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(getView());

    }

    class CloseListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
