/*
 * A dialog that shows the help layout with a close button. The view is built in onCreate, so it
 * exists only once the dialog is first shown, and pressing the button dismisses it.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lanbetro.tv.Carcam.R;

public class WeiPaiHelpDialog extends Dialog {

	private Context context;
	private View view;
	private Button closeBtn;

	public WeiPaiHelpDialog(Context context) {

		super(context, R.style.TranDialog);

		this.context = context;

	}

	private View getView() {

		view = View.inflate(context, R.layout.dialog_weipaike_help, null);

		closeBtn = (Button) view.findViewById(R.id.closeBtn);

		closeBtn.setOnClickListener(new CloseListener());

		return view;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, so the order of these two calls
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(getView());

	}

	class CloseListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			WeiPaiHelpDialog.this.dismiss();
		}
	}

}
