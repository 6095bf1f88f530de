/*
 * Lists recorded driving trips, keeps running totals of distance, time and average speed, and
 * carries a square feed with an auto-scrolling banner. Trips are read from NotesDataHelper on a
 * background thread. While connected to the device at VLCApplication's ip, a pull refresh
 * downloads the device's GPS track files, hands each "#"-separated segment to GpsUtils, then
 * reloads the database. Totals are floats kept in PreferencesUtil under TotalDistance (km) and
 * TotalTimeConsume (hours); loading and deleting trips adjust them. All view updates go through
 * one Handler keyed by message codes, and initData must run first because it creates
 * preferencesUtil, notesDB and gpsAdapter, which the other paths use.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareAdapter;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareData;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquarePagerAdapter;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTop;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTypeResult;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareListResult;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareShareResult;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;
import com.lanbetro.tv.Carcam.ui.tab.adapter.ViewPagerAdapter;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;
import com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.view.HzViewPager;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements XListView's listener for pull refresh on lv_notes, and OnClickListener for the back
 * button and activityTv.
 */
public class activity_new_youji extends KJFragment implements View.OnClickListener,XListView.IXListViewListener{


    //广场
    SquareAdapter squareAdapter;
    private XListView listview;
    /**
     * Square categories currently shown. getBundleRefreshList replaces this list wholesale, and
     * refreshData2 fills the entities of the list it is given in place.
     */
    private List<SquareData> squareDatas = new ArrayList<>();

