/*
 * Runs a live view of one remote camera: it plays the camera's stream in a player view, and lets
 * the user talk back, take snapshots, record clips locally, switch to a rear camera, post local
 * comments and see the device's GPS position on a map. Intent extras supply the device identity.
 * onResume schedules playback through handlerRecord, which one second later calls play() to open
 * an address built from ip, port and deviceToken. The player callbacks update the shared onLiving,
 * preparing, connceting and failure flags, and these flags gate playback restarts and the capture
 * controls. HTTP callbacks, snapshot results, player callbacks and the recording timer hand their
 * work to the UI by posting numbered messages to handlerRecord.
 */
package com.lanbetro.tv.Carcam.ui.device;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorsavex.sdk.cloud.LYService;
import com.lorsavex.sdk.exception.LYException;
import com.lorsavex.sdk.player.widget.LYPlayer;
import com.lorsavex.sdk.player.widget.OnClosedListener;
import com.lorsavex.sdk.player.widget.OnErrorListener;
import com.lorsavex.sdk.player.widget.OnLocalRecordListener;
import com.lorsavex.sdk.player.widget.OnPlayProgressListener;
import com.lorsavex.sdk.player.widget.OnPreparedListener;
import com.lorsavex.sdk.player.widget.OnSnapshotListener;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.AlbumUtils;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.KeyboardUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.device.adapter.CommentAdapter;
import com.lanbetro.tv.Carcam.ui.device.entity.BackVideo;
import com.lanbetro.tv.Carcam.ui.device.entity.CommentMsg;
import com.lanbetro.tv.Carcam.ui.device.entity.FileEntity;
import com.lanbetro.tv.Carcam.ui.device.entity.GpsInfo;
import com.lanbetro.tv.Carcam.ui.device.entity.MineDevice;
import com.lanbetro.tv.Carcam.ui.device.entity.MyDevice;
import com.lanbetro.tv.Carcam.ui.device.entity.OnlineDeviceResult;
import com.lanbetro.tv.Carcam.ui.device.entity.PostDeviceCidsJson;
import com.lanbetro.tv.Carcam.ui.device.server.CloudServer;
import com.lanbetro.tv.Carcam.ui.device.utils.CommandUtils;
import com.lanbetro.tv.Carcam.ui.preview.activity_img_preview;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.VLCApplication;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The map and address display rely on aMap, address, getAddress and setLocationLine from
 * activity_monitor_base. This class adds the player, capture controls, comment list and
 * orientation handling on top, and acts as the click listener for most of its buttons.
 */
public class activity_video_monitor extends activity_monitor_base implements View.OnClickListener {

    @BindView(id = R.id.video_view)
    private LYPlayer videoView;
    @BindView(id = R.id.progress)
    private ProgressBar progress;
    @BindView(id = R.id.snapShot)
    private RelativeLayout snapShot;
    @BindView(id = R.id.voice_speak)
    private ImageView voice_speak;
    @BindView(id = R.id.preVideo)
    private ImageView preVideo;
    @BindView(id = R.id.commentList)
    private XListView listView;
    @BindView(id = R.id.sendBtn)
    private Button sendBtn;
    @BindView(id = R.id.sendBtnEx)
    private Button sendBtnEx;
    @BindView(id = R.id.otherView)
    private RelativeLayout otherView;
    @BindView(id = R.id.video_preLy)
    RelativeLayout video_preLy;
    @BindView(id = R.id.fullscrImg)
    ImageView fullscrImg;
    @BindView(id = R.id.share_btn)
    ImageView share_btn;
    @BindView(id = R.id.fullLy)
    LinearLayout fullly;
    @BindView(id = R.id.touchVioce)
    LinearLayout touchVioce;
    @BindView(id = R.id.snapShotBig)
    LinearLayout snapShotBig;
    @BindView(id = R.id.sendEdtEx)
    EditText sendEdtEx;
    @BindView(id = R.id.sendEdt)
    EditText sendEdt;
    @BindView(id = R.id.sendbar)
    LinearLayout sendbar;
    @BindView(id = R.id.sendbarEx)
    LinearLayout sendbarEx;
    @BindView(id = R.id.g3Refreshbtn)
    ImageView g3Refreshbtn;
    @BindView(id = R.id.g3Playbtn)
    ImageView g3Playbtn;
    @BindView(id = R.id.settingbtn)
    ImageView setting;
    @BindView(id = R.id.back_icon)
    ImageView back_icon;
    @BindView(id = R.id.backBtn)
    RelativeLayout backBtn;
    @BindView(id = R.id.recordVideo)
    ImageView recordVideo;
    @BindView(id = R.id.video_recordLy)
    RelativeLayout video_recordLy;
    @BindView(id = R.id.video_record)
    LinearLayout video_record;
    @BindView(id = R.id.recordVideoRl)
    RelativeLayout recordVideoRl;
    @BindView(id = R.id.tooly)
    LinearLayout tooly;
    @BindView(id = R.id.map)
    MapView mapView;
    @BindView(id = R.id.addressTv)
    TextView addressTv;
    @BindView(id = R.id.qiehuanBtn)
    RelativeLayout qihuanBtn;
    @BindView(id = R.id.qiehuanBtnBig)
    RelativeLayout qiehuanBtnBig;
    @BindView(id = R.id.record_icon)
    GifImageView record_icon;
    @BindView(id = R.id.record_icon1)
    GifImageView record_icon1;
    /**
     * Public view that message 11 fills with the flash animation once the stream shows data. It is
     * looked up at the end of initData, and message 11 checks it for null before use.
     */
    public GifImageView gifImageView;

    TextView record_time;
    TextView record_time1;


    /**
     * Adapter over msgs. Every append to msgs is followed by setMsgs and notifyDataSetChanged so
     * the list redraws.
     */
    private CommentAdapter adapter;
    /**
     * Camera list that message 23 fills from the device-list response. It is created in onResume
     * only on the notify path, which is also the only path that leads to message 23.
     */
    private List<MyDevice.MyCamera> temps;
    /**
     * Preferences wrapper built in zInit. initNotiConfig, initServiceAndDevice and the nickname
     * for snapshot entries all read through it, so zInit must run before any of them.
     */
    private PreferencesUtil preUtil;
    /**
     * Repeating timer for the recording clock. onRecordStart creates it, and both onRecordStop and
     * onPause cancel and clear it so no stale ticks keep posting message 22.
     */
    private Timer timer;

    /**
     * Codes for handlerRecord messages. Only SURFACE_SIZE and OPENING have named cases in the
     * switch. The other handled codes (10 to 23 and 999) are written as plain numbers in the
     * switch and at each sender.
     */
    private static final int SHOW_TIME_VIEW = 4;
    private static final int HIDE_TIME_VIEW = 5;
    private static final int SURFACE_SIZE = 3;

    /**
     * OPENING is a message code that shows the spinner. It is also the value play() stores in
     * nPlayState when it opens a stream, and nPlayState starts at 6, the same value.
     */
    private static final int OPENING = 6;
    private static final int LIVING = 7;
    private static final int PLAYRECOEDED = 8;

