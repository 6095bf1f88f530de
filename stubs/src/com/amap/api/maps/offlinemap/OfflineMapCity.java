// Stand-in for AMap 3D SDK's OfflineMapCity: a city's offline-map package (name, size, state, progress).
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private String city;
    private long size;
    private int state;
    private int completeCode;

    public String getCity() {
        return city;
    }

    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public int getcompleteCode() {
        return completeCode;
    }
}
