/*
 * A countdown dialog that cannot be cancelled: it shows a title and the seconds left, then
 * dismisses itself at zero. In onCreate, a Timer thread decrements sec once a second and posts an
 * empty message to handler. The handler updates the text on its own thread and calls dismiss when
 * sec reaches 0. onStop cancels the timer.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimeDialog extends Dialog {

	private String title;

	private Context context;

	private View view;

	private TextView titleTv;

	private TextView timeTv;

	private Timer timer;


	/**
	 * The first tick runs immediately and turns 11 into 10, so the text shows 10秒 down to 0秒, and
	 * dismiss comes about ten seconds after onCreate.
	 */
	private int sec = 11;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			timeTv.setText(sec + "秒");

			if (sec == 0) {

				dismiss();

			}

		}

	};

	public TimeDialog(Context context, String title) {

		super(context, R.style.TranDialog);

		this.context = context;

		this.title = title;

	}

	/**
	 * Before onCreate the views are null, so the new title is only stored and shown once the views are created.
	 */
	public void setTitle(String title) {

		this.title = title;

		// titleTv is null until getView runs in onCreate, and getView applies the stored title
		// then.
		if ((titleTv != null) && (title != null)) {

			titleTv.setText(title);

		}

	}

	private View getView() {

		view = View.inflate(context, R.layout.time_dialog, null);

		// Both the back key and outside taps are blocked, so only the countdown ends the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		titleTv = (TextView) view.findViewById(R.id.title);
		timeTv = (TextView) view.findViewById(R.id.progress);

		if (title != null) {
			titleTv.setText(title);
		}

		return view;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(getView());
		
		timer = new Timer();

		TimerTask countdownTask = new TimerTask() {

			public void run() {
				
				// Once sec is 0, no more decrements or messages happen, so the handler calls
				// dismiss only once, even though the timer keeps firing until onStop.
				if (sec > 0) {
					
					sec--;
					
					handler.sendEmptyMessage(0);
					
				}

			}

		};
		
		timer.schedule(countdownTask, 0, 1000);

	}

	@Override
	protected void onStop() {
		
		super.onStop();
		
		timer.cancel();
		
	}
	
}