    public static final String TAG = "VideoPlayerActivity";
    public static final String PRIVATE_CAMERA_PLAYER_URL = "topvdn://203.0.113.1:80?protocolType=1&token=YOUR_TOKEN";
    public static final String CAMERA_PLAYER_URL = "topvdn://rtmp6.public.topvdn.cn:1935?protocolType=2&connectType=2&token=";

    public static final String CAMERA_PLAYER_URL2 = "rtmp://rtmp6.public.topvdn.cn/live/YOUR_STREAM_TOKEN";
    public static final String BROADCAST_LIVE_URL = "topvdn://rtmp1.public.topvdn.cn:1935?token=YOUR_TOKEN&protocolType=2&connectType=2";
    public static final String FACETIME_URL = "topvdn://203.0.113.2:80?token=YOUR_TOKEN&protocolType=1";

    /**
     * These are static, so their values are shared by every instance and outlive the activity.
     * play() sets bLive to true and nPlayState to OPENING. The videoRecord click sets the public
     * bChangeToAlbum, along with bExit, just before finishing.
     */
    static boolean bLive = false;
    static int nPlayState = 6;
    public static boolean bChangeToAlbum = false;
    boolean bExit = false;

    //SurfaceView 回调
    private int mVideoWidth;
    /**
     * Last video size and sample aspect ratio given to setSurfaceSize. They start at 0, so an
     * onConfigurationChanged before any real size passes 0 x 0 = 0, and setSurfaceSize returns
     * without posting.
     */
    private int mVideoHeight;
    private int mSarNum;
    private int mSarDen;

    /**
     * Entries shown in the comment list. Type 1 holds typed text under the user's name, and type 2
     * holds an image URL plus an optional file name. The item click maps list position p to
     * msgs.get(p - 1).
     */
    private List<CommentMsg> msgs = new ArrayList<CommentMsg>();
    //报警开关
    int aswitch = 0;
    /**
     * Each switch is read from preferences under the user id plus its own name, and defaults to 1.
     * A value of 0 makes onEventMainThread(FileEntity) drop files whose names start with the
     * matching letter; for example, mswitch 0 drops a name starting with M.
     */
    int mswitch = 0;
    int pswitch = 0;
    int rswitch = 0;
    int gswitch =0;
    /**
     * Shown before typed comments as the sender, with a colon appended; a stored username "u1"
     * shows as "u1:".
     */
    private String username;
    /**
     * Passed to activity_setting from the settings button, and replaced when the device list has a
     * camera matching cid.
     */
    private String sn = null;
    private String owner;
    private String imageUrl;
    /**
     * Camera id from the intent. onResume reads it again, and a device-list match can reset it.
     * play() and refreshPlay need it to be non-empty, and getDeviceStatus matches tracker entries
     * against it.
     */
    private String cid = null;
    /**
     * Device token from the intent or from the matching camera entry. It is the token in the play
     * address, a part of image download URLs and the first argument of each CommandUtils call.
     */
    private String deviceToken;
    private String videoUrl;
    /**
     * Tracker host and port for the stream address. They start from the intent, and
     * getDeviceStatus replaces them when the status response lists this cid. The change takes
     * effect on the next play().
     */
    private String ip;
    private String port;
    /**
     * Camera name, used as the sender of image entries added through addPic (message 21).
     */
    private String ssid;
    private String uid = null;
    /**
     * True when the intent carries notify. onResume then reloads the device list and may add the
     * image named by the imageUrl extra.
     */
    private boolean notify = false;

    /**
     * The player callbacks in setupView keep these flags in step. Progress and prepared set
     * onLiving, closed clears it and sets ispause, and error clears it and sets failure. play()
     * starts only when preparing, connceting and onLiving are all false, and the snapshot, record
     * and talk controls need onLiving.
     */
    private boolean failure = false;
    private boolean onLiving = false;
    private boolean connceting = false;
    private boolean preparing = false;
    private boolean ispause = false;

    /**
     * Set to true once a BackVideo event reports status 1. ChangeOrientation uses it to decide
     * whether to show the camera-switch button for the new orientation.
     */
    private boolean isHoula = false;
    /**
     * Last GPS position after GpsUtils conversion. It stays null until the first GpsInfo event,
     * and while it is null the address click only shows a no-location toast.
     */
    LatLng Lanti = null;
    private final int MESSAGE_REFRESH_RESOLUTION = 999;

