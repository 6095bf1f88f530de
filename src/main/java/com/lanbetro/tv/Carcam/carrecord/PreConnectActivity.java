/*
 * Pairing intro screen with three ways out. The back view finishes it. The "not ready" text opens
 * TutorialActivity through MeHomeService.startDefault. goNext opens WifiListActivity, posts
 * "towifilist" and finishes this screen.
 */
package com.lanbetro.tv.Carcam.carrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.wifi.WifiListActivity;

import de.greenrobot.event.EventBus;

/**
 * Intro screen before pairing. It registers on EventBus in onCreate and unregisters in
 * onDestroy.
 */
public class PreConnectActivity extends Activity{
	View mback;
	TextView noreaddy;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_pre_connect);
	    EventBus.getDefault().register(this);
	    
	    mback = (View) findViewById(R.id.back);
	    noreaddy = (TextView) findViewById(R.id.noreaddy);
	    
	  //返回按钮监听
	    mback.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v) {
	        	PreConnectActivity.this.finish();
	        }
	    });
	    
	    //如果没有连接carcam监听
	    noreaddy.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v) {
	        	// startDefault adds NEW_TASK and SINGLE_TOP, so a tutorial already on top is
	        	// reused rather than stacked.
	        	MeHomeService.startDefault(PreConnectActivity.this,TutorialActivity.class);
	        }
	    });
	 
	}
	
	/**
	 * 开始连接按钮
	 * 跳转到wifi列表显示界面。
	 * **/
	public void goNext(View view){
			Intent mainIntent = new Intent(this, WifiListActivity.class);    //函数：启动另一个activity
		    this.startActivity(mainIntent);
		    EventBus.getDefault().post(new BusEvent("towifilist"));
		    this.finish();
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering before super.onDestroy keeps EventBus from holding on to the finished
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * This de.greenrobot EventBus rejects registering an object that has no onEvent method, so
	 * this one is needed. Events arrive on the main thread.
	 */
	public void onEventMainThread(BusEvent event){
		if(event.getText().equalsIgnoreCase("")){
			
		}
	}
}
