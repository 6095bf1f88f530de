/*
 * Implements the GPS factory by building a new GPSPresenter around the given Context on each call,
 * so callers never share a presenter instance through this factory.
 */
package com.lanbetro.tv.Carcam.factoryImpl;

import android.content.Context;

import com.lanbetro.tv.Carcam.factory.IGpsFactory;
import com.lanbetro.tv.Carcam.presenter.IGPS_NEW_Presenter;
import com.lanbetro.tv.Carcam.presenterImpl.GPSPresenter;

public class GPSFactory implements IGpsFactory {


	public GPSFactory() {
		super();
	}


	@Override
	public IGPS_NEW_Presenter getGPS_Presenter(Context ctx) {
		return new GPSPresenter(ctx);
	}


}
