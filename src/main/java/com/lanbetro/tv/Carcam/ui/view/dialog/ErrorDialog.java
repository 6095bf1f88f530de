/*
 * Builds a message dialog whose buttons depend on an integer type: 0 shows one closing button, 1
 * shows a caller action plus a closing button, 2 shows no buttons, and 3 shows one button bound to
 * the caller's listener. The view is inflated in onCreate, so the button fields are null until the
 * dialog has been shown once. The getters and setBtnXListener methods therefore only work after
 * show(). Each setBtnXListener wraps the caller's click in a dismiss, and returns the dialog for
 * chaining.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

public class ErrorDialog extends Dialog implements View.OnClickListener {
    private  View view;
    private Context context;
    private String errorMsg;
    private TextView tv_1, tv_2;
    private Button btn_1, btn_2, btn_3;
    private LinearLayout dialog_container;
    private RelativeLayout rl_loging;
    private  View.OnClickListener listener ;
    /**
     * Chooses the button layout in getView; it defaults to 0, the single-button form.
     */
    private   int type = 0;

    /**
     * Uses the platform's default dialog theme, while the other constructors use TranDialog.
     */
    public ErrorDialog(Context context) {
        super(context);
      this.context = context;
    }

    public ErrorDialog(Context context, String errorMsg) {
        super(context, R.style.TranDialog);
        this.context = context;
        this.errorMsg = errorMsg;
    }
    public ErrorDialog(Context context, String errorMsg,int type) {
        super(context, R.style.TranDialog);
        this.context = context;
        this.errorMsg = errorMsg;
        this.type = type;
        this.listener = listener;
    }
    public ErrorDialog(Context context, String errorMsg,int type ,View.OnClickListener listener) {
        super(context, R.style.TranDialog);
        this.context = context;
        this.errorMsg = errorMsg;
        this.type = type;
        this.listener = listener;
    }

    /**
     * The branch is chosen by the type field; a type outside 0 to 3 leaves every button at the
     * layout's own visibility and the message text unset.
     */
    private View getView(int mode, String errorMsg) {
        view = View.inflate(context, R.layout.dialog_sendmessage, null);
        tv_1 = (TextView) view.findViewById(R.id.dialog_login_tv_1);
        tv_2 = (TextView) view.findViewById(R.id.dialog_login_tv_2);
        btn_1 = (Button) view.findViewById(R.id.dialog_btn_1);
        btn_2 = (Button) view.findViewById(R.id.dialog_btn_2);
        btn_3 = (Button) view.findViewById(R.id.dialog_btn_3);
        dialog_container = (LinearLayout) view.findViewById(R.id.ll_login_dialog_all_container);
        rl_loging = (RelativeLayout) view.findViewById(R.id.rl_logining_container);
        // The loading container is hidden and the message container shown, so only the text and
        // buttons appear.
        rl_loging.setVisibility(View.INVISIBLE);
        dialog_container.setVisibility(View.VISIBLE);
        tv_1.setVisibility(View.VISIBLE);
        tv_2.setVisibility(View.GONE);

        if (type == 0) {
            //单按钮的对话框
            setDismissListener();
            btn_1.setVisibility(View.GONE);
            btn_2.setVisibility(View.GONE);
            btn_3.setVisibility(View.VISIBLE);
            tv_1.setText(errorMsg);
        } else if (type ==1) {
            //两个按钮的对话框
            btn_1.setVisibility(View.VISIBLE);
            btn_1.setOnClickListener(listener);
            btn_2.setVisibility(View.VISIBLE);
            btn_2.setOnClickListener(new CloseListener());
            btn_3.setVisibility(View.GONE);
            tv_1.setText(errorMsg);
        } else if (type ==2){
            // 无按钮的对话框
            setDismissListener();
            btn_1.setVisibility(View.GONE);
            btn_2.setVisibility(View.GONE);
            btn_3.setVisibility(View.GONE);
            tv_1.setText(errorMsg);
        }else if (type == 3){
            setDismissListener();
            btn_1.setVisibility(View.GONE);
            btn_2.setVisibility(View.GONE);
            btn_3.setVisibility(View.VISIBLE);
            btn_3.setOnClickListener(listener);
            tv_1.setText(errorMsg);
        }
        return view;
    }


    /**
     * The title bar is removed before setContentView, as Android requires, and this is where the
     * buttons first exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(getView(1, errorMsg));

    }

    /**
     * Dismisses for any of the three button ids and ignores other views.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_btn_1:
            case R.id.dialog_btn_2:
            case R.id.dialog_btn_3:
                dismiss();
                break;
        }
    }

    /**
     * Sets CloseListener on all three buttons, hidden ones included; it must run after the view is
     * inflated.
     */
    public void setDismissListener() {
        btn_1.setOnClickListener(new CloseListener());
        btn_2.setOnClickListener(new CloseListener());
        btn_3.setOnClickListener(new CloseListener());
    }

    public Button getBtn_1() {
        return btn_1;
    }

    public Button getBtn_2() {
        return btn_2;
    }

    public Button getBtn_3() {
        return btn_3;
    }

    //设置onclick
    public ErrorDialog setBtn1Listener(final View.OnClickListener onClick) {
        // A null argument leaves the current listener in place; otherwise the dialog is dismissed
        // first and then the caller's click runs, replacing any listener set by the type branch.
        if (onClick != null) {
            btn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onClick.onClick(v);

                }
            });
        }
        return this;
    }

    public ErrorDialog setBtn2Listener(final View.OnClickListener onClick) {
        // Same wrapping as setBtn1Listener, applied to the second button; it also needs the dialog
        // to have been shown.
        if (onClick != null) {
            btn_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }

    public ErrorDialog setBtn3Listener(final View.OnClickListener onClick) {
        // Same wrapping for the third button; under type 3 this replaces the listener given to the
        // constructor.
        if (onClick != null) {
            btn_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onClick.onClick(v);
                }
            });
        }
        return this;
    }

    /**
     * Dismisses on any click and is shared by the closing buttons in getView.
     */
    class CloseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
