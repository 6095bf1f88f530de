// Stand-in for AMap 3D SDK's OfflineMapManager (not in the served 2D map jar): the download listener type only.
package com.amap.api.maps.offlinemap;

public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }
}
