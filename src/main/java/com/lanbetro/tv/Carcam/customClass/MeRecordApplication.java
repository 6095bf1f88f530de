/*
 * Application subclass whose only work beyond the platform default is logging one debug line when
 * the process starts.
 */
package com.lanbetro.tv.Carcam.customClass;

import android.app.Application;
import android.util.Log;

/**
 * app主入口点
 */
public class MeRecordApplication extends Application {
	private String TAG = "mehome_application";

	public MeRecordApplication(){
	}
	
	 @Override  
	    public void onCreate()  
	    {  
	        Log.d(TAG, "程序主入口");  
	        super.onCreate();  
	    }  
	
	
}
