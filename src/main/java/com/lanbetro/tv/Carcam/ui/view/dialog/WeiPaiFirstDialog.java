/*
 * A dialog that shows a fixed layout with a close button. Its view is inflated and wired in
 * onCreate, so it exists only once the dialog is first shown. The button's only action is to
 * dismiss the dialog.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lanbetro.tv.Carcam.R;

public class WeiPaiFirstDialog extends Dialog {

	private Context context;
	private View view;
	private Button closeBtn;

	public WeiPaiFirstDialog(Context context) {

		super(context, R.style.TranDialog);

		this.context = context;

	}

	private View getView() {

		view = View.inflate(context, R.layout.dialog_weipaike_first_show, null);

		closeBtn = (Button) view.findViewById(R.id.closeBtn);

		closeBtn.setOnClickListener(new CloseListener());

		return view;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, which is why getView is called
		// after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(getView());

	}

	class CloseListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			WeiPaiFirstDialog.this.dismiss();
		}
	}

}
