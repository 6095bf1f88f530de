package com.lanbetro.tv.Carcam.carrecord;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.todddavies.components.progressbar.ProgressWheel;

import de.greenrobot.event.EventBus;

public class ConnecttingActivity extends Activity
{
	View mback;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.activity_connectting);
		ProgressWheel pw = (ProgressWheel) findViewById(R.id.pw_spinner);
		pw.spin();
		EventBus.getDefault().register(this);
		mback = findViewById(R.id.back);
		mback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Gives up after 30 seconds and tells subscribers the connection timed out. The Handler
		// keeps running even if the activity has already closed, since the timeout event is what
		// cancels the Wi-Fi retry timer.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				finish();
				EventBus.getDefault().post(new BusEvent("connecttimeout"));
			}
		}, 30000);

	}

	/**
	 * Closes as soon as a "wificonnected" event arrives. This activity registers with EventBus and
	 * unregisters in onDestroy.
	 */
	public void onEventMainThread(BusEvent event)
	{
		if (event.getText().equalsIgnoreCase("wificonnected"))
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
