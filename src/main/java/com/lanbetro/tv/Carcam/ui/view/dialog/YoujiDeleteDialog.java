/*
 * A small centered dialog with two rows. The row with id share, whose mainFun label is set to the
 * delete string, dismisses the dialog and then runs the caller's listener. The row with id delete
 * only dismisses. init runs in the constructor, so setDelListener can be called right after
 * construction and chained, because it returns the dialog.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

import org.videolan.libvlc.VLCApplication;

/**
 * 对分享项目删除的
 */
public class YoujiDeleteDialog extends Dialog {
	private final String TAG = "YoujiDeleteDialog"; 

	private Context context;
	private LinearLayout contentLayout;
	/** 位置 **/
	private int position;

	RelativeLayout share;

	public YoujiDeleteDialog(Context context, String contentStr) {
		super(context, R.style.TranDialog);
		this.context = context;
		init();
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void init() {
		contentLayout = (LinearLayout) View.inflate(context,
				R.layout.youji_share_delete, null);
		setContentView(contentLayout);
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp_login = mWindow.getAttributes();
		// The app width is divided by a double and the result is truncated: a WIDTH of 1080 gives
		// 720, and 1000 gives 666.
		lp_login.width = (int) (VLCApplication.getInstrance().WIDTH / 1.5);
		lp_login.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setAttributes(lp_login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setCanceledOnTouchOutside(true);

		TextView mainFun = (TextView) contentLayout.findViewById(R.id.mainFun);
		mainFun.setText(R.string.delete);

		share = (RelativeLayout) contentLayout.findViewById(R.id.share);
		
		RelativeLayout delete = (RelativeLayout) contentLayout.findViewById(R.id.delete);
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YoujiDeleteDialog.this.dismiss();
			}
		});

	}

	public YoujiDeleteDialog setDelListener(final View.OnClickListener onClick) {
		// With a null argument the share row gets no listener, and tapping it does nothing.
		if(onClick != null) {
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses first, so the dialog is already closing when the caller's handler
					// runs.
					YoujiDeleteDialog.this.dismiss();
					onClick.onClick(v);
				}
			});
		}
		return this;
	}
}