    /**
     * Created on the activity's thread with the default Looper, so every case below runs on the UI
     * thread. Player callbacks, HTTP callbacks, snapshot results and the recording timer send
     * codes here instead of touching views themselves.
     */
    Handler handlerRecord = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
                case OPENING:
                    ShowProgressView();
                    break;
                // Code 10 arrives one second after playDevicelive is called and runs the actual
                // start.
                case 10:
                    play();
                    break;
                // Code 11 means the player has data. The cover image and spinner go away, the
                // device is asked about its back video using the app-wide device sign, and the
                // flash animation is shown. getMyDevice() must be set here, or reading data.sign
                // throws.
                case 11:
                    preVideo.setVisibility(View.GONE);
                    HideProgressView();
                    CommandUtils.getBackVideo(deviceToken, VLCApplication.getInstrance().getMyDevice().data.sign);
                    // A failure to load the animation is only logged, and the earlier steps of
                    // this case have already run.
                    try {
                        GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.flash);
                        if (gifImageView != null) {
                            gifImageView.setImageDrawable(gifDrawable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 12: {
                    Bundle b = msg.getData();
                    String url = b.getString("url", null);
                    String filename = b.getString("filename", null);
                    if (url != null) {
                        Log.d("monitor", "更新列表");
                        CommentMsg msg1 = new CommentMsg();
                        msg1.setType(2);
                        msg1.setName(preUtil.getNickName());
                        msg1.setTime("" + System.currentTimeMillis());
                        msg1.setUrl(url);
                        if (filename != null) {
                            msg1.setContent(filename);
                        }
                        msgs.add(msg1);
                        adapter.setMsgs(msgs);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                // Code 13 follows a player error. With the service running, a replay is scheduled
                // only when there is network, and the refresh button is shown as well; without
                // network only the spinner goes away. If the service is not running, it is started
                // and the user is asked to refresh, and nothing is scheduled here.
                case 13: {
                    // 云服务在运行时重新播放，否则先启动云服务
                    boolean cloudService = SomeUtils.isServiceRunning(activity_video_monitor.this, CloudServer.class.getName());
                    if (cloudService) {
                        HideProgressView();
                        if (NetUtil.hasNetEx(activity_video_monitor.this)) {
                            g3Refreshbtn.setVisibility(View.VISIBLE);
                            playDevicelive();
                        }
                        break;
                    }
                    startService(new Intent(activity_video_monitor.this, CloudServer.class));
                    Toast.makeText(activity_video_monitor.this, R.string.play_fail_refresh, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 14:
                    ShowProgressView();
                    g3Refreshbtn.setVisibility(View.INVISIBLE);
                    break;
                case 15:
                    playDevicelive();
                    break;
                // Code 16 follows the get_location_address bus event and shows the address text
                // held by the base class.
                case 16:
                    addressTv.setText(address);
                    break;
                // Codes 17 and 18 are the success and failure results of the camera-switch
                // request. Code 17 hides the spinner that the request's onStart showed.
                case 17:
                    HideProgressView();
                    break;
                case 18:
                    Toast.makeText(activity_video_monitor.this, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                    break;
                case 19:
                    Toast.makeText(activity_video_monitor.this, "退出停车监控", Toast.LENGTH_SHORT).show();
                    break;
                // Code 20 is sent first by every GpsInfo event, so the map appears even if parsing
                // that event then throws.
                case 20:
                    mapView.setVisibility(View.VISIBLE);
                    break;
                // Code 21 carries images from addPic. It names the entry after the camera (ssid)
                // rather than the user, and sets the content even when filename is null.
                case 21: {
                    Bundle bb = msg.getData();
                    String url1 = bb.getString("url", null);
                    String filename1 = bb.getString("filename", null);
                    if (url1 != null) {
                        Log.d("monitor", "更新列表");
                        CommentMsg msg1 = new CommentMsg();
                        msg1.setType(2);
                        msg1.setName(ssid);
                        msg1.setTime("" + System.currentTimeMillis());
                        msg1.setUrl(url1);
                        msg1.setContent(filename1);
                        msgs.add(msg1);
                        adapter.setMsgs(msgs);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                // Code 22 is a recording tick. msg.obj holds the elapsed milliseconds as a Long,
                // which is passed to DateUtil as decimal text; for example, 65000 becomes "65000".
                // An empty result leaves both labels unchanged.
                case 22: {
                    String time = DateUtil.getTimemmss(((Long) msg.obj).longValue() + "");
                    if (!StringUtil.isEmpty(time)) {
                        Log.d("monitor", "传递过来的时间是：" + time);
                        record_time.setText(time + "");
                        record_time1.setText(time + "");
                    }
                    break;
                }
                // Code 23 carries the raw device-list JSON. temps is replaced only when the parsed
                // list has at least one camera, so an empty or missing list keeps the old entries.
                // A parse error leaves this case without calling getDeviceStatus, while a missing
                // json string still reaches it.
                case 23: {
                    Bundle jsonBundle = msg.getData();
                    String jsonString = jsonBundle.getString("json");
                    if (jsonString != null) {
                        MyDevice result;
                        try {
                            result = JSON.parseObject(jsonString, MyDevice.class);
                        } catch (JSONException e) {
                            break;
                        }
                        if (result.camera != null && result.camera.size() > 0) {
                            temps.clear();
                            temps.addAll(0, result.camera);
                        }
                        Log.d("monitor", "返回设备数量：" + temps.size());
                        adapter.notifyDataSetChanged();
                    }
                    getDeviceStatus();
                    break;
                }
                case MESSAGE_REFRESH_RESOLUTION: {
                    Log.e(TAG, "设置分辨率");
                    String value = (String) msg.obj;
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Looks up every view, makes this activity the click listener for the main controls, and wires
     * the player's progress, prepared, closed and error callbacks to the shared flags. It also
     * sets push-to-talk on both talk controls and the tap listener on the video.
     */
    private void setupView() {
        videoView = (LYPlayer) findViewById(R.id.video_view);
        progress = (ProgressBar) findViewById(R.id.progress);
        snapShot = (RelativeLayout) findViewById(R.id.snapShot);
        voice_speak = (ImageView) findViewById(R.id.voice_speak);
        preVideo = (ImageView) findViewById(R.id.preVideo);
        listView = (XListView) findViewById(R.id.commentList);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtnEx = (Button) findViewById(R.id.sendBtnEx);
        otherView = (RelativeLayout) findViewById(R.id.otherView);
        video_preLy = (RelativeLayout) findViewById(R.id.video_preLy);
        fullscrImg = (ImageView) findViewById(R.id.fullscrImg);
        share_btn = (ImageView) findViewById(R.id.share_btn);
        fullly = (LinearLayout) findViewById(R.id.fullLy);
        touchVioce = (LinearLayout) findViewById(R.id.touchVioce);
        snapShotBig = (LinearLayout) findViewById(R.id.snapShotBig);
        sendEdtEx = (EditText) findViewById(R.id.sendEdtEx);
        sendEdt = (EditText) findViewById(R.id.sendEdt);
        sendbarEx = (LinearLayout) findViewById(R.id.sendbarEx);
        sendbar = (LinearLayout) findViewById(R.id.sendbar);
        g3Refreshbtn = (ImageView) findViewById(R.id.g3Refreshbtn);
        g3Playbtn = (ImageView) findViewById(R.id.g3Playbtn);
        back_icon = (ImageView) findViewById(R.id.back_icon);
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        recordVideo = (ImageView) findViewById(R.id.recordVideo);
        recordVideoRl = (RelativeLayout) findViewById(R.id.recordVideoRl);
        video_recordLy = (RelativeLayout) findViewById(R.id.video_recordLy);
        record_icon = (GifImageView) findViewById(R.id.record_icon);
        video_record = (LinearLayout) findViewById(R.id.video_record);
        record_icon1 = (GifImageView) findViewById(R.id.record_icon1);
        record_time = (TextView) findViewById(R.id.recordTime);
        record_time1 = (TextView) findViewById(R.id.recordTime1);
        tooly = (LinearLayout) findViewById(R.id.tooly);
        mapView = (MapView) findViewById(R.id.map);
        addressTv = (TextView) findViewById(R.id.addressTv);
        qihuanBtn = (RelativeLayout) findViewById(R.id.qiehuanBtn);
        qiehuanBtnBig = (RelativeLayout) findViewById(R.id.qiehuanBtnBig);
        addressTv.setOnClickListener(this);
        snapShot.setOnClickListener(this);
        snapShotBig.setOnClickListener(this);
        g3Refreshbtn.setOnClickListener(this);
        g3Playbtn.setOnClickListener(this);
        fullscrImg.setOnClickListener(this);
        recordVideoRl.setOnClickListener(this);
        video_recordLy.setOnClickListener(this);
        share_btn.setOnClickListener(this);
        //当缓冲区中有可播放数据时，并可用来刷新UI时回调
        videoView.setOnPlayProgressListener(new OnPlayProgressListener() {
            @Override
            public void onPlayProgress(int progress) {
                Log.d("monitor", "羚羊云onLiving");
                // Data arriving means the stream is live. The flags are set the same way as in
                // onPrepared, and code 11 updates the UI on the handler.
                failure = false;
                onLiving = true;
                connceting = false;
                preparing = false;
                ispause = false;
                handlerRecord.sendEmptyMessage(11);
            }
        });
        videoView.setOnClosedListener(new OnClosedListener() {
            @Override
            public void onClosed() {
                // Closing clears onLiving, so a later play() may start again. ispause is set here
                // and cleared by the live callbacks, and no UI message is sent.
                onLiving = false;
                connceting = false;
                preparing = false;
                ispause = true;
                Log.d("monitor", "羚羊云onStopped");
            }
        });
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(int progress) {
                Log.d("monitor", "羚羊云onPreparing");
                failure = false;
                onLiving = true;
                connceting = false;
                preparing = false;
                ispause = false;
                handlerRecord.sendEmptyMessage(11);
            }
        });
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(int errorCode, String msg) {
                Log.d("monitor", "羚羊云onError=errorCode=" + errorCode + "--msg=" + msg);
                // An error clears onLiving and sets failure. If the cloud service is also offline,
                // failure makes refreshPlay restart the service instead of playing, and code 13
                // decides on a retry.
                onLiving = false;
                connceting = false;
                preparing = false;
                failure = true;
                handlerRecord.sendEmptyMessage(13);
                return false;
            }
        });

        // Push-to-talk. Pressing starts talking only while the stream is live, and releasing
        // always stops talking and restores the background. Returning true for the press is what
        // keeps Android sending the later release to this listener.
        voice_speak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    voice_speak.setBackgroundResource(R.color.lightOrange);
                    if (!onLiving) {
                        Toast.makeText(activity_video_monitor.this, R.string.please_open_live, Toast.LENGTH_SHORT).show();
                    } else {
                        videoView.startTalk();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    voice_speak.setBackgroundResource(R.color.white);
                    videoView.stopTalk();
                }
                return true;
            }
        });
        // Same press-and-release talk logic for the landscape control. It colours voice_speak, not
        // itself.
        touchVioce.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    voice_speak.setBackgroundResource(R.color.lightOrange);
                    if (!onLiving) {
                        Toast.makeText(activity_video_monitor.this, R.string.please_open_live, Toast.LENGTH_SHORT).show();
                    } else {
                        videoView.startTalk();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    voice_speak.setBackgroundResource(R.color.white);
                    videoView.stopTalk();
                }
                return true;
            }
        });
        // Looked up before showSetBtn, which calls methods on it.
        setting = (ImageView) findViewById(R.id.settingbtn);
        showSetBtn();
        videoView.setOnTouchListener(new onDoubleClick());
    }

