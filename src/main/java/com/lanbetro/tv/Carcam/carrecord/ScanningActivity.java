/*
 * Pairing waiting screen. A ProgressWheel spins while a main-thread Handler counts down. When the
 * delay ends, WifiListActivity opens, "towifilist" is posted and this screen finishes. Back closes
 * it earlier.
 */
package com.lanbetro.tv.Carcam.carrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.wifi.WifiListActivity;
import com.todddavies.components.progressbar.ProgressWheel;

import de.greenrobot.event.EventBus;

/**
 * Shows a spinner for 5 s, then moves to the Wi-Fi list. It registers on EventBus in onCreate
 * and unregisters in onDestroy.
 */
public class ScanningActivity extends Activity{
	View mback;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_scanning);
	    EventBus.getDefault().register(this);
	    
	    final ProgressWheel pw = (ProgressWheel) findViewById(R.id.pw_spinner);//初始化ProgressWheel
	    
	    pw.spin();//开始动画
	    mback = (View) findViewById(R.id.back);
	    mback.setOnClickListener(new OnClickListener(){			//这里是返回的按钮
	        @Override
	        public void onClick(View v) {
        	ScanningActivity.this.finish();
	        }
	    });
	    // A Handler created here is bound to the main Looper, so the delayed runnable runs on the
	    // UI thread and may start activities.
	    handler = new Handler();
	    //5s之后发送事件
        handler.postDelayed(new Runnable() {
            public void run() {
            //execute the task
            	Intent mainIntent = new Intent(ScanningActivity.this, WifiListActivity.class);
    		    ScanningActivity.this.startActivity(mainIntent);
    		    EventBus.getDefault().post(new BusEvent("towifilist"));
    		    ScanningActivity.this.finish();
            }
        }, 5000);
	}
	@Override
	protected void onDestroy()
	{
		// Dropping pending callbacks stops the delayed jump to the Wi-Fi list from firing after
		// the user has left with back.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	/**
	 * Gives the registered activity the onEvent method that this EventBus needs at registration.
	 * Events are delivered on the main thread.
	 */
	public void onEventMainThread(BusEvent event)
	{
		if(event.getText().equalsIgnoreCase(""))
		{
		}
	}
}
