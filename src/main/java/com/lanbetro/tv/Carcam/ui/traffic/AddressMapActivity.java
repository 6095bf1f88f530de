/*
 * Activity with a layout built in code: an address text, an OK button, and a 2D AMap MapView
 * filling the rest. Each map tap stores the point as gps, moves a single marker there, and starts
 * a reverse-geocode query; the asynchronous callback fills address and the text. OK returns a
 * result only after at least one tap. The MapView is forwarded the activity's create, resume,
 * pause and destroy calls, as the map SDK requires.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 在地图上点选违章地点；确定后返回 "address"（地址文字）和 "gps"（"经度,纬度"）
 */
public class AddressMapActivity extends Activity implements AMap.OnMapClickListener,
        GeocodeSearch.OnGeocodeSearchListener {
    private MapView mapView;
    private AMap aMap;
    private Marker marker;
    private TextView addressTv;
    private GeocodeSearch geocoderSearch;
    /**
     * Longitude first, then latitude, joined by a comma; null until the first tap.
     */
    private String gps;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addressTv = new TextView(this);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a tap, gps is null, no result is set, and the caller receives the
                // default cancelled result.
                if (gps != null) {
                    Intent data = new Intent();
                    // If no geocode answer has arrived yet, the coordinate string is returned as
                    // the address.
                    data.putExtra("address", address != null ? address : gps);
                    data.putExtra("gps", gps);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        mapView = new MapView(this);
        mapView.onCreate(savedInstanceState);
        root.addView(addressTv);
        root.addView(ok);
        // Height 0 with weight 1 gives the map all the vertical space the text and button leave.
        root.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        aMap = mapView.getMap();
        if (aMap != null) {
            // Taps register only when getMap returned a map.
            aMap.setOnMapClickListener(this);
        }
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // For example, a tap at latitude 39.9 and longitude 116.4 gives "116.4,39.9".
        gps = latLng.longitude + "," + latLng.latitude;
        // Drops the previous point's address, so OK returns the coordinates until an answer for a
        // query arrives.
        address = null;
        addressTv.setText(gps);
        if (marker == null) {
            // The first tap creates the marker and later taps move it, so there is at most one
            // marker.
            marker = aMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            marker.setPosition(latLng);
        }
        // LatLonPoint takes latitude first, the reverse of the gps string. 200 is the query
        // radius, and GeocodeSearch.AMAP marks the point as AMap coordinates.
        geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(
                new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // On a null result the text keeps showing the coordinates. rCode is not checked.
        if (result != null && result.getRegeocodeAddress() != null) {
            address = result.getRegeocodeAddress().getFormatAddress();
            addressTv.setText(address);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
