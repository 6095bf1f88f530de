// Stand-in for AMap 3D SDK's OfflineMapManager (not in the served 2D map jar): no offline-map service here, so no cities and no downloads.
package com.amap.api.maps.offlinemap;

import android.content.Context;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
    }

    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        return new ArrayList<OfflineMapCity>();
    }

    public OfflineMapCity getItemByCityName(String cityName) {
        return null;
    }

    public void downloadByCityName(String cityName) throws AMapException {
        throw new AMapException("no offline map service");
    }

    public void pause() {
    }

    public void destroy() {
    }
}
