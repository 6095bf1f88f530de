/*
 * Converts an AMap search point into the map model's LatLng by copying its latitude and longitude.
 */
package com.lanbetro.tv.Carcam.common.utils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 高德地图的坐标转换
 */
public class AMapUtil {

    /** 搜索结果的经纬度点转成地图上的坐标 */
    public static LatLng convertToLatLng(LatLonPoint point) {
        // A null point throws NullPointerException.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
