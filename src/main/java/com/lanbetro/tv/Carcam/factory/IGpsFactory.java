/*
 * Factory contract that hands out the GPS presenter, bound to a Context when it is created.
 */
package com.lanbetro.tv.Carcam.factory;

import android.content.Context;

import com.lanbetro.tv.Carcam.presenter.IGPS_NEW_Presenter;

public interface IGpsFactory {
	//在构造时就需要存入ctx
	public IGPS_NEW_Presenter getGPS_Presenter(Context ctx);
	
}