    /**
     * Back finishes the host activity; activityTv moves the outer pager to page 1.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.activityTv:
                SwitchToHuodong(null);
                break;
            default:
                break;
        }
    }

    /**
     * Every path ends with COMPLETE_REFRESH, either directly or after the download in processJson,
     * so the header spinner stops and pullRefreshState returns to false.
     */
    @Override
    public void onRefresh() {
        Log.e(TAG, "XRefreshView : onRefresh");
        // While this flag is true, the scroll listener skips notifyDataSetChanged on idle, so the
        // list stays stable during the refresh.
        gpsAdapter.setPullRefreshState(true);
        // When the Identi_Code_Need preference is set, the refresh is refused with a toast and
        // closed at once.
        if (preferencesUtil.getBoolean("Identi_Code_Need", false)){
            Toast.makeText(getActivity(), getString(R.string.need_veryfy),Toast.LENGTH_SHORT ).show();
            handler.sendEmptyMessage(COMPLETE_REFRESH);
            return;
        }
        // Connected to the device: ask its ini.htm for the GPS file list at VLCApplication's
        // current ip.
        if (Constant.CarRecordContant.bConnected){
            Log.e(TAG, "XRefreshView : onRefresh : 请求gps数据的json");
            KJHttp kjh = new KJHttp();
            // Clears KJHttp's cache before the request is made.
            kjh.cleanCache();
            kjh.get("http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=gpsdatalist",new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.e(TAG, "获取到GPS json" + t);
                    // processJson downloads and parses the listed files, then sends
                    // COMPLETE_REFRESH itself.
                    processJson(t);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    // On failure only the refresh UI is closed; the list keeps its current rows.
                    handler.sendEmptyMessage(COMPLETE_REFRESH);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            // Not connected to the device, so nothing is downloaded. Both branches just close the
            // refresh; the no-network branch shows a toast first.
            Log.e(TAG, "XRefreshView : onRefresh : 连接的是外网，查看是否需要地理解析");
            if (!NetUtil.hasNetEx(getActivity())) {
                String text = getResources().getString(R.string.no_online_vedio);
                Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(COMPLETE_REFRESH);
            } else {
                handler.sendEmptyMessage(COMPLETE_REFRESH);
            }
        }
    }

    /**
     * Left empty; initViewpager turns pull-load off on lv_notes.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Opens activity_detailed_trace for the tapped trip and passes the trip's fields as string
     * extras.
     */
    class lv_item_click_Listener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
            // Position 0 is the list's own refresh header. With type 0 the headview added in
            // initData is at position 1, so trip rows start at position 2; otherwise at 1.
            if (position != 0) {//头不是Item
                if (type != 0 || position != 1) {//头不是Item
                    try {
                        // Maps the list position back to dbGpsList, skipping the header rows.
                        // Any failure, such as a stale index, is only logged.
                        NewNotesNodatabase bean = dbGpsList.get(position - (type == 0 ? 2 : 1));
                        final String start = bean.getStartPosition();
                        final String com = bean.getCompletePosition();
                        // activity_detailed_trace reads these keys. kiloMeters carries the
                        // distance string in km, as computed in useDataBaseGetGPSList, and is null
                        // for a trip whose distance was never set.
                        Bundle bundle = new Bundle();
                        bundle.putString("start", start);
                        bundle.putString("com", com);
                        bundle.putString("duration", bean.getSpend());
                        bundle.putString("date", bean.getDate());
                        bundle.putString("timeLine", bean.getDuration());
                        bundle.putString("dateRaw", bean.getDateRaw());
                        bundle.putString("kiloMeters", bean.getDistance());
                        bundle.putString("TimeConsumeSeconds", bean.getTimeConsumeSeconds());
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), activity_detailed_trace.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {

                        Log.e(TAG, e.toString());
                    }
                }
            }


        }
    }


    /**
     * Takes the list a producer put under tempList, makes it the new squareDatas and hands it to
     * squareAdapter. A missing list keeps the current data, but blank state is still rechecked and
     * the list redrawn.
     */
    private void getBundleRefreshList(Message msg) {
        List<SquareData> tempList = (List<SquareData>) msg.getData().getSerializable("tempList");
        if (tempList != null) {

            squareDatas = tempList;
            squareAdapter.setDbGpsList(squareDatas);
        }
        blankCheck();
        squareAdapter.notifyDataSetChanged();
    }

    /**
     * Root view inflated by inflaterView, kept for the life of the fragment.
     */
    private View v = null;//返回布局 缓存
    private final String TAG = "activity_new_notes_no_database";
    private final String lastRefreshTime = "lastRefreshTime";
    /**
     * Handler code for one banner step; it must stay distinct from every other message code.
     */
    private final int SELECT_PAGE = 1010;
    /**
     * Time of the last banner advance in ms. The runnable made in sendRunnable reads it to skip
     * steps that come less than 3000 ms later.
     */
    private long lastTime;
    @BindView(id = R.id.back)
    RelativeLayout backRl;

    /**
     * Inflates tab_travel_notes without attaching it to container and caches the result in v.
     */
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        v = inflater.inflate(R.layout.tab_travel_notes, container, false);
        return v;
    }
    @Override
    protected void initData() {
        // Order matters here. preferencesUtil is needed by every later path. initViewpager must
        // run before initSquarePager because it finds squatevPager and tipsBox in the square head
        // view. The two handler messages at the end start the first load only after the adapter
        // and listeners exist.
        super.initData();
        preferencesUtil = new PreferencesUtil(getActivity());
        activityTv.setOnClickListener(this);
        initViewpager();
        // Type 0 shows album_actionbar and loads the square; other types show the title bar with a
        // back button.
        if (type == 0) {
            album_actionbar.setVisibility(View.VISIBLE);
            parent_cursor.setVisibility(View.GONE);
            titleLy.setVisibility(View.GONE);
            initSquarePager();
            loadSquare();
        } else {
            fengeLine.setVisibility(View.GONE);
            backRl.setOnClickListener(this);
            titleTv.setText(getString(R.string.sel_traval));
            album_actionbar.setVisibility(View.GONE);
            parent_cursor.setVisibility(View.GONE);
            titleLy.setVisibility(View.VISIBLE);
        }
        notesDB = new NotesDataHelper(getActivity());
        // dbGpsList is still null here; the loaded list reaches the adapter later through
        // MESSAGE_SET_DPLIST.
        gpsAdapter = new LvGspAdapter(getActivity(), dbGpsList);
        // Registered here and unregistered in onDestroy; events arrive at onEventMainThread.
        EventBus.getDefault().register(this);
        // Formats to one decimal place, e.g. 12.34 becomes "12.3".
        df = new DecimalFormat("0.0");
        // Header holding the totals labels. Its TextViews receive the MESSAGE_UPDATE_* values even
        // when the header is not added to the list, which happens for any type other than 0.
        View view= View.inflate(getActivity(), R.layout.headview_youji, null);
        tv_real_time= (TextView) view.findViewById(R.id.tv_real_time);
        tv_real_distance= (TextView) view.findViewById(R.id.tv_real_distance);
        tv_real_speed= (TextView) view.findViewById(R.id.tv_real_speed);
        tv_avg_speed= (TextView) view.findViewById(R.id.tv_avg_speed);
        tv_total_distance= (TextView) view.findViewById(R.id.tv_total_distance);
        tv_total_time= (TextView) view.findViewById(R.id.tv_total_time);
        if (type == 0) {
            try {
                // Only type 0 adds the header, which is why the click listener offsets positions
                // by 2 instead of 1. addHeaderView runs before setAdapter, and any
                // IllegalStateException it throws is ignored.
                lv_notes.addHeaderView(view);
            } catch (java.lang.IllegalStateException e) {
            }
        }
        gpsAdapter.setFragmentManager(getActivity().getFragmentManager());
        gpsAdapter.setType(type);
        lv_notes.setAdapter(gpsAdapter);
        // Removes the trip at position from dbGpsList, marks it in the database by its dateRaw,
        // and subtracts its distance and time from the stored totals.
        gpsAdapter.setDeleteYoujiCallBack(new LvGspAdapter.DeleteYoujiCallBack() {
            @Override
            public void deleteCallBack(int position) {
                Log.e("zwh", "游记删除 : " + " position" + position + " size : " + dbGpsList.size());
                NewNotesNodatabase bean = dbGpsList.remove(position);
                gpsAdapter.setDbGpsList(dbGpsList);
                gpsAdapter.notifyDataSetChanged();
                // The database row is marked through SetBannedByDateRaw with "1", keyed by the
                // trip's dateRaw.
                notesDB.SetBannedByDateRaw(bean.getDateRaw(), "1");
                blankCheck();
                String timeConsumeSeconds=bean.getTimeConsumeSeconds();
                String distance=bean.getDistance();
                float newdistance = 0;
                float newtimeconsume = 0;
                float olddistance=preferencesUtil.getFloat("TotalDistance",0);
                float oldtimeconsume=preferencesUtil.getFloat("TotalTimeConsume",0);;
                // A trip without a distance subtracts 0 km.
                if (distance==null)distance="0";
                // Distance is in km. Time is turned into seconds for the subtraction, then back
                // into hours. With 12.5 km and 1.5 h stored and a trip of 2.5 km and 1800 s, the
                // new totals are 10.0 km and (5400 − 1800) / 3600 = 1.0 h, giving 10.0 km/h.
                newdistance=olddistance-Float.parseFloat(distance);
                newtimeconsume=oldtimeconsume*3600-Integer.parseInt(timeConsumeSeconds);//秒
                newtimeconsume=newtimeconsume/3600;//换算成小时
                // The totals are saved before the clamp below, so only the displayed values are
                // held at zero; a stored total can go below zero.
                preferencesUtil.setFloat("TotalDistance",newdistance);
                preferencesUtil.setFloat("TotalTimeConsume",newtimeconsume);
                if (newdistance<=0)newdistance=0;
                if (newtimeconsume<=0)newtimeconsume=0;
                float avgd=0;
                // Average speed stays 0 when no time remains, which avoids dividing by zero.
                if (newtimeconsume>0) {
                    avgd = (newdistance / newtimeconsume);
                }
                //刷新总里程
                Message msg1 = Message.obtain();
                msg1.what = MESSAGE_UPDATE_TOTAL_DISTANCE;
                msg1.obj = String.valueOf(df.format(newdistance));
                handler.sendMessage(msg1);
                Message msg2 = Message.obtain();
                msg2.what = MESSAGE_UPDATE_TOTAL_TIME;
                msg2.obj = String.valueOf(df.format(newtimeconsume));
                handler.sendMessage(msg2);
                Message msg3 = Message.obtain();
                msg3.what = MESSAGE_UPDATE_AVG_SPEED;
                msg3.obj =df.format(avgd) ;
                handler.sendMessage(msg3);

            }
        });
        lv_notes.setOnItemClickListener(new lv_item_click_Listener());
        // Passes the scroll state to the adapter through setScrollState. On idle the list is
        // redrawn, unless a pull refresh is in progress.
        lv_notes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e(TAG,"onScrollStateChanged : " + scrollState);
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        gpsAdapter.setScrollState(false);
                        if (!gpsAdapter.getPullRefreshState()) {
                            gpsAdapter.notifyDataSetChanged();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        gpsAdapter.setScrollState(true);
                        break;
                    // 用户抛动并滚动屏幕
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        gpsAdapter.setScrollState(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Shows the progress bar, then starts the background database load; both are handled after
        // initData returns.
        handler.sendEmptyMessage(MESSAGE_SHOW_PB);
        handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
    }


    private void loadSquare() {
    }

    /**
     * Fetches the banner list. A non-null result is cached under getShareTopList and parsed by
     * loadTop with isloadData false, which leads to MESSAGE_INIT_TOP. Failures are ignored and the
     * current banner stays.
     */
    private void getShareTopList() {
        ApiUtils.getSquareTop(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.result != null) {
                    preferencesUtil.setString("getShareTopList", responseInfo.result);
                    Log.d("zwh", "请求成功：" + responseInfo.result);
                    loadTop(responseInfo.result, false);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Parses on a new thread and only signals the handler; images and currentPage are written from
     * that thread before the message is sent. isloadData true sends MESSAGE_SHOW_GETTER_TOP, which
     * fetches the list from the network. False sends MESSAGE_INIT_TOP, which rebuilds the pager.
     * Empty or unparsable data sends nothing.
     */
    private void loadTop(String json, final boolean isloadData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SquareShareResult result = null;
                try {
                    result = JSON.parseObject(json, SquareShareResult.class);
                } catch (Exception e) {
                    // Unparsable JSON clears the cached copy so it is not parsed again.
                    preferencesUtil.setString("getShareTopList", null);
                    return;
                }
                if (result != null && result.data != null && result.data.size() > 0) {
                    images = result.data;
                    currentPage = 0;
                    if (isloadData) {
                        handler.sendEmptyMessage(MESSAGE_SHOW_GETTER_TOP);
                    } else {
                        handler.sendEmptyMessage(MESSAGE_INIT_TOP);
                    }
                }
            }
        }).start();
    }

    /**
     * Fetches the square categories. Each failure path ends with MESSAGE_STOP_REFREH so the list's
     * refresh header stops. With no network, MESSAGE_NO_NET_TIP shows a toast instead.
     */
    private void getTypeData(final boolean isDelay) {
        if (!NetUtil.hasNetEx(getActivity())) {
            handler.sendEmptyMessage(MESSAGE_NO_NET_TIP);
            return;
        }
        ApiUtils.GetShareType(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null) {
                    handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                    return;
                }
                String json = responseInfo.result;
                if (json == null) {
                    handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                    return;
                }
                Log.d("zwh", "请求成功" + json);
                refreshTypeData(json, isDelay, squareDatas);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("zwh", "请求失败");
                handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
            }
        });
    }

    /**
     * Caches the raw JSON under GetShareType. Then, on the handler's thread, it builds one empty
     * SquareData per category and sends the list as MESSAGE_SHOW_GETTER, whose handler requests
     * page 1 of each category. isDelay holds the message back 2000 ms. Unparsable JSON or missing
     * data sends nothing.
     */
    private void refreshTypeData(final String json, final boolean isDelay, final List<SquareData> squareDatas) {
        preferencesUtil.setString("GetShareType", json);
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<SquareData> datas = new ArrayList<>();
                ShareTypeResult result = null;
                try {
                    result = JSON.parseObject(json, ShareTypeResult.class);
                } catch (JSONException e) {
                    return;
                }
                if (result != null && result.getData() != null) {
                    for (SquareType type : result.getData()) {
                        SquareData data = new SquareData();
                        data.typeid = type.id;
                        data.typeName = type.name;
                        data.squareEntities = new ArrayList<>();
                        datas.add(data);
                    }
                    Message msg = new Message();
                    msg.what = MESSAGE_SHOW_GETTER;
                    Bundle b = new Bundle();
                    b.putSerializable("tempList", (Serializable) datas);
                    msg.setData(b);
                    if (isDelay) {
                        handler.sendMessageDelayed(msg, 2000);
                    } else {
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the square from cached JSON only: categories come from GetShareType, and each
     * category's entries from GetSquareList plus its id. The result goes out as
     * MESSAGE_SHOW_GETTER_TYPE_CACHE, whose handler shows it and then calls getTypeData(false) for
     * fresh data.
     */
    private void refreshTypeCacheData(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ShareTypeResult result = null;
                if (json != null) {
                    try {
                        result = JSON.parseObject(json, ShareTypeResult.class);
                    } catch (Exception e) {
                        // A cached category list that fails to parse is cleared from preferences.
                        preferencesUtil.setString("GetShareType", null);
                        return;
                    }
                }
                if (result == null || result.getData() == null) {
                    return;
                }
                ArrayList<SquareData> tempSquareDatas = new ArrayList<SquareData>();
                for (SquareType type : result.getData()) {
                    SquareData data = new SquareData();
                    data.typeid = type.id;
                    data.typeName = type.name;
                    data.squareEntities = new ArrayList<>();
                    String cache = preferencesUtil.getString("GetSquareList" + type.id, null);
                    SquareListResult squareListResult = null;
                    if (cache != null) {
                        try {
                            squareListResult = JSON.parseObject(cache, SquareListResult.class);
                        } catch (JSONException e) {
                            // An unparsable cached entry list ends the loop; categories built
                            // before it are still sent.
                            break;
                        }
                    }
                    // The counter is per category here, so each category holds up to 6 matching
                    // entries. For example, 10 cached entries of class 3 give category 3 its first
                    // 6. A category with no cached entries is left out of the result.
                    int i = 0;
                    if (squareListResult != null && squareListResult.getData() != null && squareListResult.getData().list != null && squareListResult.getData().list.size() > 0) {
                        for (SquareEntity entity : squareListResult.getData().list) {
                            if (data.typeid == entity.getClassid() && i < 6) {
                                data.squareEntities.add(entity);
                                i++;
                            }
                        }
                        tempSquareDatas.add(data);
                    }
                }
                if (tempSquareDatas != null && tempSquareDatas.size() > 0) {
                    Message msg = new Message();
                    msg.what = MESSAGE_SHOW_GETTER_TYPE_CACHE;
                    Bundle b = new Bundle();
                    b.putSerializable("tempList", (Serializable) tempSquareDatas);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Requests one page of entries for category cid. The raw response is cached under
     * GetSquareList plus cid, which refreshTypeCacheData later reads, and is then merged into
     * squareDatas by refreshData2.
     */
    private void GetSquareListWithType(int page, final int cid, final boolean isDelay) {
        if (!NetUtil.hasNetEx(getActivity())) {
            handler.sendEmptyMessage(MESSAGE_NO_NET_TIP);
            return;
        }
        ApiUtils.GetSquareListWithType(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null || responseInfo.result == null) {
                    handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                    return;
                }
                Log.d("zwh", "请求成功：" + responseInfo.result);
                preferencesUtil.setString("GetSquareList" + cid, responseInfo.result);
                refreshData2(responseInfo.result, cid, isDelay, squareDatas);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("zwh", "请求失败：");
                handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
            }
        }, page, cid);
    }

    /**
     * Appends matching entries to the SquareData objects of list in place. It sends
     * MESSAGE_REFRESH_DATA with that list even when the JSON is null or has no entries; only a
     * JSONException sends nothing. isDelay holds the message back 2000 ms.
     */
    private void refreshData2(final String json, final int cid, final boolean isDelay, final List<SquareData> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SquareListResult result = null;
                if (json != null) {
                    try {
                        result = JSON.parseObject(json, SquareListResult.class);
                    } catch (JSONException e) {
                        return;
                    }
                }
                if (result != null && result.getData() != null && result.getData().list != null && result.getData().list.size() > 0) {
                    // i is declared outside the category loop, so the cap of 6 counts entries
                    // across all categories together. If the first category takes 4, the rest can
                    // take at most 2 more.
                    int i = 0;
                    for (SquareData data : list) {
                        for (SquareEntity entity : result.getData().list) {
                            if (data.typeid == entity.getClassid() && i < 6) {
                                data.squareEntities.add(entity);
                                i++;
                            }
                        }
                    }
                }
                Message msg = new Message();
                msg.what = MESSAGE_REFRESH_DATA;
                Bundle b = new Bundle();
                b.putSerializable("tempList", (Serializable) list);
                msg.setData(b);
                if (isDelay) {
                    handler.sendMessageDelayed(msg, 2000);
                } else {
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Dot views for the banner, one per entry in images, rebuilt by initPoint.
     */
    private ImageView[] tips;
    /**
     * The dot at currentPage uses point_yel and the rest point_white. The 5 px params set first
     * are replaced by the LinearLayout params given to addView, so each dot is wrap_content with 8
     * px side margins. Must run after images is set, since the array size follows it.
     */
    private void initPoint() {
        tips = new ImageView[images.size()];
        // Clears the dots of an earlier build so repeated MESSAGE_INIT_TOP calls do not stack
        // them.
        if (tipsBox != null) {
            tipsBox.removeAllViews();

        }
        for (int i = 0; i < tips.length; i++) {
            ImageView img = new ImageView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(5, 5);
            img.setLayoutParams(params);
            tips[i] = img;
            if (i == currentPage) {
                img.setImageResource(R.drawable.point_yel);
            } else {
                img.setImageResource(R.drawable.point_white);
            }
            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pp.leftMargin = 8;
            pp.rightMargin = 8;
            tipsBox.addView(img, pp);
        }
    }
    /**
     * Banner index whose dot is highlighted. loadTop resets it to 0 and the banner's page listener
     * updates it.
     */
    private int currentPage = 0;
    /**
     * The adapter receives the images list object; later banner data is pushed with setImages in
     * MESSAGE_INIT_TOP.
     */
    private void initSquarePager() {
        spadapter = new SquarePagerAdapter(getActivity(), images);
        squatevPager.setAdapter(spadapter);
    }
    private List<ShareTop> images = new ArrayList<ShareTop>();
    SquarePagerAdapter spadapter;

    private LinearLayout tipsBox;


    /**
     * Moves the outer pager to page 0, which its page listener treats as the square page.
     */
    public void SwitchToPlayground(View v) {
        viewPager.setCurrentItem(0);

    }

    /**
     * Moves the outer pager to page 1; onClick reaches it with a null view.
     */
    public void SwitchToHuodong(View v) {


        viewPager.setCurrentItem(1);

    }

    //游记
    @BindView(id = R.id.lv_notes)
    private XListView lv_notes;

    @BindView(id = R.id.vp)
    private HzViewPager viewPager;

    @BindView(id = R.id.parent_cursor)
    private LinearLayout parent_cursor;

    @BindView(id = R.id.cursor)
    private View cursor;
    @BindView(id = R.id.activityTv)
    private TextView activityTv;

    @BindView(id = R.id.album_actionbar)
    private RelativeLayout album_actionbar;

    @BindView(id = R.id.titile_fenge_line)
    private View fengeLine;

    @BindView(id = R.id.ll_no_notes_tip)
    private LinearLayout ll_no_notes_tip;//没有播放记录的提示

    @BindView(id = R.id.no_networkly)
    private LinearLayout noNetWorkLy;//蜂窝数据提示

    @BindView(id = R.id.pb_notes)
    private ProgressBar pb_notes;//播放记录列表加载动画

    @BindView(id = R.id.titleLy)
    private LinearLayout titleLy;

    @BindView(id = R.id.titleTv)
    TextView titleTv;

    /**
     * Adapter of lv_notes; it receives dbGpsList through setDbGpsList whenever the list is
     * replaced.
     */
    private LvGspAdapter gpsAdapter;

    /**
     * Message codes for handler. Together with the square codes further down, SELECT_PAGE and the
     * -1 case, every value must differ; e.g. MESSAGE_REFRESH_DATA is 0 and COMPLETE_REFRESH is 3.
     */
    private static final int COMPLETE_REFRESH = 3;
    private static final int MESSAGE_SHOW_PB = 777;//显示进度条
    private static final int MESSAGE_HIDE_PB = 778;//隐藏进度条

    private static final int MESSAGE_NEW_GPS_REFRESH = 999;   //刷新列表
    private static final int MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN = 1004;
    private static final int MESSAGE_STOP_REFREH=1007;
    private static final int MESSAGE_SET_DPLIST = 345;
    private static final int MESSAGE_NO_NET_TIP = 1008;

    private static final int MESSAGE_UPDATE_TOTAL_TIME = 3001;
    private static final int MESSAGE_UPDATE_TOTAL_DISTANCE = 3002;
    private static final int MESSAGE_UPDATE_AVG_SPEED = 3003;

    /**
     * Cursor layout params. initViewpager creates them only for type 0, and
     * setImageViewPositionMargin reuses them.
     */
    private LinearLayout.LayoutParams lp;
    /**
     * Cursor left margins in px for page 0 and page 1, computed in initViewpager.
     */
    private double startLeft, completeRight;

    /**
     * Selects the layout: 0 shows the action bar, the totals header and the banner pager; any
     * other value shows a title bar with a back button. It must be set before initData, which
     * reads it, as does the click position mapping.
     */
    public int type = 0;
    /**
     * Banner step posted with a 3000 ms delay. SELECT_PAGE reposts it while the fragment is
     * visible and this field is non-null. Nulling the field in onPause or onHiddenChanged
     * therefore stops the cycle after the step already queued.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            Message message = new Message();
            message.what = SELECT_PAGE;
            handler.sendMessage(message);
        }
    };
    private NotesDataHelper notesDB; //数据库操作类
    private PreferencesUtil preferencesUtil;
    /**
     * Header TextViews. The tv_real_* views show the numbers; tv_total_distance, tv_total_time and
     * tv_avg_speed show the unit text set by the handler.
     */
    TextView tv_total_distance, tv_total_time, tv_avg_speed, tv_real_speed, tv_real_distance, tv_real_time;
    private ArrayList<NewNotesNodatabase> gpsList = null;
    /**
     * Trips from the database, replaced on each load in useDataBaseGetGPSList. It is null until
     * the first load finishes, and blankCheck and onPageSelected treat null as empty.
     */
    private List<NewNotesNodatabase> dbGpsList;
    /**
     * Set while useDataBaseGetGPSList runs, so an overlapping call returns without reading.
     */
    private boolean gettingDateFromSQLite = false;
    private DecimalFormat df;

    /**
     * Created at field initialisation, so it uses the looper of the thread that builds the
     * fragment. Background threads route every view update through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_SET_DPLIST:
                    gpsAdapter.setDbGpsList(dbGpsList);
                    gpsAdapter.notifyDataSetChanged();
                    break;
                // Each total message puts the number in a tv_real_* view and the unit in its
                // partner, e.g. "2.5" then " h".
                case MESSAGE_UPDATE_TOTAL_TIME:
                    String info = (String) msg.obj;
                    tv_real_time.setText(info);
                    tv_total_time.setText(" h");
                    break;
                case MESSAGE_UPDATE_TOTAL_DISTANCE:
                    String distance = (String) msg.obj;
                    tv_real_distance.setText(distance);
                    tv_total_distance.setText(" km");
                    break;
                case MESSAGE_UPDATE_AVG_SPEED:
                    String aspeed = (String) msg.obj;
                    tv_real_speed.setText(aspeed);
                    tv_avg_speed.setText(" km/h");
                    break;
                case MESSAGE_NEW_GPS_REFRESH:
                    gpsAdapter.setDbGpsList(dbGpsList);
                    gpsAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_SHOW_PB:
                    pb_notes.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_HIDE_PB:
                    pb_notes.setVisibility(View.GONE);
                    break;
                // The database read and any track distance work run on a fresh thread; results
                // come back as further messages to this handler.
                case MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN:
                    new Thread() {
                        public void run() {
                            useDataBaseGetGPSList();
                            super.run();
                        }

                    }.start();
                    break;
                // -1 stops load-more and, when index is at least 1, scrolls to that index. No
                // break follows, so the same message then runs the MESSAGE_REFRESH_DATA case as
                // well.
                case -1:
                    listview.stopLoadMore();
                    Bundle b=msg.getData();
                    if (b!=null){
                        int index=b.getInt("index");
                        if (index-1>=0)
                            listview.setSelection(index);
                    }
                    squareAdapter.notifyDataSetChanged();
                case MESSAGE_REFRESH_DATA:
                    listview.stopRefresh();
                    getBundleRefreshList(msg);
                    break;
                // Shows cached square data first, then asks the network for fresh categories.
                case MESSAGE_SHOW_GETTER_TYPE_CACHE:
                    listview.stopRefresh();
                    getBundleRefreshList(msg);
                    getTypeData(false);
                    break;
                // After the empty categories are shown, requests page 1 for each one; every reply
                // fills squareDatas through refreshData2.
                case MESSAGE_SHOW_GETTER:
                    getBundleRefreshList(msg);
                    for (SquareData data : squareDatas) {
                        GetSquareListWithType(1, data.typeid, false);
                    }
                    break;
                case MESSAGE_STOP_REFREH:
                    listview.stopRefresh();
                    break;
                case MESSAGE_NO_NET_TIP:
                    String text = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    listview.stopRefresh();listview.stopLoadMore();
                    break;
                // Advances the banner one page and wraps from the last image to 0; with 4 images,
                // item 3 goes to 0. isDestroyed is missing on platforms before API 17, hence the
                // NoSuchMethodError catch.
                case SELECT_PAGE:
                    if (getActivity()!=null && getActivity().isFinishing() == false) {
                        try {
                            if (getActivity().isDestroyed()) {
                                return;
                            }
                        } catch (NoSuchMethodError e) {
                        }
                        if (squatevPager != null && images != null && images.size() > 0) {
                            int i = squatevPager.getCurrentItem();
                            if (i == images.size() - 1) {
                                squatevPager.setCurrentItem(0);

                            } else {
                                squatevPager.setCurrentItem(i + 1);

                            }
                            // Recording the step time lets the runnable from sendRunnable skip a
                            // step that comes less than 3000 ms after this one.
                            lastTime = System.currentTimeMillis();
                            if (isVisible() && runnable != null) {
                                handler.postDelayed(runnable, 3000);
                            }

                        }

                    }
                    break;
                case COMPLETE_REFRESH://广场和游记刷新时的进度修改命令
                    blankCheck();
                    lv_notes.stopRefresh();
                    gpsAdapter.setPullRefreshState(false);
                    break;
                // Fetches the banner from the network again, unless the activity is finishing or
                // destroyed.
                case MESSAGE_SHOW_GETTER_TOP:
                    if (getActivity()!=null &&  getActivity().isFinishing() == false) {
                        try {
                            if (getActivity().isDestroyed()) {
                                return;
                            }
                        } catch (NoSuchMethodError e) {
                        }
                        getShareTopList();
                    }
                    break;
                // Reloads the banner pager with images and rebuilds the dots; removeAllViews first
                // drops the old page views.
                case MESSAGE_INIT_TOP:
                    if (getActivity()!=null &&  getActivity().isFinishing() == false) {
                        try {
                            if (getActivity().isDestroyed()) {
                                return;
                            }
                        } catch (NoSuchMethodError e) {
                        }
                        blankCheck();
                        squatevPager.removeAllViews();
                        spadapter.setImages(images);
                        spadapter.notifyDataSetChanged();
                        squatevPager.getAdapter().notifyDataSetChanged();
                        initPoint();
                    }
                    break;
                default:
                    break;
            }
        }
    };




    //广场
    private static final int MESSAGE_REFRESH_DATA=0 ;
    private static final int MESSAGE_SHOW_GETTER=8888;
    private static final int MESSAGE_SHOW_GETTER_TYPE_CACHE = 9999;
    private static final int MESSAGE_SHOW_GETTER_TOP = 5;
    private static final int MESSAGE_INIT_TOP = 4;

    /**
     * Static, so the last selected banner index is shared by every instance of this fragment.
     */
    public static int nCurItem = 0;

    /**
     * Banner pager that initViewpager finds in square_head_view.
     */
    private ViewPager squatevPager;
    /**
     * Pages of the outer viewPager; initViewpager adds the trip list page.
     */
    private ArrayList<View> mViews = new ArrayList<View>();
    View headview = null;
    float startX = 0, startY = 0, y1 = 0, y2 = 0;

    /**
     * Runs off the main thread. It loads every trip and publishes the list, then folds trips not
     * yet counted into the stored totals. Time is added for trips without isTimeContained and
     * distance for trips without isDistanceContained. Each counted trip is written back through
     * saveTimeConsume or saveDistance.
     */
    private void useDataBaseGetGPSList() {
        if (!gettingDateFromSQLite) {
            gettingDateFromSQLite = true;
            Log.e(TAG, "######################useDataBaseGetGPSList########################");
            handler.sendEmptyMessage(MESSAGE_SHOW_PB);
            // The thread replaces dbGpsList; the adapter sees the new list only when
            // MESSAGE_SET_DPLIST is handled.
            dbGpsList = notesDB.getData();
            Log.e(TAG, "从数据库获取数据 ::" + dbGpsList.size());
            gettingDateFromSQLite = false;
            handler.sendEmptyMessage(MESSAGE_HIDE_PB);
            handler.sendEmptyMessage(COMPLETE_REFRESH);
            handler.sendEmptyMessage(MESSAGE_SET_DPLIST);
            //时间计算
            float oldTotalTimeConsume=preferencesUtil.getFloat("TotalTimeConsume",0);
            float oldTotalDistance =preferencesUtil.getFloat("TotalDistance",0);
            // Sums the seconds of uncounted trips; e.g. 1800 + 5400 = 7200 s adds 2.0 h to
            // TotalTimeConsume.
            long timeTemp=0;
            for (int i = 0;i<dbGpsList.size();i++) {
                NewNotesNodatabase bean = dbGpsList.get(i);
                Log.e(TAG, "getDateRaw ::" + bean.getDateRaw());
                if (bean.isTimeContained()) {
                    Log.e(TAG, bean.getDateRaw()+" 时间计算 跳过");
                    continue;
                }else {
                    timeTemp+=Long.parseLong(bean.getTimeConsumeSeconds());
                    notesDB.saveTimeConsume(bean.getDateRaw(), bean.getTimeConsumeSeconds());
                }
            }
            float hour= timeTemp/3600F;
            // A local formatter with the same one-decimal pattern is used here instead of the df
            // field.
            DecimalFormat df = new DecimalFormat("0.0");
            oldTotalTimeConsume+=hour;
            preferencesUtil.setFloat("TotalTimeConsume",oldTotalTimeConsume);
            Message msg = Message.obtain();
            msg.what = MESSAGE_UPDATE_TOTAL_TIME;
            msg.obj = String.valueOf(df.format(oldTotalTimeConsume));
            handler.sendMessage(msg);

            float totalDistance=0;
            for (int i = 0;i<dbGpsList.size();i++) {
                NewNotesNodatabase bean = dbGpsList.get(i);
                if (bean.isDistanceContained()){
                    Log.e(TAG, bean.getDateRaw()+" 路程计算 跳过");
                    continue;
                }else {
                    // A stored distance is already in km and is added as it is.
                    if (bean.getDistance() != null) {
                        oldTotalDistance += Float.parseFloat(bean.getDistance());
                    } else if (preferencesUtil.getString(bean.getDateRaw(), null) != null) {
                        GpsBeanSave gpsBeanSave = GpsUtils.GetGaoDeLatLngList(preferencesUtil.getString(bean.getDateRaw(), null).getBytes(), true, true);

                        List<LatLng> gaodeList = gpsBeanSave.latLngs;
                        LatLng follower = null;
                        float distance=0;
                        // Sums the straight-line metres between each point and the one before it.
                        // Legs of 300 m and 700 m give 1000 m, which is saved as "1.0" km.
                        for (LatLng item : gaodeList) {
                            if (follower != null) {
                                distance += AMapUtils.calculateLineDistance(item, follower);
                            }
                            follower = item;
                        }
                        bean.setDistance(String.valueOf(distance / 1000));
                        totalDistance+=distance;
                        notesDB.saveDistance(bean.getDateRaw(), String.valueOf(distance / 1000));
                    }
                }
            }
            // totalDistance is in metres, so it is divided by 1000 before joining the km total; a
            // negative total is stored as 0.
            oldTotalDistance+=totalDistance/1000F;
            if (oldTotalDistance<0) oldTotalDistance=0;
            preferencesUtil.setFloat("TotalDistance",oldTotalDistance);
            Message msg1 = Message.obtain();
            msg1.what = MESSAGE_UPDATE_TOTAL_DISTANCE;
            msg1.obj = String.valueOf(df.format(oldTotalDistance));
            handler.sendMessage(msg1);

            float avgspeed=0;
            // Speed in km/h; it stays 0 when no time has been recorded.
            if (oldTotalTimeConsume>0) {
                avgspeed = (oldTotalDistance / oldTotalTimeConsume);
            }
            Message msg2 = Message.obtain();
            msg2.what = MESSAGE_UPDATE_AVG_SPEED;
            msg2.obj=String.valueOf(df.format(avgspeed));
            handler.sendMessage(msg2);

        }
    }

    /**
     * Streams a track file line by line. A line "#" separates segments, and each finished segment
     * goes to GpsUtils.newProcessYIduanLuCheng together with notesDB. Returns false on any
     * exception, including a 2000 ms connect or read timeout.
     */
    private boolean ProcessLinesDirectlyFromUrl(String targeturl){
        boolean result = true;
        StringBuilder pathTemp = new StringBuilder();
        BufferedReader in = null;
        try {
            URL oracle = new URL(targeturl);
            URLConnection yc = oracle.openConnection();
            yc.setConnectTimeout(2000);
            yc.setReadTimeout(2000);
            in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

            // Follower is the previous line and Pioneer the current one. Data lines are joined
            // with "!" inside a segment, while the line right after "#" starts a new segment
            // without it. The first line is never appended, since Follower is still null at that
            // point.
            String Follower = null;
            String Pioneer = null;
            // For the lines #, a, b, #, c, the segments handed over are "a!b" at the second # and
            // "c" after the loop.
            while ((Pioneer = in.readLine()) != null)
            {
                if (Pioneer.equalsIgnoreCase("#") && Follower != null)
                {
                    GpsUtils.newProcessYIduanLuCheng(preferencesUtil,pathTemp, notesDB);
                    pathTemp  = new StringBuilder();
                }

                if (!Pioneer.equalsIgnoreCase("#") && Follower != null)
                {
                    if (Follower.equalsIgnoreCase("#"))
                    {
                        pathTemp.append(Pioneer);
                    }
                    else
                    {
                        pathTemp.append("!" +Pioneer);
                    }
                }
                Follower = Pioneer;
            }

            // The last segment has no closing "#", so it is handed over here. This also runs with
            // an empty builder when the file ends on "#".
            GpsUtils.newProcessYIduanLuCheng(preferencesUtil,pathTemp, notesDB);
        } catch (Exception e1) {
            result = false;
            Log.e(TAG, e1.toString());
        } finally {
            if ( in != null ){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reads gpsfolder and the gpsdata name set from the device's list, then downloads every file
     * on an RxJava io thread. On completion, back on the main thread, it closes the refresh and
     * reloads trips from the database so new segments appear. A parse failure closes the refresh
     * at once.
     */
    private void processJson(String raw){
        try {
            HashMap<String,Object> map = GpsUtils.parseGpsJson(raw);
            String folder = (String) map.get("gpsfolder");
            final String URL_DownloadGps = "http://"+ VLCApplication.getInstrance().ip + "/"+folder +"/";
            final HashSet<String> list = (HashSet<String>) map.get("gpsdata");
            Observable.create(new Observable.OnSubscribe<Object>() {
                //在这里处理需要耗时的事件
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    // Files are processed one after another; a failed file is only logged and the
                    // loop goes on.
                    for (String gps:list){
                        String url = URL_DownloadGps + gps;
                        boolean resule = ProcessLinesDirectlyFromUrl(url);
                        Log.e(TAG,gps + "在线处理结果 : " + resule);
                    }
                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(Schedulers.io())//事件执行在子线程
                    .observeOn(AndroidSchedulers.mainThread())//监听在Android主线程
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            Log.e(TAG,"onCompleted");
                            handler.sendEmptyMessage(COMPLETE_REFRESH);
                            handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onNext(Object o) {
                        }
                    });
        } catch (org.json.JSONException e) {
            Log.e(TAG,e.toString());
            e.printStackTrace();
            handler.sendEmptyMessage(COMPLETE_REFRESH);
        }
    }

    /**
     * Moves the cursor by setting its left margin. lp exists only for type 0, and both callers
     * check type first.
     */
    private void setImageViewPositionMargin(int marginLeft) {
        lp.setMargins(marginLeft, 0, 0, 0);
        cursor.setLayoutParams(lp);
    }

    /**
     * Builds the outer pager with the trip list page and the banner head view. It binds lv_notes
     * from that page with pull refresh on and pull-load off, and for type 0 it places the tab
     * cursor.
     */
    private void initViewpager() {

        if (type == 0 && false) {
            View viewVideolist = null;
            listview = (XListView)  viewVideolist.findViewById(R.id.listview);
            listview.setVisibility(View.GONE);
            listview.setPullLoadEnable(false);
        }
        View view = View.inflate(getActivity(), R.layout.activity_play_note_item_view_note, null);
        mViews.add(view);
        headview = View.inflate(getActivity(), R.layout.square_head_view, null);
        squatevPager= (ViewPager) headview.findViewById(R.id.viewpager_device);
        tipsBox= (LinearLayout) headview.findViewById(R.id.tipsBox);
        ll_no_notes_tip.setVisibility(View.VISIBLE);
        lv_notes = (XListView) view.findViewById(R.id.lv_notes);
        lv_notes.setXListViewListener(this);
        lv_notes.setPullRefreshEnable(true);
        lv_notes.setPullLoadEnable(false);

        // Cursor centres sit at a quarter and at three quarters of the screen width less 160 dp.
        // For a 1080 px width at density 2: 1080 − 320 = 760, the cursor is 160 px, so startLeft =
        // 190 − 80 = 110 and completeRight = 570 − 80 = 490.
        if (type == 0) {
            // 可用宽度(px)：屏幕宽度减去160dp
            int windows_width_dp = VLCApplication.getInstrance().WIDTH - DensityUtil.dip2px(getActivity(), 160);

            int cursor_width = DensityUtil.dip2px(getActivity(), 80);
            startLeft = windows_width_dp * 0.25 - cursor_width / 2;
            completeRight = windows_width_dp * 0.75 - cursor_width / 2;
            lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 80), DensityUtil.dip2px(getActivity(), 3));
            lp.setMargins((int) startLeft, 0, 0, 0);//设置左上右下,按照比例设置
            cursor.setLayoutParams(lp);
        }
        viewPager.setAdapter(new ViewPagerAdapter(mViews));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Shows the no-data or no-network tip for the page now selected, using squareDatas for
            // page 0 and dbGpsList for page 1.
            @Override
            public void onPageSelected(int arg0) {
                Log.d(TAG, "onPageSelected : " + arg0);
                switch (arg0) {

                    case 0://广场
                        Log.e(TAG, "滑动到广场界面");
                        if (squareDatas != null && squareDatas.size() > 0) {
                            ll_no_notes_tip.setVisibility(View.GONE);
                            noNetWorkLy.setVisibility(View.GONE);
                        } else {
                            if (!NetUtil.hasNetEx(getActivity())) {
                                ll_no_notes_tip.setVisibility(View.GONE);
                                noNetWorkLy.setVisibility(View.VISIBLE);
                            } else {
                                ll_no_notes_tip.setVisibility(View.VISIBLE);
                                noNetWorkLy.setVisibility(View.GONE);
                            }
                        }
                        break;

                    case 1://游记
                        Log.e(TAG, "滑动到游记界面");
                        if (dbGpsList != null && dbGpsList.size() > 0) {
                            ll_no_notes_tip.setVisibility(View.GONE);
                            noNetWorkLy.setVisibility(View.GONE);
                        } else {
                            ll_no_notes_tip.setVisibility(View.VISIBLE);
                            noNetWorkLy.setVisibility(View.GONE);
                        }

                        break;
                }
            }


            // Slides the cursor with the swipe offset. With the values above, swiping from page 0
            // at offset 0.5 gives margin = 110 + 380 × 0.5 = 300.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                switch (arg0) {

                    case 0:
                        if (type == 0) {
                            setImageViewPositionMargin((int) (startLeft + (completeRight - startLeft) * arg1));
                        }
                        break;
                    case 1:
                        if (type == 0) {
                            setImageViewPositionMargin((int) (completeRight - (completeRight - startLeft) * arg1));
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        squatevPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Moves the dot highlight from currentPage to the new page. Any exception, such as
            // tips not yet built, is ignored, and the new index is then not recorded.
            @Override
            public void onPageSelected(int arg0) {
                try {
                    if (type == 0) {
                        tips[currentPage].setImageResource(R.drawable.point_white);
                        tips[arg0].setImageResource(R.drawable.point_yel);
                    }
                    currentPage = arg0;
                    nCurItem = arg0;
                } catch (Exception e) {
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        // Pending messages and the auto-scroll runnable are dropped, so nothing touches views
        // after destroy; the trip rows' maps are released.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        gpsAdapter.onDestroy();
        super.onDestroy();
    }

    /**
     * The three checks reduce to one: blankCheck runs only when the event text equals
     * GetAppVideoList-noNet, ignoring case.
     */
    public void onEventMainThread(BusEvent event) {

        if (!event.getText().equalsIgnoreCase("ParseAppVideoList")
                && !event.getText().equalsIgnoreCase("GetAppVideoList-onFailure")
                && event.getText().equalsIgnoreCase("GetAppVideoList-noNet")) {
            blankCheck();
        }
    }

    /**
     * Decides between the empty-list tip and the no-network tip. The square branch is used only
     * when listview exists and page 0 is shown; it counts as non-empty when either squareDatas or
     * the banner images has entries. Otherwise the trip list decides, and both null and empty show
     * the empty tip.
     */
    private void blankCheck() {
        Log.e(TAG, "blankCheck");
        if (viewPager == null) return;
        if (listview != null && viewPager.getCurrentItem() == 0) {//广场
            if ((squareDatas != null && squareDatas.size() > 0)||(images!=null&&images.size()>0)) {
                ll_no_notes_tip.setVisibility(View.GONE);
                noNetWorkLy.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
            } else {
                if (!NetUtil.hasNetEx(getActivity())) {
                    ll_no_notes_tip.setVisibility(View.GONE);
                    noNetWorkLy.setVisibility(View.VISIBLE);
                    if(listview!=null)
                    listview.setVisibility(View.VISIBLE);
                } else {
                    ll_no_notes_tip.setVisibility(View.VISIBLE);
                    noNetWorkLy.setVisibility(View.GONE);
                }
            }
        } else {
            if (dbGpsList==null){
                Log.e(TAG, "blankCheck note Null");
                ll_no_notes_tip.setVisibility(View.VISIBLE);
                noNetWorkLy.setVisibility(View.GONE);
            }else if(dbGpsList.size()==0) {
                Log.e(TAG, "blankCheck note 0");
                ll_no_notes_tip.setVisibility(View.VISIBLE);
                noNetWorkLy.setVisibility(View.GONE);
            }else {
                ll_no_notes_tip.setVisibility(View.GONE);
                noNetWorkLy.setVisibility(View.GONE);
            }
        }

    }



    /**
     * Restarts the banner cycle, creating the runnable again if onPause set it to null.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("zwh", "onResume");
        sendRunnable();
    }

    /**
     * A runnable made here differs from the field's initial one: it sends SELECT_PAGE only when at
     * least 3000 ms have passed since lastTime. With the last step at 10000 ms, a run at 12000 ms
     * sends nothing and is not reposted.
     */
    private void sendRunnable() {
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis()-lastTime>=3000) {
                        Message message = new Message();
                        message.what = SELECT_PAGE;
                        handler.sendMessage(message);
                    }
                }
            };
        }
        // Each call posts one more run, so two calls without a pause in between queue two runs.
        if (handler != null && runnable != null)
            handler.postDelayed(runnable, 3000);
    }

    /**
     * Showing the fragment again restarts the cycle; hiding it nulls the field so SELECT_PAGE
     * stops reposting.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {                /*重新显示到最前面*/
            sendRunnable();
        } else {                     /*切换到后台*/
            runnable = null;
        }
    }

    /**
     * Nulling runnable stops the banner from rescheduling; a run already queued still fires once.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("zwh", "onPause");
        runnable = null;
    }
}
