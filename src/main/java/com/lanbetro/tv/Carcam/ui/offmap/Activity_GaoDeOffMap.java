/*
 * Offline-map download screen built on the AMap OfflineMapManager. initData reads every
 * downloadable city name once into allCities, copies them into candidates, and shows candidates
 * through CitiesSearchResultAdapter, which also gets the manager. Typing in the city field
 * rebuilds candidates in place and refreshes the list. Download and remove callbacks only trigger
 * a refresh, so the rows must read their current state from the manager. The manager is created in
 * initData and released in onDestroy.
 */
package com.lanbetro.tv.Carcam.ui.offmap;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.offmap.adatper.CitiesSearchResultAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 高德离线地图:列出可下载的城市(输入城市名筛选),点每行的图标下载/暂停,下载进度回调时刷新列表。
 */
public class Activity_GaoDeOffMap extends BaseActivity implements OfflineMapManager.OfflineMapDownloadListener {

    @BindView(id = R.id.titleTv)
    private TextView title;
    @BindView(id = R.id.city)
    private EditText cityNameView;
    @BindView(id = R.id.searchList)
    private ListView searchList;

    private OfflineMapManager amapManager;
    /**
     * Full name list, filled once in initData and never changed afterwards; every filter pass
     * starts from it.
     */
    private final List<String> allCities = new ArrayList<String>();
    /**
     * The adapter holds this same list object, so the filter must clear and refill it rather than
     * assign a new list.
     */
    private final List<String> candidates = new ArrayList<String>();
    private CitiesSearchResultAdapter adapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_gaode_offmap);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText(getString(R.string.offmap));
        // The activity is both the context and the download listener, so onDownload and onRemove
        // below receive this manager's events.
        amapManager = new OfflineMapManager(this, this);
        for (OfflineMapCity city : amapManager.getOfflineMapCityList()) {
            allCities.add(city.getCity());
        }
        candidates.addAll(allCities);
        adapter = new CitiesSearchResultAdapter(this, amapManager, candidates);
        searchList.setAdapter(adapter);
        cityNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed input. An empty key matches every name, because contains("") is true,
                // which restores the full list. Otherwise it is a case-sensitive substring test: a
                // two-character key keeps any name containing those characters in that order.
                String key = s.toString().trim();
                candidates.clear();
                for (String name : allCities) {
                    // Null names are skipped so that contains is never called on null.
                    if (name != null && name.contains(key)) {
                        candidates.add(name);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
        // Every status change or progress tick just redraws the rows; status, completeCode and
        // downName are not read here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (amapManager != null) {
            // The null check covers the activity being destroyed before initData created the
            // manager.
            amapManager.destroy();
        }
    }
}