    /**
     * Shows the settings button and sets its listener. The listener reads sn and owner when
     * tapped, so any values set later by the device-list match are the ones passed to
     * activity_setting.
     */
    private void showSetBtn() {
        setting.setVisibility(View.VISIBLE);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("sn", sn);
                intent.putExtra("owner", owner);
                intent.setClass(activity_video_monitor.this, activity_setting.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything else, from bus registration to listeners, happens in initData.
        initData();
    }

    /**
     * Order matters here. Registering with EventBus first lets bus events arrive from the start,
     * zInit loads preferences before setupView, and the intent extras are read before any listener
     * can use them. The comment adapter is created over msgs, which stays the list it shows.
     */
    public void initData() {
        EventBus.getDefault().register(this);
        zInit();
        cid = getIntent().getStringExtra("cid");
        sn = getIntent().getStringExtra("sn");
        owner = getIntent().getStringExtra("owner");
        deviceToken = getIntent().getStringExtra("token");
        videoUrl = getIntent().getStringExtra("videourl");
        ip = getIntent().getStringExtra("ip");
        port = getIntent().getStringExtra("port");
        ssid = getIntent().getStringExtra("ssid");
        notify = getIntent().getBooleanExtra("notify", false);
        setupView();
        qiehuanBtnBig.setOnClickListener(this);
        qihuanBtn.setOnClickListener(this);
        // Pull-to-refresh and load-more are turned off; entries only come from local appends.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        adapter = new CommentAdapter(this, msgs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The list reports positions one higher than the msgs indexes, so tapping the
                // first entry (position 1) reads msgs.get(0). Only entries with a URL open the
                // image preview, with type 1 in the bundle; text entries do nothing.
                CommentMsg m = msgs.get(position - 1);
                Data item = new Data();
                if (m != null && m.getUrl() != null) {
                    item.setUrl(m.getUrl());
                    if (m.getContent() != null) {
                        item.setName(m.getContent());
                    }
                    bundle.putSerializable("item", item);
                    bundle.putInt("type", 1);
                    intent.putExtras(bundle);
                    intent.setClass(activity_video_monitor.this, activity_img_preview.class);
                    startActivity(intent);
                } else {
                    item.setUrl("");
                }
            }
        });

        sendBtn.setOnClickListener(this);
        sendBtnEx.setOnClickListener(this);
        gifImageView = (GifImageView) findViewById(R.id.giv_demo);
    }

    /**
     * In landscape the back action leaves full screen instead of closing, the same rule onKeyDown
     * applies to the back key.
     */
    public void back(View v) {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ChangeOrientation();
            return;
        } else {
            finish();
        }
    }

    private void zInit() {
        preUtil = new PreferencesUtil(activity_video_monitor.this);
        initNotiConfig();
    }

    /**
     * Keys combine the stored user id with the switch name, so user id "42" reads "42rswitch".
     * With no stored user id, string concatenation produces "nullrswitch". uid comes from
     * "ly_uid", and username defaults to an empty string.
     */
    private void initNotiConfig() {
        uid = preUtil.getString("ly_uid", null);
        rswitch = preUtil.getInt(preUtil.getString("userid", null) + "rswitch", 1);//1 开，0 关
        aswitch = preUtil.getInt(preUtil.getString("userid", null) + "aswitch", 1);
        mswitch = preUtil.getInt(preUtil.getString("userid", null) + "mswitch", 1);
        pswitch = preUtil.getInt(preUtil.getString("userid", null) + "pswitch", 1);
        gswitch = preUtil.getInt(preUtil.getString("userid", null) + "gswitch", 1);
        username = preUtil.getString("username", "");
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread. Event texts are
     * matched ignoring case, and any other text is ignored. unbing_online_device closes the
     * screen.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("unbing_online_device")) {//停止监控，返回
            finish();
        } else if (event.getText().equalsIgnoreCase("cloud_start_restart_play")) {
        } else if (event.getText().equalsIgnoreCase("get_location_address")) {//地址定位完成
            handlerRecord.sendEmptyMessage(16);
        } else if (event.getText().equalsIgnoreCase("wake_up")) {
            handlerRecord.sendEmptyMessage(19);
        }
    }

    /**
     * Expects gpsinfo with at least two comma-separated parts, each a one-character prefix
     * followed by a number. For "X12.5,Y7.25", the prefixes X and Y go to GpsUtils along with
     * "12.5" and "7.25". The address lookup gets these raw numbers, while the map line uses the
     * converted Lanti. Fewer than two parts throws ArrayIndexOutOfBoundsException, and a
     * non-numeric remainder throws NumberFormatException; both happen after code 20 has been sent.
     */
    public void onEventMainThread(GpsInfo event) {
        Log.d("monitor", "GpsInfo：" + event.gpsinfo);
        handlerRecord.sendEmptyMessage(20);
        String[] gpss = event.gpsinfo.split(",");
        String latiRaw = gpss[0].substring(1);
        String lontiRaw = gpss[1].substring(1);
        Lanti = GpsUtils.turnRawToGaodeLatLngEx(latiRaw, lontiRaw,
                gpss[0].substring(0, 1), gpss[1].substring(0, 1));
        Log.d("monitor", "gps数据latiRaw：" + latiRaw + "--lontiRaw" + lontiRaw + "--------------" + gpss[0].substring(0, 1) + "=====" + gpss[1].substring(0, 1));
        LatLonPoint lat = new LatLonPoint(Double.parseDouble(latiRaw), Double.parseDouble(lontiRaw));
        getAddress(lat);
        setLocationLine(Lanti);
    }

    /**
     * Status 1 means the device has a back camera, so the switch button for the current requested
     * orientation is shown. Any other status, or a null event, hides both buttons and clears
     * isHoula.
     */
    public void onEventMainThread(BackVideo event) {
        if (event != null && event.getStatus() == 1) {
            Log.d("monitor", "远程有后拉摄像头");
            isHoula = true;
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                qiehuanBtnBig.setVisibility(View.VISIBLE);
                qihuanBtn.setVisibility(View.GONE);
            } else {
                qiehuanBtnBig.setVisibility(View.GONE);
                qihuanBtn.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d("monitor", "远程无后拉摄像头");
            isHoula = false;
            qiehuanBtnBig.setVisibility(View.GONE);
            qihuanBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Filters incoming device files by the first letter of their name against the notification
     * switches. It then builds a download URL from the upload id, filename, cid and token, and
     * hands it to addPic. A name like "P_0001" is dropped when pswitch is 0, and names starting
     * with any other letter always pass.
     */
    public void onEventMainThread(FileEntity event) {
        Log.d("monitor", "FileEntity：");
        if (event != null) {
            String filename = event.getFilename();
            if (filename.startsWith("M") && mswitch == 0) {
                return;
            }
            if (filename.startsWith("P") && pswitch == 0) {
                return;
            }
            if (filename.startsWith("A") && aswitch == 0) {
                return;
            }
            if (filename.startsWith("R") && rswitch == 0) {
                return;
            }
            if (filename.startsWith("G") && gswitch == 0) {
                return;
            }
            String Url = StringUtil.getUrl("" + event.getUpload_id(), event.getFilename(), cid, deviceToken);
            addPic(Url, event.getFilename());
        }
    }

    /**
     * Queues the entry as code 21 instead of adding it directly, so it can be called from any
     * thread; the list changes on the handler's thread.
     */
    public void addPic(String Url, String filename) {
        Log.d("monitor", "下載地址：" + Url);
        Message message = new Message();
        message.what = 21;
        Bundle b = new Bundle();// 存放数据
        b.putString("url", Url);
        b.putString("filename", filename);
        message.setData(b);
        handlerRecord.sendMessage(message);
    }


    /**
     * The spinner's visibility also acts as a gate: refreshPlay does nothing while it is shown.
     */
    private void HideProgressView() {
        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
        }
    }

    private void ShowProgressView() {
        if (progress.getVisibility() != View.VISIBLE)
            progress.setVisibility(View.VISIBLE);
    }


    /**
     * Click dispatcher for the controls registered in setupView and initData. The capture controls
     * need onLiving, and the play and refresh buttons check the network first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rescan:
                try {
                    ChangeOrientation();
                } catch (Exception e) {
                }
                break;
            case R.id.snapShotBig:
                if (!onLiving) {
                    Toast.makeText(activity_video_monitor.this, R.string.please_open_live, Toast.LENGTH_SHORT).show();
                } else {
                    final String fileName = "M" + DateUtil.getPhotoTime("" + System.currentTimeMillis());
                    videoView.snapshot(Constant.z_constant.Image_New_sd_path, fileName, new OnSnapshotListener() {
                        @Override
                        public void onSnapshotSuccess(String filepath) {
                            Toast.makeText(activity_video_monitor.this, R.string.cut_ok, Toast.LENGTH_SHORT).show();
                            Log.d("monitor", "截图成功" + filepath);
                            FileUtils.renameToNewFile(filepath, Constant.z_constant.Image_New_sd_path + "/" + fileName + ".JPG");
                            SomeUtils.fileScan(activity_video_monitor.this, Constant.z_constant.Image_New_sd_path + "/" + fileName + ".JPG");
                            Message message = new Message();
                            message.what = 12;
                            Bundle b = new Bundle();// 存放数据
                            b.putString("url", "file://" + Constant.z_constant.Image_New_sd_path + "/" + fileName + ".JPG");
                            message.setData(b);
                            handlerRecord.sendMessage(message);
                        }

                        @Override
                        public void onSnapshotFail(LYException e) {
                            Log.d("monitor", "截图失败");
                        }
                    });
                }
                break;
            // Portrait snapshot, with the same steps as snapShotBig.
            case R.id.snapShot:
                if (!onLiving) {
                    Toast.makeText(activity_video_monitor.this, R.string.please_open_live, Toast.LENGTH_SHORT).show();
                } else {
                    final String fileName = "M" + DateUtil.getPhotoTime("" + System.currentTimeMillis());
                    videoView.snapshot(Constant.z_constant.Image_New_sd_path, fileName, new OnSnapshotListener() {
                        @Override
                        public void onSnapshotSuccess(String filepath) {
                            Toast.makeText(activity_video_monitor.this, R.string.cut_ok, Toast.LENGTH_SHORT).show();
                            Log.d("monitor", "截图成功" + filepath);
                            FileUtils.renameToNewFile(filepath, Constant.z_constant.Image_New_sd_path + "/" + fileName + ".JPG");
                            SomeUtils.fileScan(activity_video_monitor.this, Constant.z_constant.Image_New_sd_path + "/" + fileName + ".JPG");
                            Message message = new Message();
                            message.what = 12;
                            Bundle b = new Bundle();// 存放数据
                            b.putString("url", "file://" + Constant.z_constant.Image_New_sd_path + "/" + fileName + ".JPG");
                            message.setData(b);
                            handlerRecord.sendMessage(message);

                        }

                        @Override
                        public void onSnapshotFail(LYException e) {
                            Log.d("monitor", "截图失败");
                        }
                    });
                }
                break;
            case R.id.share_btn:
                Toast.makeText(activity_video_monitor.this, R.string.set_nothisfunc, Toast.LENGTH_SHORT).show();
                break;
            case R.id.fullscrImg://标题栏上的按钮
                try {
                    ChangeOrientation();
                } catch (Exception e) {
                }
                break;
            // Both switch buttons send the same request, using the sign from the app-wide device,
            // which must be set. onStart shows the spinner through OPENING. Success sends 17 and
            // failure sends 18.
            case R.id.qiehuanBtnBig:
            case R.id.qiehuanBtn:
                CommandUtils.switchBackVideo(deviceToken, VLCApplication.getInstrance().getMyDevice().data.sign, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        handlerRecord.sendEmptyMessage(OPENING);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("monitor", "切换成功");
                        handlerRecord.sendEmptyMessage(17);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("monitor", "切换失败");
                        handlerRecord.sendEmptyMessage(18);
                    }
                });
                break;
            // Sets the public static bChangeToAlbum and posts a "tofind" bus event before closing
            // this screen.
            case R.id.videoRecord:
                try {
                    bChangeToAlbum = true;
                    EventBus.getDefault().post(new BusEvent("tofind"));
                    bExit = true;
                    finish();
                } catch (Exception e) {
                }
                break;
            // Toggles local recording of the live stream. To start, the file name becomes EDT plus
            // a yyyyMMddHHmmss timestamp plus _0, the record listener is attached before starting
            // so onRecordStart can start the clock, and isRecording turns true. To stop, the
            // recorder stops, a thumbnail is made from the MP4 on a separate thread so the UI
            // thread is not blocked, and the save folder is shown.
            case R.id.video_recordLy:
            case R.id.recordVideoRl:
                if (!onLiving) {
                    Toast.makeText(activity_video_monitor.this, R.string.please_open_live, Toast.LENGTH_SHORT).show();
                } else if (!isRecording) {
                    recordVideo.setVisibility(View.INVISIBLE);
                    record_icon.setVisibility(View.VISIBLE);
                    record_time.setVisibility(View.VISIBLE);
                    record_time1.setVisibility(View.VISIBLE);
                    record_icon1.setVisibility(View.VISIBLE);
                    video_record.setVisibility(View.INVISIBLE);
                    recordfname = "EDT" + DateUtil.getTimeByLong("" + System.currentTimeMillis(), "yyyyMMddHHmmss") + "_0";
                    videoView.setLocalRecordListener(mLocalRecordListener);
                    videoView.startLocalRecord(Constant.z_constant.Mp4_Cut_path + "/" + recordfname + ".MP4");

                    isRecording = true;
                } else {
                    record_icon.setVisibility(View.GONE);
                    recordVideo.setVisibility(View.VISIBLE);

                    record_icon1.setVisibility(View.GONE);
                    record_time.setVisibility(View.GONE);
                    record_time1.setVisibility(View.GONE);
                    video_record.setVisibility(View.VISIBLE);
                    videoView.stopLocalRecord();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //生成缩略图
                            Log.d("monitor", "录制后生成视频缩略图文件" + recordfname);
                            AlbumUtils.extractThumbnailFromMp4(Constant.z_constant.Mp4_Cut_path + "/" + recordfname + ".MP4", recordfname);
                        }
                    }).start();
                    Toast.makeText(activity_video_monitor.this, getResources().getString(R.string.save_file_to) + Constant.z_constant.Mp4_Cut_path, Toast.LENGTH_LONG).show();
                    isRecording = false;
                }
                break;
            case R.id.g3Playbtn:
                // Play needs a network. With one, refreshPlay decides between restarting the cloud
                // service and scheduling a play.
                boolean b = NetUtil.hasNetEx(this);
                if (!b) {
                    String text = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                } else {
                    refreshPlay();
                }
                break;
            case R.id.g3Refreshbtn:
                boolean bo = NetUtil.hasNetEx(this);
                if (!bo) {
                    String text = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                } else {
                    // Sends a wake-up command and runs refreshPlay without waiting for the reply;
                    // both callbacks only log.
                    CommandUtils.wakeUp(deviceToken, VLCApplication.getInstrance().getMyDevice().data.sign, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.d("monitor", "唤醒发送成功" + responseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Log.d("monitor", "唤醒发送成功" + s);
                        }
                    });
                    refreshPlay();
                }
                break;
            // Typed comments are trimmed and added as a type 1 entry under the user name and a
            // colon; an empty or blank field only shows a prompt. The field is then cleared and
            // the keyboard hidden.
            case R.id.sendBtnEx:
                String content = sendEdtEx.getText().toString().trim();
                if (StringUtil.isEmpty(content)) {
                    Toast.makeText(activity_video_monitor.this, R.string.enter_comment, Toast.LENGTH_SHORT).show();
                } else {
                    CommentMsg msg = new CommentMsg();
                    msg.setType(1);
                    msg.setName(username + ":");
                    msg.setContent(content);
                    msgs.add(msg);
                    adapter.setMsgs(msgs);
                    adapter.notifyDataSetChanged();
                    sendEdtEx.setText("");
                    KeyboardUtil.hideKeyboard(this, sendbarEx);
                }
                break;

            // Toggles the map when a GPS fix exists. A map tag of "0" means the map has not been
            // zoomed yet, so the first show zooms to level 30 and sets the tag to "1"; later shows
            // keep the current zoom.
            case R.id.addressTv:
                if (Lanti == null) {
                    Log.d("monitor", "没有gps定位，不显示地图");
                    Toast.makeText(activity_video_monitor.this, R.string.no_gps_location, Toast.LENGTH_SHORT).show();
                } else {
                    if (mapView.isShown()) {
                        mapView.setVisibility(View.GONE);
                    } else {
                        if ("0".equals(mapView.getTag())) {
                            aMap.moveCamera(CameraUpdateFactory.zoomTo(30));
                            mapView.setTag("1");
                        }
                        mapView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Portrait version of sendBtnEx, using sendEdt and sendbar.
            case R.id.sendBtn:
                String content2 = sendEdt.getText().toString().trim();
                if (StringUtil.isEmpty(content2)) {
                    Toast.makeText(activity_video_monitor.this, R.string.enter_comment, Toast.LENGTH_SHORT).show();
                } else {
                    CommentMsg msg2 = new CommentMsg();
                    msg2.setType(1);
                    msg2.setName(username + ":");
                    msg2.setContent(content2);
                    msgs.add(msg2);
                    adapter.setMsgs(msgs);
                    adapter.notifyDataSetChanged();
                    sendEdt.setText("");
                    KeyboardUtil.hideKeyboard(this, sendbar);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when cid is non-empty and no spinner is showing, so repeated taps during a pending
     * start are ignored. If the last play failed and the cloud service reports offline, it stops
     * that service, shows the spinner and asks for a restart over the bus instead of playing.
     * Otherwise it schedules a play.
     */
    public void refreshPlay() {
        if (!StringUtil.isEmpty(cid) && !progress.isShown()) {

            boolean isonline = LYService.getInstance().isOnline();
            if (failure && isonline == false) {
                LYService.getInstance().stopCloudService();
                ShowProgressView();
                EventBus.getDefault().post(new BusEvent("restart_cloud_service"));
                Log.d("monitor", "重新开启云服务");
                return;
            }
            playDevicelive();
        }
    }

    /**
     * Re-posts the last known video size on rotation; with no size yet, this does nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Takes the decor view size and puts the larger side in dw. Because isPortrait is false, a
     * 1080 x 1920 window becomes dw 1920, dh 1080. A zero side ends the method.
     */
    private void changeSurfaceSize() {
        int dw = getWindow().getDecorView().getWidth();
        int dh = getWindow().getDecorView().getHeight();
        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = false;
        if (dw > dh && isPortrait || dw < dh && !isPortrait) {
            int d = dw;
            dw = dh;
            dh = d;
        }

        if (dw * dh == 0)
            return;

        double ar = (double) mSarNum / (double) mSarDen;
    }

    /**
     * Stores the size and aspect ratio, then hands the resize to the handler as SURFACE_SIZE. A
     * zero width or height is ignored and leaves the stored values unchanged.
     */
    public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
        if (width * height == 0)
            return;
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = handlerRecord.obtainMessage(SURFACE_SIZE);
        handlerRecord.sendMessage(msg);
    }

    /**
     * setIntent is not called, so getIntent() in onResume keeps returning the intent that created
     * the activity, and a new intent's extras are not read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    //录像====================================================================
    OnLocalRecordListener mLocalRecordListener = new OnLocalRecordListener() {

        @Override
        public void onRecordSizeChange(long rSize, long rTime) {
            Log.d("monitor", "正在录像size=" + rSize + "---time=" + rTime);
        }

        @Override
        public void onRecordError(LYException arg0) {
            Log.d("monitor", "录像出错");
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onRecordStart() {
            Log.d("monitor", "开始录像");
            Toast.makeText(activity_video_monitor.this, R.string.start_record, Toast.LENGTH_SHORT).show();

            // A new Timer is made for each recording. The first tick fires at once with about 0 ms
            // elapsed, then every 1000 ms after that.
            timer = new Timer();
            TimerTask task = new RecordTimerTask(System.currentTimeMillis());
            timer.schedule(task, 0, 1000);
        }

        @Override
        public void onRecordStop() {
            Log.d("monitor", "结束录制");
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            record_time.setText("00:00");
            record_time1.setText("00:00");
            Toast.makeText(activity_video_monitor.this, R.string.end_record, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Base name of the current or last recording, and whether one is running; the record button
     * toggles on isRecording. isVisiable is set when the device list contains this cid.
     */
    String recordfname;
    boolean isRecording = false;
    private boolean isVisiable = false;

    /**
     * Runs on the Timer's thread and posts the time elapsed since starttime as code 22. For
     * example, a task started at 1000 ms and run at 4000 ms sends 3000.
     */
    public class RecordTimerTask extends TimerTask {
        private long time = 0;
        private long starttime = 0;

        public RecordTimerTask(long starttime) {
            this.starttime = starttime;
        }

        @Override
        public void run() {
            time = System.currentTimeMillis();
            long sec = time - starttime;
            Message message = new Message();
            message.what = 22;
            message.obj = sec;
            handlerRecord.sendMessage(message);
        }
    }

    /**
     * Back in landscape returns to portrait and consumes the key. Back in any other orientation
     * closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(TAG, "----KEYCODE_BACK ");
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                try {
                    ChangeOrientation();
                } catch (Exception e) {
                }
                return true;
            }
            finish();
            return true;
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles between portrait, with the comment area and a 200 dp video box, and landscape full
     * screen, with the video filling the layout and the overlay controls shown. A requested
     * orientation of -1 (SCREEN_ORIENTATION_UNSPECIFIED) leaves everything alone, so toggling
     * needs a fixed portrait or landscape request first. Each direction swaps the full-screen
     * window flags before requesting the new orientation.
     */
    public void ChangeOrientation() {
        if (getRequestedOrientation() == -1) {
            return;
        }
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            otherView.setVisibility(View.VISIBLE);
            video_preLy.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 200)));
            setting.setVisibility(View.VISIBLE);
            share_btn.setVisibility(View.VISIBLE);
            fullly.setVisibility(View.GONE);
            sendbarEx.setVisibility(View.GONE);
            fullscrImg.setVisibility(View.VISIBLE);
            back_icon.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.GONE);
            // The small switch button comes back only when the device has a back camera; the large
            // one is always hidden in portrait.
            if (isHoula) {
                qihuanBtn.setVisibility(View.VISIBLE);
            }
            qiehuanBtnBig.setVisibility(View.GONE);
            return;
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            otherView.setVisibility(View.GONE);
            setting.setVisibility(View.GONE);
            share_btn.setVisibility(View.GONE);
            fullly.setVisibility(View.VISIBLE);
            video_preLy.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            fullscrImg.setVisibility(View.INVISIBLE);
            back_icon.setVisibility(View.GONE);
            backBtn.setVisibility(View.VISIBLE);
            sendEdtEx.setImeOptions(268435456);
            g3Playbtn.setVisibility(View.VISIBLE);
            snapShotBig.setVisibility(View.VISIBLE);
            touchVioce.setVisibility(View.VISIBLE);
            // Landscape swaps the small switch button for the large one, again only when isHoula
            // is set.
            qihuanBtn.setVisibility(View.GONE);
            if (isHoula) {
                qiehuanBtnBig.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Single tap. It hides the keyboard from both comment bars and, in landscape, toggles the
     * overlay controls, using backBtn's visibility as the current state. In portrait, only the
     * keyboard is affected.
     */
    public void oneClick() {
        KeyboardUtil.hideKeyboard(this, sendbarEx);
        KeyboardUtil.hideKeyboard(this, sendbar);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (backBtn.isShown()) {
                backBtn.setVisibility(View.GONE);
                snapShotBig.setVisibility(View.GONE);
                g3Playbtn.setVisibility(View.INVISIBLE);
                g3Refreshbtn.setVisibility(View.INVISIBLE);
                sendbarEx.setVisibility(View.INVISIBLE);
                snapShotBig.setVisibility(View.INVISIBLE);
                touchVioce.setVisibility(View.INVISIBLE);
                video_record.setVisibility(View.INVISIBLE);
            } else {
                backBtn.setVisibility(View.VISIBLE);
                snapShotBig.setVisibility(View.VISIBLE);
                g3Playbtn.setVisibility(View.VISIBLE);
                g3Refreshbtn.setVisibility(View.VISIBLE);
                snapShotBig.setVisibility(View.VISIBLE);
                touchVioce.setVisibility(View.VISIBLE);
                video_record.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 开始播放
     */

    public void playDevicelive() {
        // Every call schedules its own start one second later. play() absorbs the extra starts,
        // since it does nothing while preparing, connecting or live.
        Log.d("monitor", "调用了几次播放");
        handlerRecord.postDelayed(new Runnable() {

            @Override
            public void run() {
                handlerRecord.sendEmptyMessage(10);
            }
        }, 1 * 1000);
    }

    /**
     * Starts the stream only when there is a network, cid is non-empty and none of preparing,
     * connceting or onLiving is set. The source and start calls run only if the app-wide device
     * lists at least one camera, but bLive and nPlayState are updated either way. Any exception,
     * such as one from a null cid or a missing app-wide device, ends the attempt without a
     * message.
     */
    public void play() {
        try {
            if (NetUtil.hasNetEx(this) && !cid.equalsIgnoreCase("")) {
                if (!preparing && !connceting && !onLiving) {
                    ShowProgressView();
                    List<MyDevice.MyCamera> cameras = VLCApplication.getInstrance().getMyDevice().camera;
                    if (cameras != null && cameras.size() > 0) {
                        // The address is built from the tracker ip and port plus deviceToken; the
                        // log line leaves the token out.
                        videoView.setDataSource("topvdn://" + ip + ":" + port + "?protocolType=1&token=" + deviceToken);
                        Log.d("monitor", "羚羊云直播播放地址：" + "topvdn://" + ip + ":" + port + "?protocolType=1");
                        videoView.start();
                    }
                    bLive = true;
                    nPlayState = OPENING;
                    handlerRecord.sendEmptyMessage(HIDE_TIME_VIEW);
                    handlerRecord.sendEmptyMessage(OPENING);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runs on first start and on every return, and reads cid and notify from the intent each time.
     * The notify path creates temps before reloading the device list, because code 23 writes into
     * it. A play is then scheduled every time, which pairs with onStop stopping the player.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("monitor", "onResume");
        cid = getIntent().getStringExtra("cid");
        notify = getIntent().getBooleanExtra("notify", false);
        if (notify) {
            if (temps == null) {
                temps = new ArrayList<MyDevice.MyCamera>();
            }
            imageUrl = getIntent().getStringExtra("imageUrl");
            Log.d("monitor", "要下载的图片=" + imageUrl);
            initServiceAndDevice();
        }
        if (videoView != null) {
            //重新播放
            Log.d("monitor", "已经停止了，重新播放");
            playDevicelive();
        }
    }

    /**
     * Teardown order: stop the player, leave the bus so no events reach a dying activity, stop the
     * cloud service, then tell the device to close using the app-wide sign. A missing device only
     * skips that close. StringUtil.SetLanguageLocale runs before the base class teardown.
     */
    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stop();
        }
        EventBus.getDefault().unregister(this);
        Log.d("monitor", "onDestroy---");
        // Stopped with an explicit intent, like the one that starts it (an implicit service
        // intent is refused since Android 5).
        stopService(new Intent(this, CloudServer.class));
        try{
            CommandUtils.sendClose(deviceToken, VLCApplication.getInstrance().getMyDevice().data.sign);
        }catch (NullPointerException e){

        }
        StringUtil.SetLanguageLocale(this);
        super.onDestroy();
    }

    /**
     * Cancelling here stops the record clock's ticks while paused; the record labels keep their
     * last value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
            Log.d("activity_login", "timer停掉");
        }
    }

    /**
     * Stopping here pairs with onResume scheduling a new play.
     */
    private void closePlay() {
        if (videoView != null) {
            videoView.stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        closePlay();
        Log.d("monitor", "onStop");
    }


    /**
     * Fetches the user's bound devices with the stored login token. On a usable response, it saves
     * the raw JSON under currentDeviceJson, makes the parsed list the app-wide device and copies
     * the fields of the camera whose hwcid equals cid. It then adds the notified image, starts
     * CloudServer if needed, and finally posts the JSON as code 23. Failures send code 24.
     */
    public void initServiceAndDevice() {
        ApiUtils.getbindMachineList(preUtil.getString("token", null), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.result != null) {
                    String json = responseInfo.result;
                    // Saved before parsing, so even unparsable text is kept.
                    preUtil.setString("currentDeviceJson", json);
                    Log.d("monitor", "请求设备列表返回结果");

                    MyDevice result = null;
                    try {
                        result = JSON.parseObject(responseInfo.result, MyDevice.class);
                    } catch (JSONException e) {
                        handlerRecord.sendEmptyMessage(24);
                        return;
                    }
                    if (result != null && result.data != null) {
                        VLCApplication.getInstrance().setMyDevice(result);
                        // Copies the matching camera's identity and token into this screen. If
                        // several cameras share the cid, the last one wins. A null result.camera
                        // is skipped.
                        for (MyDevice.MyCamera c : result.camera != null ? result.camera : new ArrayList<MyDevice.MyCamera>()) {
                            if (c.hwcid.equals(cid)) {
                                isVisiable = true;
                                cid = c.hwcid;
                                videoUrl = c.token;
                                sn = c.hwsn;
                                owner = c.owner;
                                deviceToken = c.token;
                                ssid = c.hwname;
                            }
                        }
                        showSetBtn();
                        // imageUrl is expected as name,uploadId, so "A1.jpg,77" gives filename
                        // "A1.jpg" and upload id "77" for the download URL. A value without a
                        // comma is ignored.
                        if (!StringUtil.isEmpty(imageUrl) && imageUrl.contains(",")) {
                            String[] images = imageUrl.split(",");
                            String Url = StringUtil.getUrl(images[1], images[0], cid, deviceToken);
                            addPic(Url, images[0]);
                        }
                        //拉到在线设备列表开始创建长连接
                        boolean b = SomeUtils.isServiceRunning(activity_video_monitor.this, CloudServer.class.getName());
                        if (!b) {
                            startService(new Intent(activity_video_monitor.this, CloudServer.class));
                        }
                    }
                    // Sent even when the parsed result or its data is null; code 23 parses the
                    // JSON again and then asks for device status.
                    Message message = new Message();
                    message.what = 23;
                    Bundle b = new Bundle();// 存放数据
                    b.putString("json", json);
                    message.setData(b);
                    handlerRecord.sendMessage(message);
                    return;
                }
                handlerRecord.sendEmptyMessage(24);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("monitor", "在线设备请求失败：");
                handlerRecord.sendEmptyMessage(24);
            }
        });

    }

    /**
     * Asks the status service about every camera in the app-wide device list. From the answer, it
     * takes the tracker ip and port of the entry whose cid equals this screen's cid. If several
     * entries match, the last one wins, and a failed request or parse changes nothing.
     */
    private void getDeviceStatus() {
        if (VLCApplication.getInstrance().getMyDevice() == null) {
            return;
        }
        List<MyDevice.MyCamera> cameras = VLCApplication.getInstrance().getMyDevice().camera;
        // The array is sized before the null check on cameras, so a null camera list gives an
        // empty array and is skipped.
        long[] cids = new long[cameras == null ? 0 : cameras.size()];
        if (cameras != null && cameras.size() > 0) {
            int i = 0;
            for (MyDevice.MyCamera c : cameras) {
                // Each hwcid must be a decimal number. Hwcids "101" and "102" become cids [101,
                // 102], and a non-numeric id throws NumberFormatException before any request is
                // sent.
                cids[i] = Long.parseLong(c.hwcid);
                i++;
            }
            PostDeviceCidsJson j = new PostDeviceCidsJson();
            j.cids = cids;
            final String json = JSON.toJSONString(j);

            // The sign comes from the app-wide device, and the body is the JSON form of
            // PostDeviceCidsJson holding the cids array.
            ApiUtils.getDevicesStatus(VLCApplication.getInstrance().getMyDevice().data.sign, "20", "1", json, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.d("monitor", "获取羚羊云设备列表成功---------------" + responseInfo.result);
                    OnlineDeviceResult result = null;
                    try {
                        result = JSON.parseObject(responseInfo.result, OnlineDeviceResult.class);
                    } catch (JSONException e) {
                        return;
                    }
                    if (result != null && result.devices != null && result.devices.size() > 0) {
                        for (MineDevice m : result.devices) {
                            if (cid.equals(m.cid)) {
                                ip = m.tracker_ip;
                                port = m.tracker_port;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                }
            });
        }
    }

    /**
     * Tells single taps from double taps by press count. The first press runs oneClick at once; a
     * second press within 500 ms toggles orientation, and otherwise runs oneClick again. Presses
     * at 0 and 300 ms toggle orientation, while presses at 0 and 800 ms toggle the landscape
     * overlay twice. Either way, the count resets after the second press, and returning true keeps
     * this listener receiving the touch.
     */
    class onDoubleClick implements View.OnTouchListener {

        int count = 0;
        int firClick = 0;
        int secClick = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    count++;
                    if (count == 1) {
                        // On a double tap, the first press has already toggled the overlay through
                        // oneClick before the orientation changes.
                        firClick = (int) System.currentTimeMillis();
                        oneClick();
                    } else if (count == 2) {
                        secClick = (int) System.currentTimeMillis();
                        if (secClick - firClick < 500) {
                            //双击事件
                            ChangeOrientation();
                        } else {
                            oneClick();
                        }
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }
            } catch (Exception e) {
            }
            return true;
        }

    }
}
