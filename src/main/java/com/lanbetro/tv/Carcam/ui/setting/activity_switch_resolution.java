/*
 * Lists the recording modes the camera supports and lets the user pick one. The list is fetched
 * over HTTP on create and on each pull-down refresh, then parsed from JSON on the handler. The row
 * matching the saved "recordmode" preference is marked on. Tapping a row sends that mode's id as a
 * record-mode config command through the bound TCP service. The geting flag blocks further taps
 * until the send fails or the camera's reply event arrives, and a failed reply restores the mark
 * to the saved preference value.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.ui.setting.adapter.ResolutionSwiAdapter;
import com.lanbetro.tv.Carcam.ui.setting.entity.ResolutionResult;
import com.lanbetro.tv.Carcam.ui.setting.entity.SwitchResolution;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class activity_switch_resolution extends Activity implements View.OnClickListener, XListView.IXListViewListener {

    private final String TAG = "activity_resolution";

    /**
     * Level of the last send that went out successfully; written in the handler.
     */
    private int temp_level = 0;//暂时保存

    private Dialog dialog;

    private TextView title;

    private XListView listView;

    /**
     * Rows shown by the list. The list is replaced as a whole only when a fetched list is
     * non-empty, and each item's switchOn flag drives which row appears selected.
     */
    private List<SwitchResolution> data  = new ArrayList<SwitchResolution>();

    private ResolutionSwiAdapter swiAdapter;//自定义适配器

    private PreferencesUtil preferencesUtil;

    private String please_connect_machine;

    private  TCPService TCPService;


    /**
     * Handles two kinds of message: send results for the record-mode command, and fetched JSON
     * posted by getList with what = 1.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TCPCommandConstant.CMD_SETFUNC_RECORD_MODE_CFG:
                    boolean result = (boolean)msg.obj;
                    // A successful send marks the chosen row at once and keeps geting true until
                    // the reply event. A failed send clears geting so the user can tap again.
                    if(result){
                        geting = true;
                        temp_level = msg.arg1;
                        reFreshUI(msg.arg1);
                    }
                    else{
                        geting = false;
                        dialog = new ErrorDialog(activity_switch_resolution.this, please_connect_machine);
                        dialog.show();
                    }
                    break;

                case 1:
                    // The refresh header is stopped before parsing, so it ends even when the JSON
                    // is bad.
                    listView.stopRefresh();
                    String json = (String)msg.obj;
                    if(json != null){

                        ResolutionResult resolutionResult = null;
                        try {
                            resolutionResult = JSON.parseObject(json, ResolutionResult.class);
                            // An empty or missing list keeps the current rows. The saved mode
                            // defaults to "-1", which matches no id, so then no row is marked;
                            // with a saved "3", only the row with id 3 is on.
                            if(resolutionResult != null && resolutionResult.recordmodesupportlist != null && resolutionResult.recordmodesupportlist.size() > 0) {
                                data = resolutionResult.recordmodesupportlist;
                                String res_mode=preferencesUtil.getString("recordmode", "-1");
                                Log.d("zwh","分辨率切换"+res_mode);
                                for(SwitchResolution d:data){
                                    d.switchOn = (""+d.id).equals(res_mode);
                                }
                                swiAdapter.setData(data);
                            }
                            
                            // Runs after every parse that does not throw; a JSONException skips it
                            // and leaves the list as it was.
                            listView.setAdapter(swiAdapter);
                        } catch (JSONException e) {
                            break;
                        }

                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolution_switch);
        TCPService = new TCPService();
        title = (TextView) findViewById(R.id.titleTv);
        title.setText(getString(R.string.machine_Resolution_command_s));

        swiAdapter = new ResolutionSwiAdapter(this, data);

        listView = (XListView) findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(swiAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while a send or its reply is pending.
                if(geting)return;
                // The clicked position is reduced by one to index data, so position 1 selects the
                // first entry.
                SwitchResolution d=data.get(position-1);
                Log.d("zwh","设置项="+d.width+"x"+d.height+"@"+d.framerate+"fps"+d.bitrate/1000+"Mbps");
                // Set before sending, so a second tap during the round trip is dropped.
                geting=true;
                setResolutionLevel(d.id);
            }
        });
        // Created before getList, so the handler can read the saved mode when the list arrives.
        preferencesUtil = new PreferencesUtil(this);
        please_connect_machine = getResources().getString(R.string.please_connect_machine);
        EventBus.getDefault().register(this);
        GobindService();
        getList();
    }
    public void getList(){
        // The response comes back as a callback; it is posted to the handler with what = 1, and
        // failures are only logged. Either ends a pull-down refresh.
        ApiUtils.getResolutionList(new RequestCallBack<String>() {
            // A null response or body posts nothing, and the refresh header is not stopped on this
            // path.
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.result != null) {
                    Log.d("zwh","请求成功："+responseInfo.result);
                    String json = responseInfo.result;
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("zwh","请求失败："+msg);
                listView.stopRefresh();
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (TCPService != null)
            unbindService(TCPService);
    }

    public void back(View view) {
        finish();
    }

    private void GobindService(){
        Intent TCPCommService = new Intent(activity_switch_resolution.this, com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService.class);
        bindService(TCPCommService, TCPService, activity_switch_resolution.this.BIND_AUTO_CREATE);
    }

    /**
     * True from a tap until the send fails or a reply event arrives; guards onItemClick.
     */
    boolean geting=false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every click, whatever the view, only warns when the camera is not connected.
            default:

                if (!Constant.CarRecordContant.bConnected) {
                    dialog = new ErrorDialog(activity_switch_resolution.this, please_connect_machine);
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Reply code 0 clears geting and re-marks the row from the saved "recordmode" preference. Code
     * 1 clears geting and keeps the row that was marked when the send succeeded. A non-numeric
     * saved value makes parseInt throw; that exception is caught and logged, with geting already
     * cleared.
     */
    public void onEventMainThread(BusEvent event) {
        try {
            if (event.getText().equals("setfunc_record_mode_cfg_reply")) {
                Log.e(TAG, event.getCommandreply() + "");
                if (event.getCommandreply() == 0) {
                    geting=false;
                    ToastUtil.getShortToast(this, R.string.set_fail);
                    String gsensor = preferencesUtil.getString("recordmode", "-1");
                    reFreshUI(Integer.parseInt(gsensor));
                } else if (event.getCommandreply() == 1) {
                    geting=false;
                    ToastUtil.getShortToast(this, R.string.set_success);
                }
            }

        }
        catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }



    /**
     * 更新UI
     * @param level
     */
    private void reFreshUI(int level){
        updateUI(level);
    }


    private void updateUI(int level){
        for(SwitchResolution d:data){
            // Ids are compared as strings. Level 2 marks only rows whose id prints as "2", and -1
            // unmarks every row.
            d.switchOn = (""+d.id).equals(""+level);
        }
        swiAdapter.notifyDataSetChanged();
    }
    /**
     * 分辨率设置
     *
     * @param level
     */
    private void setResolutionLevel(final int level) {
        // Nothing is sent when the service is not available.
        if (TCPService.getmTCPCommService() != null) {

            TCPService.getmTCPCommService().SendConfigToCarcam(TCPCommandConstant.CMD_SETFUNC_RECORD_MODE_CFG, level, new CommMsgCallBack() {
                @Override
                public void onCommMsgSendResult(boolean result) {
                    Message message = new Message();
                    message.what = TCPCommandConstant.CMD_SETFUNC_RECORD_MODE_CFG;
                    // The level travels in arg1, so the handler knows which row to mark on
                    // success.
                    message.arg1 = level;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        getList();
    }

    /**
     * Load-more is disabled in onCreate, so this has nothing to do.
     */
    @Override
    public void onLoadMore() {

    }


}
