/*
 * Shows a point given by the "la" and "lon" extras on an AMap 2D map and reverse-geocodes it to
 * place a marker there. init fetches the map once, adds two markers and registers this class as
 * the geocode listener. initData then sends the asynchronous reverse query, whose answer arrives
 * in onRegeocodeSearched. Forward geocoding by name goes through getLatlon and onGeocodeSearched,
 * which moves the other marker and shows the result in a toast. Lifecycle calls and the saved
 * state are forwarded to the MapView.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.AMapUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

public class Traffic_Map_Activity extends BaseActivity implements
        GeocodeSearch.OnGeocodeSearchListener {


    @BindView(id = R.id.AMapView)
    private MapView mapView;
    @BindView(id = R.id.titleTv)
    private TextView titleTv;


    private AMap aMap;

    /**
     * Marker for forward geocoding results; regeoMarker marks the reverse-geocoded point.
     */
    private Marker geoMarker;
    private Marker regeoMarker;
    private GeocodeSearch geocoderSearch;
    /**
     * Text of the last geocode result; only the forward path shows it.
     */
    private String addressName;

    /**
     * Initial point, replaced in initData by the intent coordinates.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(22.613413561901897,
            113.80302509109464);


    @Override
    public void setRootView() {
        setContentView(R.layout.traffic_map_activity);
    }

    @Override
    public void initData() {
        super.initData();

        init();

        // Missing extras default to 0, giving the point 0,0 instead of failing.
        Double la = getIntent().getDoubleExtra("la", 0);
        Double lon = getIntent().getDoubleExtra("lon", 0);
        String title = getIntent().getStringExtra("title");
        if (!StringUtil.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            titleTv.setText("地图");
        }
        latLonPoint = new LatLonPoint(la, lon);
        getAddress(latLonPoint);

    }

    private void init() {
        // The null check lets init and initWithSavedInstanceState both fetch the map without
        // replacing it; the markers are added only on the first fetch.
        if (aMap == null) {
            aMap = mapView.getMap();

            mapView.setOnClickListener(this);
            geoMarker = aMap
                    .addMarker(new MarkerOptions()
                            .anchor(0.5f, 0.5f).icon(
                                    BitmapDescriptorFactory.defaultMarker(240f)));
            regeoMarker = aMap
                    .addMarker(new MarkerOptions()
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(0F)));
            // Start zoom; a successful search later animates to level 15.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(30f));
        }
        // The listener must be set before any query so that callbacks reach this activity.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
    }


    /**
     * 根据地址名异步查询坐标
     */
    public void getLatlon(String name) {
        GeocodeQuery query = new GeocodeQuery(name, "010");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步查询地址的坐标
    }

    public void getAddress(final LatLonPoint latLonPoint) {
        // Asks for the address near the point with a search radius of 200 in AMap coordinates; the
        // answer comes back in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);

    }


    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

        // Only code 1000 is handled as success; any other code is shown raw in a toast.
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                // Only the first match is used.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
                geoMarker.setPosition(AMapUtil.convertToLatLng(address
                        .getLatLonPoint()));
                addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                        + address.getFormatAddress();
                Toast.makeText(this, addressName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "wu", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, String.valueOf(rCode), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Unlike the forward path, failures and empty addresses are dropped here without a
        // message.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
                // Centers on the requested point stored in latLonPoint, not on a position taken
                // from the result.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));

                if (addressName != null && StringUtil.isEmpty(addressName)) {
                }
            }
        }

    }

    @Override
    public void initWithSavedInstanceState(Bundle saveInstanceState) {
        super.initWithSavedInstanceState(saveInstanceState);

        // 此方法必须重写
        mapView.onCreate(saveInstanceState);

        // Whichever of this method and init runs first fetches the map, and the other reuses it.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        UiSettings settings = aMap.getUiSettings();
        // Hides the built-in zoom buttons.
        settings.setZoomControlsEnabled(false);

    }


}
