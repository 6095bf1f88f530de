/*
 * Shows the recorder's videos as pages of thumbnail grids, fetched as JSON over HTTP from the
 * device whose address is held in VLCApplication. There are four fixed pages (loop, relate,
 * exception, monitoring); a fifth page for a second camera is added when a have_back_video
 * EventBus event arrives. Request callbacks parse each response into a *Temp list and post a
 * handler message, and the handler copies that list into the display list given to the page's
 * adapter. Multi-select mode collects tapped items into static sets on VLCApplication, and the
 * back arrow then hands them to one reusable download dialog. Each successful download of a common
 * or alarm video asks the bound TCP service to delete that file on the device; a normal tap plays
 * the video, and a bean posted back from the player is downloaded on the next onResume.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.RxBus;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.tab.adapter.ViewPagerAdapter;
import com.lanbetro.tv.Carcam.ui.video.adapter.GridViewLoopVideoAdapter;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * 视频浏览
 */
public class VideoBrowseActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag used by the list requests and JSON parsers; the download callbacks log under their
     * own literal tag instead.
     */
    private final String TAG = "VideoBrowseActivity";
    private ImageView backArrow;
    /**
     * Placeholder layouts, one per fixed page, that the handler shows when the matching display
     * list is empty and hides when it has items.
     */
    private RelativeLayout
            noXrefreshLoop,
            noXrefreshRelate,
            noXrefreshException,
            noXrefreshMonitor;
    /**
     * Empty-list placeholder of the second-camera page. It stays null until that page is inflated,
     * which is why the second-camera refresh message checks it before use.
     */
    private RelativeLayout
            noXrefreshSecondary;
    private TextView tv_change_mode;
    private TextView tv_second_camera;
    /**
     * Maps a page index to its tab title so ReFreshTvTitle can highlight the current page.
     * initViews fills keys 0 to 3; key 4 is put only when the second-camera page is added.
     */
    private HashMap<Integer, TextView> tv_titles = new HashMap<Integer, TextView>();
    private ViewPager vp_video;
    /**
     * Views handed to the ViewPager adapter. The second-camera view is appended later, and a new
     * adapter is built over this list at that point.
     */
    private ArrayList<View> mViewsViewPager;
    /**
     * While true, a grid tap toggles selection instead of playing, the back arrow starts a batch
     * download instead of finishing, and the pull-to-refresh views are told to forbid refreshing
     * so a reload cannot replace the list under a pending selection.
     */
    private boolean MultiSelectMode = false;
    /**
     * Each category has a display list, which is what its adapter and the click listener index,
     * and a Temp list that the JSON parsers fill. Only the handler copies Temp into the display
     * list, so the adapter's list changes only inside handleMessage.
     */
    private List<OnlineVideoBean>
            OnlineLoopList = new ArrayList<OnlineVideoBean>(),
            OnlineLoopListTemp = new ArrayList<OnlineVideoBean>();
    private List<OnlineVideoBean>
            OnlineMonitorList = new ArrayList<OnlineVideoBean>(),
            OnlineMonitorListTemp = new ArrayList<OnlineVideoBean>();
    private List<OnlineVideoBean>
            OnlineRelateList = new ArrayList<OnlineVideoBean>(),
            OnlineRelateListTemp = new ArrayList<OnlineVideoBean>();
    private List<OnlineVideoBean>
            OnlineExceptionList = new ArrayList<OnlineVideoBean>(),
            OnlineExceptionListTemp = new ArrayList<OnlineVideoBean>();
    private List<OnlineVideoBean>
            OnlineSecondaryList = new ArrayList<OnlineVideoBean>(),
            OnlineSecondaryListTemp = new ArrayList<OnlineVideoBean>();
    /**
     * What codes handled by the single handler below. The values must stay distinct because
     * handleMessage switches on them.
     */
    private final int
            MESSAGE_REFRESH_LOOP_VIDEO = 1,
            MESSAGE_REFRESH_RELATE_VIDEO = 2,
            MESSAGE_REFRESH_EXCEPTION_VIDEO = 3,
            MESSAGE_REFRESH_MONITORING_VIDEO = 4,
            MESSAGE_REFRESH_RESET_MULTISELECT = 5;
    private final int
            MESSAGE_LOOP_STOPREFRESH = 6,
            MESSAGE_RELATE_STOPREFRESH = 7,
            MESSAGE_SHOW_SECONDCAMERA = 8,
            MESSAGE_SHOW_SECONDCAMERA_REFRESH = 12,
            MESSAGE_SECONDCAMERA_STOPREFRESH = 13,
            MESSAGE_INTERNET_ERROR = 10,
            MESSAGE_RETURN_DOWNLOAD_VIDEO = 11;
    /**
     * Pull-to-refresh containers of the four fixed pages. All share mXrefreshViewListener, which
     * picks the request from the current page index.
     */
    private XRefreshView
            XrefreshLoop,
            XrefreshMonitor,
            XrefreshException,
            XrefreshRelate;
    /**
     * Created only with the second-camera page, so every use outside that handler case is
     * null-checked.
     */
    private XRefreshView XrefreshSecondaryCamera;
    private MGridViewOnItemClickListener mGridViewOnItemClickListener;
    /**
     * Adapters of one class, told apart by setType values 0 to 4 that match the page indices used
     * everywhere else in this activity.
     */
    private GridViewLoopVideoAdapter
            gridViewLoopAdapter,
            gridViewRelateAdapter,
            gridViewExceptionAdapter,
            gridViewMonitorAdapter;
    private GridViewLoopVideoAdapter gridViewSecondaryCameraAdapter;
    private MXrefreshViewListener mXrefreshViewListener;
    GridView
            gv_loop,
            gv_exception,
            gv_relate,
            gv_monitoring;
    /**
     * Loading dialog shown by GetMachineVideoList. It is dismissed by the exception-list refresh
     * on success, or by MESSAGE_INTERNET_ERROR when any stage of the chained load fails.
     */
    private ProgressDialg progressDialg;
    /**
     * Download dialog, created once in initViews and given a new video list and callback before
     * each show.
     */
    fragmentdialog_downloading dialog;
    /**
     * Tab button for the second-camera page. It is made visible only in the
     * MESSAGE_SHOW_SECONDCAMERA case.
     */
    private RelativeLayout container_navi_secondCamera;
    /**
     * Connection to TCPCommService. It is created and bound in BindService, unbound in onDestroy,
     * and used by the download callbacks to delete downloaded files on the device.
     */
    protected TCPService sss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, because initViews looks up every view by
        // id.
        setContentView(R.layout.activity_video_browse);
        // Registration lasts until onDestroy, so events still arrive while the activity is stopped
        // behind the player. That is how a bean sent back from playback reaches the bean field
        // before onResume.
        EventBus.getDefault().register(this);
        BindService();
        // Listeners and adapters are created before initViews because initViews attaches them to
        // the grids and refresh views.
        mGridViewOnItemClickListener = new MGridViewOnItemClickListener();
        mXrefreshViewListener = new MXrefreshViewListener();
        gridViewLoopAdapter = new GridViewLoopVideoAdapter(this);
        gridViewRelateAdapter = new GridViewLoopVideoAdapter(this);
        gridViewExceptionAdapter = new GridViewLoopVideoAdapter(this);
        gridViewMonitorAdapter = new GridViewLoopVideoAdapter(this);
        gridViewSecondaryCameraAdapter = new GridViewLoopVideoAdapter(this);
        // The type numbers follow the page order: 0 loop, 1 relate, 2 exception, 3 monitor, 4
        // second camera.
        gridViewLoopAdapter.setType(0);
        gridViewRelateAdapter.setType(1);
        gridViewExceptionAdapter.setType(2);
        gridViewMonitorAdapter.setType(3);
        gridViewSecondaryCameraAdapter.setType(4);
        // These static selection sets outlive the activity, so the loop, relate, exception and
        // monitor sets are emptied before the lists load.
        VLCApplication.OnlineLoopSelectedSet.clear();
        VLCApplication.OnlineRelateSelectedSet.clear();
        VLCApplication.OnlineExceptionSelectedSet.clear();
        VLCApplication.OnlineMonitorSelectedSet.clear();
        initViews();
        // Must follow initViews, because this shows progressDialg, which initViews creates.
        GetMachineVideoList();
        // The second-camera page is added only when a have_back_video event later reaches
        // onEventMainThread(BusEvent).
        EventBus.getDefault().post(new BusEvent("BackVideoSend"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with VideoDownloadStop in onStop, so subscribers see the start and stop of this
        // screen's visible period.
        EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
        // Routing through the handler runs DownloadVideoOnActiviyResult on a later turn of the
        // main loop rather than inside onResume itself.
        if (bean != null) {//从播放页返回时,下载播放页传回的视频
            Message message = new Message();
            message.what = MESSAGE_RETURN_DOWNLOAD_VIDEO;
            Bundle b = new Bundle();
            b.putSerializable("bean", bean);
            message.setData(b);
            handler.sendMessage(message);
            bean = null;//用完置空
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering, then dropping queued messages, keeps later EventBus events and pending
        // list refreshes from reaching views after destruction.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        // sss is null only if BindService never ran, so the guard just avoids unbinding a
        // connection that was never made.
        if (sss != null) {
            unbindService(sss);
        }
        if (dialog != null && dialog.isVisible()) {//销毁下载的dialog
            dialog.dismiss();
        }
    }

    /**
     * Walks every mapped title and paints yellow the one whose key equals the ViewPager's current
     * item, and black all others. For example, on page 2 tv_exception turns yellow and tv_loop,
     * tv_relate and tv_monitoring black; page 4 is highlighted only once key 4 has been mapped.
     */
    private void ReFreshTvTitle() {
        for (int index :
                tv_titles.keySet()) {
            if (index == vp_video.getCurrentItem())
                tv_titles.get(index).setTextColor(getResources().getColor(R.color.smooth_yel));
            else
                tv_titles.get(index).setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * The back arrow doubles as the download button. In multi-select mode it downloads the
     * selections from every category at once; the page index passed in is used only in log lines.
     */
    public void back(View v) {
        if (MultiSelectMode) {
            //下载视频
            DownloadVideo(vp_video.getCurrentItem());
        } else {
            finish();
        }
    }

    /**
     * 视频单个点击下载
     *
     * @param currentItem
     * @param bean
     */
    private void DownloadVideoOnActiviyResult(final int currentItem, OnlineVideoBean bean) {
        switch (currentItem) {
            case 0:
                //选中单个视频下载,先把集合清了,再添加,保证集合里只有一条
                VLCApplication.OnlineLoopSelectedSet.clear();
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Loop_path);
                VLCApplication.OnlineLoopSelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineLoopSelectedSet);
                break;
            case 1:
                VLCApplication.OnlineRelateSelectedSet.clear();
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Gesture_path);
                VLCApplication.OnlineRelateSelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineRelateSelectedSet);
                break;
            case 2:
                VLCApplication.OnlineExceptionSelectedSet.clear();
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Exception_path);
                VLCApplication.OnlineExceptionSelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineExceptionSelectedSet);
                break;
            case 3:
                VLCApplication.OnlineMonitorSelectedSet.clear();
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Monitor_path);
                VLCApplication.OnlineMonitorSelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineMonitorSelectedSet);
                break;
            case 4:
                VLCApplication.OnlineSecondarySelectedSet.clear();
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_SecondaryCarmera_path);
                VLCApplication.OnlineSecondarySelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineSecondarySelectedSet);
                break;
        }
        // On dismiss, the handler resets multi-select and reloads all lists, and TabMedia is told
        // over RxBus that downloading finished. On each success, a commonvideo file is deleted on
        // the device with type 2 and an alarmvideo file with type 1; backvideo matches neither
        // branch, so no delete is sent for second-camera files.
        dialog.setFragmentCallback(new fragmentdialog_downloading.FragmentCallback() {
            @Override
            public void OnDismiss() {
                handler.sendEmptyMessage(MESSAGE_REFRESH_RESET_MULTISELECT);
                RxBus.get().post("TabMedia", "VideoDownloadComplete");
            }

            @Override
            public void OnDownLoadSuccess(String filename, String videoType) {
                Log.d("zwh", "視頻下載成功的" + currentItem);
                if (videoType.equals("commonvideo")) {
                    sss.getmTCPCommService().DeleteCarcamMediaFile(filename, 2, null);
                } else if (videoType.equals("alarmvideo")) {
                    sss.getmTCPCommService().DeleteCarcamMediaFile(filename, 1, null);
                }
            }
        });
        // The same fragment instance is shown every time, under the tag "dialog".
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * 勾选了列表里的视频进行下载
     */
    private void DownloadVideo(final int currentItem) {
        Log.d("zwh", "下载视频");
        HashSet<OnlineVideoBean> allList = new HashSet<OnlineVideoBean>();
        if (VLCApplication.OnlineLoopSelectedSet != null && VLCApplication.OnlineLoopSelectedSet.size() > 0) {
            for (OnlineVideoBean bean :
                    VLCApplication.OnlineLoopSelectedSet) {
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Loop_path);
            }
            allList.addAll(VLCApplication.OnlineLoopSelectedSet);
        }
        if (VLCApplication.OnlineRelateSelectedSet != null && VLCApplication.OnlineRelateSelectedSet.size() > 0) {
            for (OnlineVideoBean bean :
                    VLCApplication.OnlineRelateSelectedSet) {
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Gesture_path);
            }
            allList.addAll(VLCApplication.OnlineRelateSelectedSet);
        }
        if (VLCApplication.OnlineExceptionSelectedSet != null && VLCApplication.OnlineExceptionSelectedSet.size() > 0) {
            for (OnlineVideoBean bean :
                    VLCApplication.OnlineExceptionSelectedSet) {
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Exception_path);
            }
            allList.addAll(VLCApplication.OnlineExceptionSelectedSet);
        }
        if (VLCApplication.OnlineMonitorSelectedSet != null && VLCApplication.OnlineMonitorSelectedSet.size() > 0) {
            for (OnlineVideoBean bean :
                    VLCApplication.OnlineMonitorSelectedSet) {
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_Monitor_path);
            }
            allList.addAll(VLCApplication.OnlineMonitorSelectedSet);
        }
        if (VLCApplication.OnlineSecondarySelectedSet != null && VLCApplication.OnlineSecondarySelectedSet.size() > 0) {
            for (OnlineVideoBean bean :
                    VLCApplication.OnlineSecondarySelectedSet) {
                bean.setSetTargetFileDirectorPath(Constant.z_constant.Mp4_New_SecondaryCarmera_path);
            }
            allList.addAll(VLCApplication.OnlineSecondarySelectedSet);
        }
        // The callbacks match those in DownloadVideoOnActiviyResult, so a batch also reloads the
        // lists on dismiss and deletes each common or alarm file on the device after it downloads.
        dialog.setVideoList(allList);
        dialog.setFragmentCallback(new fragmentdialog_downloading.FragmentCallback() {
            @Override
            public void OnDismiss() {
                /**
                 * 下载框关闭时重置复选状态并刷新列表
                 * */
                handler.sendEmptyMessage(MESSAGE_REFRESH_RESET_MULTISELECT);
                RxBus.get().post("TabMedia", "VideoDownloadComplete");
            }

            @Override
            public void OnDownLoadSuccess(String filename, String videoType) {
                Log.d("zwh", "視頻下載成功的" + currentItem);
                if (videoType.equals("commonvideo")) {
                    Log.d("zwh", "删除正常视频");
                    sss.getmTCPCommService().DeleteCarcamMediaFile(filename, 2, null);
                } else if (videoType.equals("alarmvideo")) {
                    Log.d("zwh", "删除异常视频");
                    sss.getmTCPCommService().DeleteCarcamMediaFile(filename, 1, null);
                }
            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * 重置复选框标志位
     */
    private void ResetMultiSelect() {
        if (MultiSelectMode) {
            MultiSelectMode = false;
            XrefreshException.setZForbidenRefresh(MultiSelectMode);
            XrefreshLoop.setZForbidenRefresh(MultiSelectMode);
            XrefreshRelate.setZForbidenRefresh(MultiSelectMode);
            XrefreshMonitor.setZForbidenRefresh(MultiSelectMode);
            // The second-camera refresh view exists only after that page has been added.
            if (XrefreshSecondaryCamera != null)
                XrefreshSecondaryCamera.setZForbidenRefresh(MultiSelectMode);
            gridViewLoopAdapter.setMultiSelectMode(MultiSelectMode);
            gridViewRelateAdapter.setMultiSelectMode(MultiSelectMode);
            gridViewExceptionAdapter.setMultiSelectMode(MultiSelectMode);
            gridViewMonitorAdapter.setMultiSelectMode(MultiSelectMode);
            gridViewSecondaryCameraAdapter.setMultiSelectMode(MultiSelectMode);
            gridViewLoopAdapter.notifyDataSetChanged();
            gridViewRelateAdapter.notifyDataSetChanged();
            gridViewExceptionAdapter.notifyDataSetChanged();
            gridViewMonitorAdapter.notifyDataSetChanged();
            gridViewSecondaryCameraAdapter.notifyDataSetChanged();
            tv_change_mode.setText(MultiSelectMode ? getString(R.string.cancel) : getString(R.string.choose));
            if (!MultiSelectMode) {
                VLCApplication.OnlineLoopSelectedSet.clear();
                VLCApplication.OnlineRelateSelectedSet.clear();
                VLCApplication.OnlineExceptionSelectedSet.clear();
                VLCApplication.OnlineMonitorSelectedSet.clear();
                VLCApplication.OnlineSecondarySelectedSet.clear();
            }
            backArrow.setImageResource(MultiSelectMode ? R.drawable.online_download : R.drawable.black_left_arrow);
        }
    }

    /**
     * 绑定后台服务
     */
    private void BindService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the connection object is kept
        // so onDestroy can unbind it.
        sss = new TCPService();
        bindService(new Intent(this, TCPCommService.class),
                sss,
                Context.BIND_AUTO_CREATE);
    }

    private void initViews() {
        // The download and loading dialogs are built here, so any call that shows them must come
        // after initViews.
        dialog = new fragmentdialog_downloading();
        progressDialg = new ProgressDialg(this, "加载中...");
        container_navi_secondCamera = (RelativeLayout) findViewById(R.id.container_navi_secondCamera);
        tv_second_camera = (TextView) findViewById(R.id.tv_second_camera);
        backArrow = (ImageView) findViewById(R.id.backArrow);
        TextView
                tv_indicator = (TextView) findViewById(R.id.tv_indicator);
        tv_indicator.setText(getString(R.string.onlineVedio));
        tv_change_mode = (TextView) findViewById(R.id.tv_change_mode);
        tv_change_mode.setTextColor(Color.BLACK);
        RelativeLayout share_container = (RelativeLayout) findViewById(R.id.share_container);
        share_container.setOnClickListener(this);
        RelativeLayout
                container_navi_loop = (RelativeLayout) findViewById(R.id.container_navi_loop),
                container_navi_relate = (RelativeLayout) findViewById(R.id.container_navi_relate),
                container_navi_exception = (RelativeLayout) findViewById(R.id.container_navi_exception),
                container_navi_monitoring = (RelativeLayout) findViewById(R.id.container_navi_monitoring);
        container_navi_loop.setOnClickListener(this);
        container_navi_relate.setOnClickListener(this);
        container_navi_exception.setOnClickListener(this);
        container_navi_monitoring.setOnClickListener(this);
        container_navi_secondCamera.setOnClickListener(this);
        TextView
                tv_loop = (TextView) findViewById(R.id.tv_loop),
                tv_relate = (TextView) findViewById(R.id.tv_relate),
                tv_exception = (TextView) findViewById(R.id.tv_exception),
                tv_monitoring = (TextView) findViewById(R.id.tv_monitoring);
        // Keys must equal ViewPager positions, because ReFreshTvTitle compares them with
        // getCurrentItem().
        tv_titles.clear();
        tv_titles.put(0, tv_loop);
        tv_titles.put(1, tv_relate);
        tv_titles.put(2, tv_exception);
        tv_titles.put(3, tv_monitoring);
        ImageView show_popupwindow = (ImageView) findViewById(R.id.show_popupwindow);
        // This screen hides the shared title bar's popup icon.
        show_popupwindow.setVisibility(View.GONE);
        View
                viewLoop = View.inflate(this, R.layout.item_online_loop, null),
                viewRelate = View.inflate(this, R.layout.item_online_relate, null),
                viewException = View.inflate(this, R.layout.item_online_exception, null),
                viewMonitoring = View.inflate(this, R.layout.item_online_monitoring, null);
        XrefreshLoop = (XRefreshView) viewLoop.findViewById(R.id.XrefreshLoop);
        XrefreshRelate = (XRefreshView) viewRelate.findViewById(R.id.XrefreshRelate);
        XrefreshException = (XRefreshView) viewException.findViewById(R.id.XrefreshException);
        XrefreshMonitor = (XRefreshView) viewMonitoring.findViewById(R.id.XrefreshMonitor);
        noXrefreshLoop = (RelativeLayout) viewLoop.findViewById(R.id.gv_loop_no_tip);
        noXrefreshRelate = (RelativeLayout) viewRelate.findViewById(R.id.gv_relate_no_tip);
        noXrefreshException = (RelativeLayout) viewException.findViewById(R.id.gv_exception_no_tip);
        noXrefreshMonitor = (RelativeLayout) viewMonitoring.findViewById(R.id.gv_monitoring_no_tip);
        XrefreshLoop.setXRefreshViewListener(mXrefreshViewListener);
        XrefreshRelate.setXRefreshViewListener(mXrefreshViewListener);
        XrefreshException.setXRefreshViewListener(mXrefreshViewListener);
        XrefreshMonitor.setXRefreshViewListener(mXrefreshViewListener);
        // On the first call the second-camera view has not been created, so this is skipped; the
        // listener is attached when that page is built in the handler.
        if (XrefreshSecondaryCamera != null)
            XrefreshSecondaryCamera.setXRefreshViewListener(mXrefreshViewListener);
        mViewsViewPager = new ArrayList<>();
        gv_loop = (GridView) viewLoop.findViewById(R.id.gv_loop);
        gv_loop.setAdapter(gridViewLoopAdapter);
        gv_loop.setOnItemClickListener(mGridViewOnItemClickListener);
        gv_relate = (GridView) viewRelate.findViewById(R.id.gv_relate);
        gv_exception = (GridView) viewException.findViewById(R.id.gv_exception);
        gv_monitoring = (GridView) viewMonitoring.findViewById(R.id.gv_monitoring);
        gv_relate.setAdapter(gridViewRelateAdapter);
        gv_exception.setAdapter(gridViewExceptionAdapter);
        gv_monitoring.setAdapter(gridViewMonitorAdapter);
        gv_relate.setOnItemClickListener(mGridViewOnItemClickListener);
        gv_exception.setOnItemClickListener(mGridViewOnItemClickListener);
        gv_monitoring.setOnItemClickListener(mGridViewOnItemClickListener);
        //第五页在收到有后拉的消息时再添加
        mViewsViewPager.add(viewLoop);
        mViewsViewPager.add(viewRelate);
        mViewsViewPager.add(viewException);
        mViewsViewPager.add(viewMonitoring);
        vp_video = (ViewPager) findViewById(R.id.vp_video);
        // This adapter sees only the four views added so far; a new adapter is set when the fifth
        // view is appended.
        vp_video.setAdapter(new ViewPagerAdapter(mViewsViewPager));
        vp_video.addOnPageChangeListener(new MPageChangeListener());
        // The title colours are set directly because page 0 is already current, so onPageSelected
        // would not run for it.
        vp_video.setCurrentItem(0);
        ReFreshTvTitle();
    }

    /**
     * 播放在线视频
     */
    void PlayOnlineVideo(int currentitem, OnlineVideoBean bean, String strVideoUrl) {
        Intent intent = new Intent(this, IjkVideoLocalActivity.class);
        intent.putExtra("videourl", strVideoUrl);
        bean.setTag(currentitem);//记录所在页，返回后下载时使用
        intent.putExtra("bean", bean);
        intent.putExtra("type", 1);//1代表播放在线视频
        startActivity(intent);
    }

    /**
     * Bean sent back from the player over EventBus, held until the next onResume downloads it and
     * clears it.
     */
    OnlineVideoBean bean = null;

    /**
     * 接收事件
     */
    public void onEventMainThread(OnlineVideoBean bean) {
        Log.e("zwh", "收到event2222222 : " + bean.getMp4_url());
        this.bean = bean;
    }

    /**
     * EventBus回调
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("wo_qu_ni_ma")) {
            Log.e("zwh", "接受到eventBus消息::wo_qu_ni_ma");
        } else if (event.getText().equalsIgnoreCase("have_back_video")) {
            Log.d("zwh", "有后拉");
            handler.sendEmptyMessage(MESSAGE_SHOW_SECONDCAMERA);
        } else if (event.getText().equalsIgnoreCase("not_back_video")) {
            Log.d("zwh", "无后拉");
        }
    }


    @Override
    public void onClick(View v) {
        // share_container toggles multi-select. Every adapter is told the new mode and redrawn,
        // leaving the mode by hand clears all five selection sets, and the four fixed refresh
        // views forbid refreshing while selecting. The navigation tabs just move the ViewPager to
        // their page index.
        switch (v.getId()) {
            case R.id.share_container:
                MultiSelectMode = !MultiSelectMode;
                tv_change_mode.setText(MultiSelectMode ? getString(R.string.cancel) : getString(R.string.choose));
                gridViewLoopAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewRelateAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewExceptionAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewMonitorAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewSecondaryCameraAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewSecondaryCameraAdapter.notifyDataSetChanged();
                gridViewLoopAdapter.notifyDataSetChanged();
                gridViewRelateAdapter.notifyDataSetChanged();
                gridViewExceptionAdapter.notifyDataSetChanged();
                gridViewMonitorAdapter.notifyDataSetChanged();
                // Selections are dropped only when the user cancels; entering the mode keeps
                // whatever the sets already hold.
                if (!MultiSelectMode) {//主动取消选择的情况下
                    VLCApplication.OnlineLoopSelectedSet.clear();
                    VLCApplication.OnlineRelateSelectedSet.clear();
                    VLCApplication.OnlineExceptionSelectedSet.clear();
                    VLCApplication.OnlineMonitorSelectedSet.clear();
                    VLCApplication.OnlineSecondarySelectedSet.clear();
                }
                backArrow.setImageResource(MultiSelectMode ? R.drawable.online_download : R.drawable.black_left_arrow);
                XrefreshLoop.setZForbidenRefresh(MultiSelectMode);
                XrefreshException.setZForbidenRefresh(MultiSelectMode);
                XrefreshRelate.setZForbidenRefresh(MultiSelectMode);
                XrefreshMonitor.setZForbidenRefresh(MultiSelectMode);
                break;
            case R.id.container_navi_loop:
                vp_video.setCurrentItem(0);
                break;
            case R.id.container_navi_relate:
                vp_video.setCurrentItem(1);
                break;
            case R.id.container_navi_exception:
                vp_video.setCurrentItem(2);
                break;
            case R.id.container_navi_monitoring:
                vp_video.setCurrentItem(3);
                break;
            case R.id.container_navi_secondCamera:
                vp_video.setCurrentItem(4);
                break;
        }
    }

    /**
     * Uses the current page index, not the clicked parent, to choose the list, because only the
     * visible page's grid can be tapped. The position indexes the display list that the same
     * page's adapter was given by the handler.
     */
    class MGridViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping an item toggles it: it is removed if the set already has it, otherwise
            // added. The adapter is then redrawn so the grid reflects the new selection.
            if (MultiSelectMode) {//多选状态勾选列表中的视频,放到集合里
                switch (vp_video.getCurrentItem()) {
                    case 0:
                        OnlineVideoBean bean = OnlineLoopList.get(position);
                        if (VLCApplication.OnlineLoopSelectedSet.contains(bean)) {
                            VLCApplication.OnlineLoopSelectedSet.remove(bean);
                        } else {
                            VLCApplication.OnlineLoopSelectedSet.add(bean);
                        }
                        gridViewLoopAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        OnlineVideoBean bean1 = OnlineRelateList.get(position);
                        if (VLCApplication.OnlineRelateSelectedSet.contains(bean1)) {
                            VLCApplication.OnlineRelateSelectedSet.remove(bean1);
                        } else {
                            VLCApplication.OnlineRelateSelectedSet.add(bean1);
                        }
                        gridViewRelateAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        OnlineVideoBean bean2 = OnlineExceptionList.get(position);
                        if (VLCApplication.OnlineExceptionSelectedSet.contains(bean2)) {
                            VLCApplication.OnlineExceptionSelectedSet.remove(bean2);
                        } else {
                            VLCApplication.OnlineExceptionSelectedSet.add(bean2);
                        }
                        gridViewExceptionAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        OnlineVideoBean bean3 = OnlineMonitorList.get(position);
                        if (VLCApplication.OnlineMonitorSelectedSet.contains(bean3)) {
                            VLCApplication.OnlineMonitorSelectedSet.remove(bean3);
                        } else {
                            VLCApplication.OnlineMonitorSelectedSet.add(bean3);
                        }
                        gridViewMonitorAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        OnlineVideoBean bean5 = OnlineSecondaryList.get(position);
                        if (VLCApplication.OnlineSecondarySelectedSet.contains(bean5)) {
                            VLCApplication.OnlineSecondarySelectedSet.remove(bean5);
                        } else {
                            VLCApplication.OnlineSecondarySelectedSet.add(bean5);
                        }
                        gridViewSecondaryCameraAdapter.notifyDataSetChanged();
                        break;
                }
            } else {//非多选状态，播放视频
                OnlineVideoBean bean = null;
                switch (vp_video.getCurrentItem()) {
                    case 0:
                        bean = OnlineLoopList.get(position);
                        break;
                    case 1:
                        bean = OnlineRelateList.get(position);
                        break;
                    case 2:
                        bean = OnlineExceptionList.get(position);
                        break;
                    case 3:
                        bean = OnlineMonitorList.get(position);
                        break;
                    case 4:
                        bean = OnlineSecondaryList.get(position);
                        break;
                }
                // bean stays null only when the page index matches no case.
                if (bean == null) {
                    ToastUtil.getShortToastByString(VideoBrowseActivity.this, "ERROR");
                } else {
                    // The URL is also stored in the shared constant before the player is opened
                    // with it.
                    Constant.CarRecordContant.strUrlPlay = bean.getMp4_url();
                    PlayOnlineVideo(vp_video.getCurrentItem(), bean, bean.getMp4_url());
                }
            }
        }
    }

    /**
     * Only page selection matters here: it re-colours the tab titles.
     */
    class MPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            ReFreshTvTitle();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Refresh for pages 0 and 3. Both come from one commonvideolist response, so after parsing,
     * the refresh headers of both pages are stopped, even when the JSON failed to parse.
     */
    private void GetMachineLoopMonitorVideoList() {
        // The URL is built from VLCApplication's ip on each call, so it follows the current device
        // address.
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                Log.e(TAG, "循环记录仪视频json : " + t);
                try {
                    ProcessLoopVideoJson(t);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Log.e(TAG, e1.toString());
                }
                handler.sendEmptyMessage(MESSAGE_LOOP_STOPREFRESH);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "循环记录仪视频json : " + msg);
            }
        }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=commonvideolist");
    }

    /**
     * Refresh for pages 1 and 2. Both come from one alarmvideolist response, so after parsing,
     * both refresh headers are stopped.
     */
    private void GetMachineRelateExceptionVideoList() {
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                Log.e(TAG, "关联记录仪视频json : " + t);
                try {
                    ProcessAlermJson(t);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                handler.sendEmptyMessage(MESSAGE_RELATE_STOPREFRESH);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "关联记录仪视频json : " + msg);
            }
        }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=alarmvideolist");
    }

    /**
     * Refresh for page 4 from backcommonvideolist. It catches Exception because
     * ProcessBackCameraJson declares it, and always sends the second-camera stop message after the
     * attempt.
     */
    private void GetMachineSecondaryCameraVideoList() {
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                Log.e(TAG, "后视镜头json : " + t);
                try {
                    ProcessBackCameraJson(t);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.e(TAG, "后视镜头 : " + e1.toString());
                }
                handler.sendEmptyMessage(MESSAGE_SECONDCAMERA_STOPREFRESH);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "后视镜头json : " + msg);
            }
        }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=backcommonvideolist");
    }

    /**
     * 获取Machine视频列表
     */
    private void GetMachineVideoList() {
        progressDialg.show();
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String t = responseInfo.result;
                Log.e(TAG, "循环记录仪视频json : " + t);
                try {
                    // Parsing posts the loop and monitor refresh messages; the next request starts
                    // only if parsing did not throw.
                    ProcessLoopVideoJson(t);
                    ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String t = responseInfo.result;
                            Log.e(TAG, "关联记录仪视频json : " + t);
                            try {
                                // Parsing here posts the exception refresh, which dismisses the
                                // loading dialog, so on success it closes after the second of the
                                // three stages.
                                ProcessAlermJson(t);
                                ApiUtils.GetMachineVideoList(new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        String t = responseInfo.result;
                                        Log.e(TAG, "后视镜头json : " + t);
                                        try {
                                            // The result is posted as
                                            // MESSAGE_SHOW_SECONDCAMERA_REFRESH; the second-camera
                                            // page itself appears only through the have_back_video
                                            // event.
                                            ProcessBackCameraJson(t);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                            Log.e(TAG, "后视镜头 : " + e1.toString());
                                            handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        Log.e(TAG, "后视镜头json : " + msg);
                                        handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                                    }
                                }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=backcommonvideolist");
                            } catch (JSONException e5) {
                                e5.printStackTrace();
                                handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e(TAG, "关联记录仪视频json : " + msg);
                            handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                        }
                    }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=alarmvideolist");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Log.e(TAG, e2.toString());
                    handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "循环记录仪视频json : " + msg);
                handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
            }
        }, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=commonvideolist");
    }


    /**
     * Parses the rear camera list into OnlineSecondaryListTemp. Every field read with
     * getString/getJSONArray is required, and a missing key throws. The Temp list is cleared and
     * the refresh message sent whenever mp4data is present, so an empty list replaces the previous
     * one.
     */
    private void ProcessBackCameraJson(String t) throws Exception {
        // Unlike the other refresh paths, this one does not stop the refresh header;
        // GetMachineSecondaryCameraVideoList sends that message itself.
        JSONObject father = new JSONObject(t);
        String
                mp4folder = father.getString("mp4folder"),
                titlefolder = father.getString("titlefolder");
        JSONArray mp4data = father.getJSONArray("mp4data");
        if (mp4data != null) {
            OnlineSecondaryListTemp.clear();
            for (int i = 0; i < mp4data.length(); i++) {
                JSONObject item = mp4data.getJSONObject(i);
                OnlineVideoBean bean = new OnlineVideoBean();
                String
                        filename = item.getString("filename"),
                        title = item.getString("title");
                bean.setFilename(filename);
                bean.setVideoType("backvideo");
                bean.setCover_url("http://" + VLCApplication.getInstrance().ip + "/" + titlefolder + "/" + title);
                bean.setMp4_url("http://" + VLCApplication.getInstrance().ip + "/" + mp4folder + "/" + filename);
                OnlineSecondaryListTemp.add(bean);
            }
            handler.sendEmptyMessage(MESSAGE_SHOW_SECONDCAMERA_REFRESH);
        }
    }

    /**
     * Splits the alarm list by each item's trigger: "A" in any case goes to the exception list,
     * and any other value goes to the relate list. For example, triggers A, B, a put items one and
     * three under exception and item two under relate. If a key is missing, the exception stops
     * parsing before any message is sent, so the display lists keep their previous contents.
     */
    private void ProcessAlermJson(String t) throws JSONException {
        JSONObject father = new JSONObject(t);
        String
                mp4folder = father.getString("mp4folder"),
                titlefolder = father.getString("titlefolder");
        JSONArray mp4data = father.getJSONArray("mp4data");
        Log.e(TAG, "开始解析关联视频");
        OnlineExceptionListTemp.clear();
        OnlineRelateListTemp.clear();
        for (int i = 0; i < mp4data.length(); i++) {
            JSONObject obj = (JSONObject) mp4data.get(i);
            String
                    filename = obj.getString("filename"),
                    title = obj.getString("title"),
                    trigger = obj.getString("trigger");
            OnlineVideoBean bean = new OnlineVideoBean();
            bean.setFilename(filename);
            bean.setVideoType("alarmvideo");
            bean.setCover_url("http://" + VLCApplication.getInstrance().ip + "/" + titlefolder + "/" + title);
            bean.setMp4_url("http://" + VLCApplication.getInstrance().ip + "/" + mp4folder + "/" + filename);
            if (trigger.equalsIgnoreCase("A")) {
                OnlineExceptionListTemp.add(bean);
            } else {
                OnlineRelateListTemp.add(bean);
            }
        }
        Log.e(TAG, "关联视频解析结束");
        // Relate is posted before exception; the exception case also dismisses the loading dialog.
        handler.sendEmptyMessage(MESSAGE_REFRESH_RELATE_VIDEO);
        handler.sendEmptyMessage(MESSAGE_REFRESH_EXCEPTION_VIDEO);
    }

    /**
     * Splits the common list by file name: a name ending exactly in "P.MP4" goes to the monitor
     * list, and anything else, including a lower-case "p.mp4", goes to the loop list. The Temp
     * lists are cleared before parsing, but on a parse error no message is sent, so the displayed
     * lists stay as they were.
     */
    private void ProcessLoopVideoJson(String t) throws JSONException {
        OnlineLoopListTemp.clear();
        OnlineMonitorListTemp.clear();
        JSONObject father = new JSONObject(t);
        String
                titlefolder = father.getString("titlefolder"),
                mp4folder = father.getString("mp4folder");
        JSONArray videoList = father.getJSONArray("mp4data");
        Log.e(TAG, "循环视频个数 : " + videoList.length());
        for (int i = 0; i < videoList.length(); i++) {
            JSONObject obj = (JSONObject) videoList.get(i);
            String
                    filename = obj.getString("filename"),
                    title = obj.getString("title");
            OnlineVideoBean bean = new OnlineVideoBean();
            bean.setFilename(filename);
            bean.setVideoType("commonvideo");
            bean.setCover_url("http://" + VLCApplication.getInstrance().ip + "/" + titlefolder + "/" + title);
            bean.setMp4_url("http://" + VLCApplication.getInstrance().ip + "/" + mp4folder + "/" + filename);
            // endsWith is case-sensitive, so only the exact upper-case suffix selects the monitor
            // page.
            if (filename.endsWith("P.MP4")) {
                OnlineMonitorListTemp.add(bean);
            } else {
                OnlineLoopListTemp.add(bean);
            }
        }
        Log.e(TAG, "循环视频json 解析完毕");
        // Both messages are sent because both pages are rebuilt from this one response.
        handler.sendEmptyMessage(MESSAGE_REFRESH_LOOP_VIDEO);
        handler.sendEmptyMessage(MESSAGE_REFRESH_MONITORING_VIDEO);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Each
     * refresh case copies a Temp list into its display list, passes that same list object to the
     * adapter, redraws it, and shows the placeholder when the list is empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The display list is cleared and refilled rather than replaced, so references
                // held by the adapter and the click listener stay valid.
                case MESSAGE_REFRESH_LOOP_VIDEO:
                    OnlineLoopList.clear();
                    OnlineLoopList.addAll(OnlineLoopListTemp);
                    gridViewLoopAdapter.setList(OnlineLoopList);
                    gridViewLoopAdapter.notifyDataSetChanged();
                    if (OnlineLoopList != null && OnlineLoopList.size() > 0) {
                        noXrefreshLoop.setVisibility(View.GONE);
                    } else {
                        noXrefreshLoop.setVisibility(View.VISIBLE);
                    }
                    break;
                case MESSAGE_REFRESH_RELATE_VIDEO:
                    OnlineRelateList.clear();
                    OnlineRelateList.addAll(OnlineRelateListTemp);
                    gridViewRelateAdapter.setList(OnlineRelateList);
                    gridViewRelateAdapter.notifyDataSetChanged();
                    if (OnlineRelateList != null && OnlineRelateList.size() > 0) {
                        noXrefreshRelate.setVisibility(View.GONE);
                    } else {
                        noXrefreshRelate.setVisibility(View.VISIBLE);
                    }
                    break;
                case MESSAGE_REFRESH_EXCEPTION_VIDEO:
                    OnlineExceptionList.clear();
                    OnlineExceptionList.addAll(OnlineExceptionListTemp);
                    gridViewExceptionAdapter.setList(OnlineExceptionList);
                    gridViewExceptionAdapter.notifyDataSetChanged();
                    // This case closes the loading dialog because, in the chained load, the
                    // exception list is ready after the second request.
                    if (progressDialg != null) {
                        if (progressDialg.isShowing()) {
                            progressDialg.dismiss();
                        }
                    }
                    if (OnlineExceptionList != null && OnlineExceptionList.size() > 0) {
                        noXrefreshException.setVisibility(View.GONE);
                    } else {
                        noXrefreshException.setVisibility(View.VISIBLE);
                    }
                    break;
                case MESSAGE_REFRESH_MONITORING_VIDEO:
                    OnlineMonitorList.clear();
                    OnlineMonitorList.addAll(OnlineMonitorListTemp);
                    gridViewMonitorAdapter.setList(OnlineMonitorList);
                    gridViewMonitorAdapter.notifyDataSetChanged();
                    if (OnlineMonitorList != null && OnlineMonitorList.size() > 0) {
                        noXrefreshMonitor.setVisibility(View.GONE);
                    } else {
                        noXrefreshMonitor.setVisibility(View.VISIBLE);
                    }
                    break;
                // Sent when the download dialog is dismissed. If the activity is not finishing, it
                // closes the dialog if still visible, leaves multi-select, and reloads every list
                // from the device.
                case MESSAGE_REFRESH_RESET_MULTISELECT://恢复复选框标志位
                    if (null != this && !(VideoBrowseActivity.this.isFinishing())) {
                        if (dialog != null && dialog.isVisible()) {
                            dialog.dismiss();
                        }
                        ResetMultiSelect();
                        GetMachineVideoList();
                    }
                    break;
                // The common list feeds both pages, so both headers stop together.
                case MESSAGE_LOOP_STOPREFRESH:
                    XrefreshLoop.stopRefresh();
                    XrefreshMonitor.stopRefresh();
                    break;
                case MESSAGE_RELATE_STOPREFRESH:
                    XrefreshRelate.stopRefresh();
                    XrefreshException.stopRefresh();
                    break;
                // Builds the second-camera page. It maps title key 4, inflates the page, wires its
                // refresh view and grid to the shared listeners, and fills it from whatever the
                // back-camera parse has stored so far, which may be empty. The ViewPager gets a
                // new adapter because the old one was built before this view was appended.
                case MESSAGE_SHOW_SECONDCAMERA:
                    /*添加后视镜头*/
                    container_navi_secondCamera.setVisibility(View.VISIBLE);
                    tv_titles.put(4, tv_second_camera);
                    View view = View.inflate(VideoBrowseActivity.this,
                            R.layout.item_online_secondaraycamera, null);
                    noXrefreshSecondary = (RelativeLayout) view.findViewById(R.id.gv_secondary_no_tip);
                    mViewsViewPager.add(view);
                    GridView gv = (GridView) view.findViewById(R.id.gv_secondary_camera);
                    XrefreshSecondaryCamera = (XRefreshView) view.findViewById(R.id.XrefreshSecondaryCamera);
                    XrefreshSecondaryCamera.setXRefreshViewListener(mXrefreshViewListener);
                    gv.setOnItemClickListener(mGridViewOnItemClickListener);
                    if (OnlineSecondaryList == null) {
                        OnlineSecondaryList = new ArrayList<OnlineVideoBean>();
                    }
                    OnlineSecondaryList.clear();
                    OnlineSecondaryList.addAll(OnlineSecondaryListTemp);
                    if (OnlineSecondaryList != null && OnlineSecondaryList.size() > 0) {
                        noXrefreshSecondary.setVisibility(View.GONE);
                    } else {
                        noXrefreshSecondary.setVisibility(View.VISIBLE);
                    }
                    gridViewSecondaryCameraAdapter.setList(OnlineSecondaryList);
                    gv.setAdapter(gridViewSecondaryCameraAdapter);
                    vp_video.setAdapter(new ViewPagerAdapter(mViewsViewPager));
                    break;
                case MESSAGE_SECONDCAMERA_STOPREFRESH:
                    if (XrefreshSecondaryCamera != null)
                        XrefreshSecondaryCamera.stopRefresh();
                    break;
                // Refills the second-camera list from Temp and notifies the adapter of the grid
                // already shown on page 4. Before that page exists, only the list is refilled.
                case MESSAGE_SHOW_SECONDCAMERA_REFRESH:
                    // The list is refilled and the adapter notified even before the page exists;
                    // the grid picks the list up when MESSAGE_SHOW_SECONDCAMERA attaches this
                    // adapter.
                    if (OnlineSecondaryList == null) {
                        OnlineSecondaryList = new ArrayList<OnlineVideoBean>();
                    }
                    OnlineSecondaryList.clear();
                    OnlineSecondaryList.addAll(OnlineSecondaryListTemp);
                    if (noXrefreshSecondary != null) {
                        if (OnlineSecondaryList.size() > 0) {
                            noXrefreshSecondary.setVisibility(View.GONE);
                        } else {
                            noXrefreshSecondary.setVisibility(View.VISIBLE);
                        }
                    }
                    gridViewSecondaryCameraAdapter.setList(OnlineSecondaryList);
                    gridViewSecondaryCameraAdapter.notifyDataSetChanged();
                    break;
                // Closes the loading dialog after a failed load, unless the activity is finishing
                // or, on API 17 and above, already destroyed. The NoSuchMethodError catch lets the
                // isDestroyed check fall through on runtimes without that method.
                case MESSAGE_INTERNET_ERROR:
                    if (null != this && !(VideoBrowseActivity.this.isFinishing())) {
                        try {
                            if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
                                return;
                            }
                        } catch (java.lang.NoSuchMethodError nosuch) {
                        }
                        if (progressDialg != null) {
                            progressDialg.dismiss();
                        }
                    }
                    break;
                case MESSAGE_RETURN_DOWNLOAD_VIDEO:
                    //下载从播放页返回的视频
                    Bundle b = msg.getData();
                    // The tag set in PlayOnlineVideo travels inside the serialized bean and
                    // selects the category for the single download.
                    OnlineVideoBean bean = (OnlineVideoBean) b.getSerializable("bean");
                    int currentitem = bean.getTag();
                    DownloadVideoOnActiviyResult(currentitem, bean);
                    break;
            }
        }
    };

    /**
     * Maps the visible page to the request that feeds it. For example, pulling on page 3 reloads
     * the common list, which refreshes both loop and monitor, while page 4 reloads only the
     * back-camera list. The remaining callbacks are not used.
     */
    class MXrefreshViewListener implements XRefreshView.XRefreshViewListener {

        @Override
        public void onRefresh() {
            Log.e(TAG, "onRefresh");
            switch (vp_video.getCurrentItem()) {
                case 0:
                case 3:
                    GetMachineLoopMonitorVideoList();
                    break;
                case 1:
                case 2:
                    GetMachineRelateExceptionVideoList();
                    break;
                case 4:
                    GetMachineSecondaryCameraVideoList();
                    break;
            }
        }

        @Override
        public void onHeaderMove(double offset, int offsetY) {

        }

        @Override
        public void onRelease(float direction) {

        }

        @Override
        public void onLoadMore(boolean isSlience) {

        }
    }
}
