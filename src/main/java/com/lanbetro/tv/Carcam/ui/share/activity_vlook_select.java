/*
 * Lets the user pick a share category from a list, then posts the chosen SquareType through
 * EventBus and closes. The list is filled first from the JSON cached under "GetShareType" and then
 * refreshed from the server. Each result goes through refreshData, which puts a synthetic first
 * row in front of the server's types. A main-thread Handler redraws the adapter (0), stops the
 * pull-to-refresh (1), or shows a no-network toast and stops it (2).
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.adapter.TypeAdapter;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTypeResult;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class activity_vlook_select extends BaseActivity implements XRefreshView.XRefreshViewListener {
    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.squareRefreshView)
    XRefreshView xRefreshView;
    @BindView(id = R.id.listview)
    ListView listview;
    private TypeAdapter adapter;
    /**
     * refreshData replaces this with the parsed list; once data has loaded, index 0 holds the
     * synthetic row.
     */
    private List<SquareType> squareTypes;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vlook_select);
    }

    PreferencesUtil preferencesUtil=null;
    @Override
    public void initData() {
        super.initData();
        titleTv.setText(getString(R.string.sel_activity));
        squareTypes=new ArrayList<>();
        preferencesUtil=new PreferencesUtil(this);
        xRefreshView.setXRefreshViewListener(this);
        adapter=new TypeAdapter(this,squareTypes);
        listview.setAdapter(adapter);
        // Cached types appear at once and a request still follows, so the list may redraw when
        // fresh data arrives.
        String json=getTypeCache();
        if(json!=null){                    //如果缓存不为空，直接显示数据
                refreshData(json);
                getTypeData();            //再请求数据
        }else{
            getTypeData();
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the synthetic entry and is ignored. No header view is added here, so
                // the position indexes squareTypes directly.
                if (position != 0) {
                    SquareType squareType = squareTypes.get(position);
                    EventBus.getDefault().post(squareType);
                    activity_vlook_select.this.finish();
                }
            }
        });
    }
    /**
     * Without network this sends 2; otherwise every outcome ends with message 1 to stop the
     * refresh. A body is shown first and then cached, so the next launch starts from it.
     */
    private void getTypeData() {
       if(!NetUtil.hasNetEx(getApplicationContext())){
           handler.sendEmptyMessage(2);
       }else{
           ApiUtils.GetShareType(new RequestCallBack<String>() {
               @Override
               public void onSuccess(ResponseInfo<String> responseInfo) {
                   if(responseInfo==null)
                       handler.sendEmptyMessage(1);
                   else{
                       String json=responseInfo.result;
                       Log.d("dbg","请求成功"+json);
                       if(json==null){
                           handler.sendEmptyMessage(1);
                       }else{
                           refreshData(json);
                           preferencesUtil.setString("GetShareType", json);
                           handler.sendEmptyMessage(1);
                       }
                   }
               }

               @Override
               public void onFailure(HttpException error, String msg) {
                   Log.d("dbg","请求失败");
                   handler.sendEmptyMessage(1);
               }
           });
       }
    }
    /**
     * Malformed JSON returns without sending any message. When data is present, a row with id -1
     * and the "activity" label is inserted at index 0 of the parsed list. When data is absent, the
     * old list stays. Message 0 then redraws.
     */
    private void refreshData(String json){
        ShareTypeResult result = null;
        if(json!=null){
            try {
                result = JSON.parseObject(json,ShareTypeResult.class);
            } catch (JSONException e) {
                return;
            }
        }
        if(result!=null&&result.getData()!=null){
            SquareType squareType3 = new SquareType();
            squareType3.name=getString(R.string.activity);
            squareType3.id=-1;
            squareTypes = result.getData();
            squareTypes.add(0,squareType3);
            adapter.setDbGpsList(squareTypes);
        }
        handler.sendEmptyMessage(0);
    }
    private String getTypeCache() {
        return preferencesUtil.getString("GetShareType",null);
    }
    Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://得到数据
                    adapter.notifyDataSetChanged();
                    break;
                case 1://请求结束或出错时
                    xRefreshView.stopRefresh();
                    break;
                case 2://没有网络时
                    String text=getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(activity_vlook_select.this,text,Toast.LENGTH_SHORT).show();
                    xRefreshView.stopRefresh();
                    break;
            }
        };
    };

    @Override
    public void onRefresh() {
        getTypeData();
    }

    @Override
    public void onLoadMore(boolean isSlience) {

    }

    @Override
    public void onRelease(float direction) {

    }

    @Override
    public void onHeaderMove(double offset, int offsetY) {

    }

}
