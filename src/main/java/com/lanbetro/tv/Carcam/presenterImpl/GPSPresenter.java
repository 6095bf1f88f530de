/*
 * Passes route-duration lookups by route id straight to a gpsDataHelperImpl built from the given
 * Context and returns its long array unchanged.
 */
package com.lanbetro.tv.Carcam.presenterImpl;

import android.content.Context;

import com.lanbetro.tv.Carcam.presenter.IGPS_NEW_Presenter;
import com.lanbetro.tv.Carcam.presenter.model.IGpsDataProcessedHelper;
import com.lanbetro.tv.Carcam.presenter.modelImpl.gpsDataHelperImpl;

public class GPSPresenter implements IGPS_NEW_Presenter {

    private IGpsDataProcessedHelper gpsDataHelper = null;

    public GPSPresenter(Context context) {
        gpsDataHelper = new gpsDataHelperImpl(context);
    }

    @Override
    public long[] getDuritionByRoutID(String id) {
        return gpsDataHelper.getDuritionByRoutID(id);
    }
}
