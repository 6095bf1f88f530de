/*
 * Shows the user's reported traffic items in a pull-to-refresh list and opens a detail screen on
 * tap. loadData first applies a cached map of traffic types from preferences, then requests fresh
 * types and the item list; the types response is cached for the next time. Every list-request
 * outcome except an unparsable body posts message 0, so handler stops the refresh state.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.traffic.adapter.TrafficListAdapter;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficResult;
import com.lanbetro.tv.Carcam.ui.traffic.entity.TrafficTypeResult;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Traffic_List_Activity extends BaseActivity {
    /**
     * Replaced wholesale by each successful list response. The click handler indexes it, so it
     * must stay the same list the adapter shows.
     */
    List<Traffic> traffics = new ArrayList<>();
    @BindView(id = R.id.listview)
    XListView listview;
    TrafficListAdapter adapter;
    @BindView(id = R.id.titleTv)
    TextView title;
    /**
     * Traffic type map from the latest parsed type JSON, handed to the adapter for the rows.
     */
    public Map<String, String> traf;
    private PreferencesUtil preferencesUtil;



    @Override
    public void setRootView() {
        setContentView(R.layout.traffic_list_activity);
    }

    @Override
    public void initData() {
        super.initData();
        title.setText("我的举报");
        preferencesUtil = new PreferencesUtil(this);
        adapter = new TrafficListAdapter(this, traffics, 0);
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(true);
        // Only pull-to-refresh is used; onLoadMore is empty, so there is no paging.
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData();
            }


            @Override
            public void onLoadMore() {
            }
        });
        // Runs once when the screen opens; later calls come only from onRefresh.
        loadData();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Traffic_List_Activity.this, Traffic_Detail_Activity.class);
                // The position is shifted down by one to index traffics, so list position 1 maps
                // to the first traffic.
                i.putExtra("obj", traffics.get(position - 1));
                showActivity(Traffic_List_Activity.this, i);
            }
        });
    }

    public void loadData() {
        // Applying the cached JSON first lets the adapter label rows before the network answers. A
        // corrupt cache is ignored and left for the response to overwrite.
        String json = preferencesUtil.getString("trafficType", null);
        if (json != null) {
            TrafficTypeResult result = null;
            try {
                result = JSON.parseObject(json, TrafficTypeResult.class);
            } catch (JSONException e) {
            }
            if (result != null && result.data != null) {
                traf = result.data.traf;
                adapter.setTraf(traf);
            }

        }
        ApiUtils.getTrafficType(new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {

                                        Log.d("zwh", "" + responseInfo.result);
                                        String json = responseInfo.result;
                                        // The raw response is cached before parsing, so even a
                                        // body that then fails to parse replaces the cached copy.
                                        preferencesUtil.setString("trafficType", json);

                                        if (json != null) {
                                            TrafficTypeResult result = null;
                                            try {
                                                result = JSON.parseObject(json, TrafficTypeResult.class);
                                            } catch (JSONException e) {
                                                // A parse failure keeps the previous traf map in
                                                // place.
                                                return;
                                            }
                                            if (result != null && result.data != null) {
                                                traf = result.data.traf;
                                                adapter.setTraf(traf);
                                            }

                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {

                                    }
                                }
        );


        // Empty string when no token is stored; it is passed unchanged to getTrafficList.
        String token = preferencesUtil.getString("token", "");


        ApiUtils.getTrafficList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.result != null) {
                    Log.d("zwh", "获取成功：" + responseInfo.result);
                    TrafficResult result = null;
                    try {
                        result = JSON.parseObject(responseInfo.result, TrafficResult.class);
                    } catch (JSONException e) {
                        // Returning here skips message 0 below.
                        return;
                    }
                    if (result != null && result.data != null) {

                        // traffics and the adapter get the same list, which keeps click positions
                        // aligned with the visible rows.
                        traffics = result.data;
                        adapter.setAlermVedioList(result.data);
                        adapter.notifyDataSetChanged();
                    } else {
                        // When data is missing, the server's msg is shown, and the refresh still
                        // stops below.
                        if (result != null)
                            Toast.makeText(Traffic_List_Activity.this, result.msg, Toast.LENGTH_SHORT).show();
                    }

                    handler.sendEmptyMessage(0);


                } else {

                    handler.sendEmptyMessage(0);
                }
            }


            @Override
            public void onFailure(HttpException error, String msg) {

                handler.sendEmptyMessage(0);
            }
        }, token);


    }


    /**
     * Message 0 is the only code used; it calls stopRefresh on the list on the handler's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    listview.stopRefresh();

                    break;
                default:
                    break;

            }
        }
    };


}
