/*
 * Plays one dashcam clip, either a local file or a stream address kept in the shared
 * Constant.CarRecordContant state, and follows the clip's recorded GPS track on an AMap 2D map.
 * During setup, initGaoDeMap reads the clip's start stamp and length from its file name. On an
 * RxJava IO thread, initGps then loads one GPS point per second of video into LatLngList. A play
 * click starts playback through playlocal (intent type -1) or playsel (any other type). When the
 * player reports that rendering has started, handlerRecord begins a one-second polling Runnable
 * that feeds showVideoTime, which moves the seek bar, the time labels and, through zHandler, the
 * map marker. Download progress, pause requests and the current play address pass to and from
 * other screens through EventBus and static fields on Constant.CarRecordContant.
 */
package com.lanbetro.tv.Carcam.ui.video;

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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.lanbetro.tv.Carcam.ui.video.process.VideoProcessActivity;
import com.lanbetro.tv.Carcam.ui.view.CustomTitleView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * All buttons on this screen share the single onClick switch below, keyed on view id. The geocode
 * listener receives the reverse-geocode result that getAddress requests for the first GPS point.
 */
public class IjkVideoLocalActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    public final static String TAG = "IjkVideoLocalActivity";
    boolean bPlayEvent = false;

    /**
     * Written by both geocode callbacks. Only the reverse-geocode path also puts it into
     * tv_location.
     */
    public String address = "";//显示底部地址
    /**
     * The first GPS point that converts successfully. initGps sets it on the IO thread, and it
     * stays null when no record converts.
     */
    public LatLng currentlatLng = null;

    String strVideoUrl = null;

    /**
     * When the intent's videotype is "4", initData hides the cut button.
     */
    String VideoType = null;
    private OnlineVideoBean bean = null;

    /**
     * -1 means local playback. Any other value makes the play button stream strUrlPlay through
     * playsel, and it also decides whether the share button or the download button is offered.
     */
    int type = -1;

    CustomTitleView myView;
    private boolean isRunRecording;
    private RelativeLayout mainlv;
    private AMap aMap;
    private MapView AMapView;
    private ImageView btnPlayPause;
    @BindView(id = R.id.downloadBtn)
    private LinearLayout downloadBtn;
    private View mLayout;
    private View snapShot;
    @BindView(id = R.id.preview_text)
    ImageView prevew_text;
    @BindView(id = R.id.downloadIcon)
    ImageView downloadIcon;
    @BindView(id = R.id.cut_btn)
    ImageView cutBtn;
    @BindView(id = R.id.all_screen_downt)
    TextView downloadText;

    ImageView prethumbnail;
    /**
     * Values held in nPlayState. The play click resumes the existing player only when the state is
     * PAUSED; every other value reloads the source.
     */
    private final static int OPENING = 6;
    private final static int LIVING = 7;
    private final static int PLAYRECOEDED = 8;
    private final static int PAUSED = 9;
    /**
     * Fallback clock that showVideoTime advances by 500 while the player still reports a position
     * of 0.
     */
    static int nTimeCurrent = 0;
    /**
     * Both play methods set this to false. Time and progress updates run only while it is false.
     */
    static boolean bLive = false;
    public static int nGalleryCur = 0;
    public static SeekBar sBar = null;
    private static TextView mTextTime;
    private static TextView mTotalTime;
    private View rescan;
    private View del_localfile;
    public TextView play_state;
    ProgressBar progress;
    /**
     * Static, so it outlives one activity instance. onDestroy resets it to 0, which matches none
     * of the named states, so the next screen's first play click takes the fresh-start path.
     */
    static int nPlayState = OPENING;
    @BindView(id = R.id.tv_location)
    private TextView tv_location;
    private ImageView play_icon_big;
    private TextView title;
    @BindView(id = R.id.textframe)
    private RelativeLayout textframe;
    @BindView(id = R.id.camera_icon)
    private ImageView camera_icon;
    @BindView(id = R.id.shareBtn)
    private LinearLayout shareBtn;
    @BindView(id = R.id.share_btn)
    private ImageView share_btn;
    @BindView(id = R.id.snapShotBig)
    private LinearLayout snapShotBig;
    @BindView(id = R.id.back2)
    View mback2;
    View mback;


    @BindView(id = R.id.tohertooly)
    private LinearLayout tohertooly;


    @BindView(id = R.id.wei_btn)
    private ImageView wei_btn;

    @BindView(id = R.id.container_map)
    private RelativeLayout container_map;

    private ImageView fullscrImg;

    private TextView tv_resolution;

    /**
     * What codes for zHandler. The first moves the map to the point for the current second, and
     * the other two only show a toast.
     */
    private final int MESSAGE_REFRESH_GAODE = 12347;
    private final int MESSAGE_NO_GPS = 12348;
    private final int MESSAGE_NO_OFFLINE_MAP = 12349;

    /**
     * The moving marker for the current second. zHandler removes it and adds a new one on each
     * refresh, so only one moving marker exists at a time.
     */
    Marker NowMarker = null;
    /**
     * One MarkerOptions is shared by the first-point marker and the moving marker. Each use sets
     * its position just before addMarker.
     */
    private MarkerOptions markerOptions;
    private GeocodeSearch geocoderSearch;
    /**
     * Synchronized because initGps fills it on an IO thread while zHandler reads it on the main
     * thread. Index n holds the nth point that converted successfully, counted from the matched
     * record.
     */
    private List<LatLng> LatLngList = Collections.synchronizedList(new ArrayList<LatLng>());

    /**
     * Created with the no-argument Handler while the activity is being constructed, so it runs on
     * the main looper and can touch the map and views.
     */
    private Handler zHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_GAODE:
                    // obj is the playback position in milliseconds, boxed by showVideoTime.
                    int therePoint = (int) msg.obj;
                    // 播放毫秒数换算成每秒一个的gps点下标
                    int current = therePoint / 1000;
                    Log.e(TAG, "刷新地图 : " + current + " : " + LatLngList.size());
                    try {
                        // Example: at 12500 ms the index is 12. With only 10 points loaded nothing
                        // moves, so positions past the end of the track leave the map where it
                        // was.
                        if (current < LatLngList.size()) {
                            // Animates over 250 ms to zoom level 15. Both callbacks are left
                            // empty.
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLngList.get(current), 15), 250, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                            if (NowMarker != null) {
                                NowMarker.remove();
                            }
                            NowMarker = aMap.addMarker(markerOptions.position(LatLngList.get(current)));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    break;
                case MESSAGE_NO_GPS:
                    ToastUtil.getShortToast(IjkVideoLocalActivity.this, R.string.no_gps_found);
                    break;
                case MESSAGE_NO_OFFLINE_MAP:
                    ToastUtil.getShortToast(IjkVideoLocalActivity.this, R.string.noNetnoOffmap);
                    break;
            }
        }
    };

    /**
     * handlerRecord case. obj 0 shows the low-resolution label and any other value shows the
     * high-resolution label.
     */
    private final int MESSAGE_SET_RESOLUTION = 999;

    /**
     * 显示地图的消息
     */
    private final int MESSAGE_SHOW_MAPVIEW = 998;


    // render surface
    @BindView(id = R.id.video_view)
    private IjkVideoView videoView;

    /**
     * Last size passed to setSurfaceSize, stored so that onConfigurationChanged can apply it
     * again.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mSarNum;
    private int mSarDen;

    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_SIZE = 3;

    /**
     * handlerRecord what codes. That handler also uses the literal codes 6, 10 and 11, so new
     * codes must stay clear of all of these.
     */
    private static final int HIDE_TIME_VIEW = 5;
    private static final int SHOW_TIME_VIEW = 4;

    /**
     * While true, the polling Runnable reschedules itself every second. Setting it false ends the
     * chain at its next run.
     */
    private boolean startTime = false;

    @Override
    public void setRootView() {
        super.setContentView(R.layout.activity_ijk_localplayer);
    }

    /**
     * 初始化地图及其显示/隐藏动画
     *
     * @param saveInstanceState
     */
    @Override
    public void initWithSavedInstanceState(Bundle saveInstanceState) {
        // The two animations defined below differ in when they change visibility. Vanish hides the
        // container only when it ends, and showup makes the container visible as it starts, so the
        // map can be seen during both.
        super.initWithSavedInstanceState(saveInstanceState);
        // 初始化动画
        final Animation map_vanish = AnimationUtils.loadAnimation(this, R.anim.map_vanish);
        final Animation man_showup = AnimationUtils.loadAnimation(this, R.anim.map_showup);
        // 地图消失 动画 结束监听
        map_vanish.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(TAG, "地图隐藏动画结束");
                container_map.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // 地图显示 动画 开始监听
        man_showup.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.e(TAG, "地图显示动画结束");
                container_map.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Any state other than VISIBLE, whether INVISIBLE or GONE, counts as hidden and plays the
        // show animation.
        tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(container_map.getVisibility() == View.VISIBLE)) {
                    container_map.startAnimation(man_showup);
                } else {
                    container_map.startAnimation(map_vanish);
                }
            }
        });
        // markerOptions is built before initGaoDeMap starts the GPS load, because the Runnable
        // that the load posts uses it.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.realtime_marker);
        markerOptions = new MarkerOptions();
        markerOptions.icon(bitmapDescriptor);
        markerOptions.draggable(false);
        initGaoDeMap(saveInstanceState);
    }

    /**
     * 设置控件点击事件,获得intent的值
     */
    @Override
    public void initData() {
        super.initData();
        cutBtn.setOnClickListener(this);
        camera_icon.setOnClickListener(this);
        snapShotBig.setOnClickListener(this);
        // Extras read here: videourl, videotype, type and the serialized OnlineVideoBean. The bean
        // is posted on EventBus when the download or snapshot button is pressed.
        Intent intent = getIntent();
        strVideoUrl = intent.getStringExtra("videourl");
        VideoType = intent.getStringExtra("videotype");
        type = intent.getIntExtra("type", -1);
        bean = (OnlineVideoBean) intent.getSerializableExtra("bean");
        Log.d("zwh", "播放地址" + strVideoUrl);
        // Loads the ijkplayer native libraries before any playback. native_profileBegin is paired
        // with native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // setupView assigns snapShot and the other views used just below, so it has to run before
        // the type check.
        setupView();
        // Local clips (type -1) get share and cut. Remote clips get the snapshot button and lose
        // share, wei_btn and cut.
        if (type == -1) {
            snapShot.setVisibility(View.GONE);
            share_btn.setVisibility(View.VISIBLE);
        } else {
            snapShot.setVisibility(View.VISIBLE);
            share_btn.setVisibility(View.INVISIBLE);
            wei_btn.setVisibility(View.GONE);
            cutBtn.setVisibility(View.GONE);
        }
        share_btn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        // Created when missing because ProEvent iterates CuteList on every 100% progress event.
        if (Constant.CarRecordContant.CuteList == null) {
            Constant.CarRecordContant.CuteList = new ArrayList<Integer>();
        }
        mback = findViewById(R.id.back);
        mback.setOnClickListener(this);
        mback2.setOnClickListener(this);

        // Needed for onEventMainThread to receive BusEvents. onDestroy unregisters.
        EventBus.getDefault().register(this);

        if (VideoType != null && VideoType.equals("4")) {
            cutBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化高德地图
     *
     * @param saveInstanceState
     */
    private void initGaoDeMap(Bundle saveInstanceState) {
        // The MapView lifecycle is forwarded from onResume, onPause, onSaveInstanceState and
        // onDestroy. Skipping any of these would break the map's rendering state.
        AMapView = (MapView) findViewById(R.id.AMapView);
        AMapView.onCreate(saveInstanceState);
        if (aMap == null) {
            aMap = AMapView.getMap();
        }
        // 隐藏缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // Holds the camera at (0,0), zoom 15, until initGps posts the first real point.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 15));

        // initData, which reads the intent, runs after this method, so the two values are read here.
        type = getIntent().getIntExtra("type", -1);
        strVideoUrl = getIntent().getStringExtra("videourl");
        String VideoName = "";
        // Local clips use their own path. Remote clips use the shared strUrlPlay, and only its
        // file name part is used below.
        if (type == -1) {
            VideoName = strVideoUrl;
        } else {
            VideoName = Constant.CarRecordContant.strUrlPlay;
        }
        final String resultVideo = VideoName;

        // 获取当前视频时间，耗时操作，防止阻塞主线程 线程池
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String strUrlPlay = Constant.CarRecordContant.strUrlPlay;
                // Example: a path ending in <stamp>_60.MP4 gives name <stamp>_60.MP4, array
                // [<stamp>, 60.MP4], duration 60, 60000 ms, and initGps(60000, <stamp>). A name
                // without '_' or without a number after it throws here, and no GPS is loaded.
                String temps[] = resultVideo.split("/");
                String name = temps[temps.length - 1];
                Log.e(TAG, "多媒体文件名 : " + name);
                String array[] = name.split("_");
                String duration = array[1];
                // Only the upper-case .MP4 suffix is removed. Any other suffix leaves text that
                // parseInt rejects.
                if (duration.endsWith(".MP4")) {
                    duration = duration.substring(0, duration.indexOf("."));

                }
                // Converts seconds to milliseconds. initGps divides by 1000 again to cap the
                // number of records at one per second.
                int miliseconds = Integer.parseInt(duration) * 1000;
                Log.e(TAG, "duration : " + miliseconds);
                initGps(miliseconds, array[0]);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())// 事件处理在IO线程
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes an activity, so the extra finish has no further
        // effect.
        super.onBackPressed();
        finish();
    }


    /**
     * bean 对应的视频的时间，单位是毫秒
     *
     * @param miliseconds
     */
    private void initGps(int miliseconds, String videoDateRaw) {
        // Runs on the IO thread. It finds the stored GPS text for the clip's stamp, locates the
        // '!' record markers, finds the record whose first 14 bytes equal the stamp, and then
        // converts one record per second of video into LatLngList.
        Log.e(TAG, "initGps函数启动");
        // Cleared so that another load replaces the track instead of adding to it.
        LatLngList.clear();
        // 找到黑匣子中的gps数据
        NotesDataHelper notesDB = new NotesDataHelper(this.getApplicationContext());
        // The preference key is the value NotesDataHelper returns for this stamp. A null result
        // from preferences means no track.
        String dataRaw = notesDB.getDateLowerTargetDateRaw(videoDateRaw);
        PreferencesUtil preferencesUtil = new PreferencesUtil(this);
        String gpsRaw = preferencesUtil.getString(dataRaw, null);
        // Every offset below is a byte index into this array, so records are located by byte
        // position and not by character.
        byte gpsRawBptes[] = gpsRaw == null ? null : gpsRaw.getBytes();
        if (gpsRawBptes == null) {
            Log.e(TAG, "没有找到gps数据");
        } else {
            // 确认所有的叹号的坐标
            Log.e(TAG, "确认叹号的坐标 ");
            List<Integer> flagIndex = new ArrayList<>();
            // Each '!' marks the start of a record, and the record's text begins at the byte after
            // it.
            for (int i = 0; i < gpsRawBptes.length; i++) {
                char c = (char) gpsRawBptes[i];
                if (c == '!') {
                    flagIndex.add(i);
                }
            }
            Log.e(TAG, "共找到 " + flagIndex.size() + "个叹号");
            Log.e(TAG, "开始寻找当前视频对应的数据");
            // 匹配第一个
            int FirstTanHaoIndex = -1;
            // Checks for a record at the very start of the data, before any '!'. A match here also
            // yields index 0, the same value as a match after the first '!'. Data shorter than 14
            // bytes makes subBytes throw here, outside the try, which ends initGps.
            String firstLine = new String(subBytes(gpsRawBptes, 0, 14));
            if (firstLine.equalsIgnoreCase(videoDateRaw)) {
                FirstTanHaoIndex = 0;
            } else {
                // FirstTanHaoIndex is an index into flagIndex, not a byte offset. A '!' closer
                // than 14 bytes to the end throws inside the try and is skipped.
                for (int i = 0; i < flagIndex.size(); i++) {
                    try {
                        int start = flagIndex.get(i) + 1;
                        String temp = new String(subBytes(gpsRawBptes, start, 14));
                        if (temp.equalsIgnoreCase(videoDateRaw)) {
                            Log.e(TAG, "匹配到目的日期 : " + temp);
                            FirstTanHaoIndex = i;
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
            if (FirstTanHaoIndex != -1) {
                // 匹配gps数据
                Log.e(TAG, "开始提取对应的gps数据");
                List<String> gpsRawList = new ArrayList<>();
                int number = 0;
                // Takes at most miliseconds/1000 records starting at the match. Example: 60000 ms
                // gives up to 60 records, and fewer if the data runs out.
                for (int i = FirstTanHaoIndex; i < flagIndex.size(); i++) {
                    number++;
                    if (number > miliseconds / 1000) {
                        break;
                    }
                    try {
                        int start = flagIndex.get(i) + 1;
                        // Records are read as a fixed 41 bytes. A '!' closer than that to the end
                        // throws and is skipped.
                        String temp = new String(subBytes(gpsRawBptes, start, 41));
                        gpsRawList.add(temp);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
                // A record that converts to null is skipped and does not take a slot. Example: if
                // record 3 fails, second 4's point lands at index 3, so later points play one
                // second early on the map.
                if (gpsRawList.size() != 0) {
                    int i = 0;
                    for (String line : gpsRawList) {
                        try {
                            GpsUtils.parseDateFromReadLine(line);
                            String latiRaw = GpsUtils.parseLatiGPSFromReadLine(line);
                            String lontiRaw = GpsUtils.parseLontiGPSFromReadLine(line);
                            String startSymbol = GpsUtils.getLatiSymbol(line);
                            String completeSymbol = GpsUtils.getLontiSymbol(line);
                            LatLng latLng = GpsUtils.turnRawToGaodeLatLngEx(latiRaw, lontiRaw, startSymbol, completeSymbol);
                            if (latLng == null) {
                                continue;
                            }
                            // i counts only the points added, so currentlatLng becomes the first
                            // point that converted successfully.
                            if (i == 0) {
                                currentlatLng = latLng;
                            }
                            LatLngList.add(latLng);
                            i++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.e(TAG, "gps数据提取完毕");
                    Log.e(TAG, "第一个点的坐标是：" + currentlatLng.latitude + "----------" + currentlatLng.longitude);
                    // These map calls are posted to the main thread, followed by the handler
                    // message.
                    final LatLng firstLatLng = currentlatLng;
                    // This first marker is not kept in NowMarker, so it stays on the map after the
                    // moving marker appears. getAddress starts the reverse geocode for the same
                    // point.
                    handlerRecord.post(new Runnable() {
                        @Override
                        public void run() {
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLatLng, 15));
                            aMap.addMarker(markerOptions.position(firstLatLng));
                            LatLonPoint latLonPoint = new LatLonPoint(firstLatLng.latitude, firstLatLng.longitude);
                            getAddress(latLonPoint);
                        }
                    });
                    // Queued after the Runnable above on the same handler, so the map is shown
                    // after it has been moved to the first point.
                    handlerRecord.sendEmptyMessage(MESSAGE_SHOW_MAPVIEW);
                }
            }
        }
    }

    /**
     * 字节截取，从src的begin位置开始截取count个字节
     *
     * @param src
     * @param begin
     * @param count
     * @return
     */
    public byte[] subBytes(byte[] src, int begin, int count) {
        // Copies src[begin .. begin+count-1] into a new array. Example: begin 5, count 14 copies
        // src[5..18]. A range past the end throws ArrayIndexOutOfBoundsException, which the
        // callers inside try blocks catch.
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++) {
            bs[i - begin] = src[i];
        }
        return bs;
    }


    public void onEventMainThread(BusEvent event) {
        // Called by EventBus on the main thread. "play" is ignored, "persent:..." updates download
        // progress, and "wifistatechange" clears isRunRecording once the camera is no longer
        // connected.
        if (!event.getText().equalsIgnoreCase("play")) {
            if (event.getText().startsWith("persent:")) {
                ProEvent(event);
            } else if (event.getText().equalsIgnoreCase("wifistatechange")) {
                if (!Constant.CarRecordContant.bConnected)
                    isRunRecording = false;
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window gains focus with a non-empty strVideoUrl, that URL becomes the
        // shared strUrlPlay that playsel, FindVideoIndex and the delete button rely on.
        if (hasFocus && strVideoUrl != null && (!strVideoUrl.equalsIgnoreCase(""))) {
            try {
                Constant.CarRecordContant.strUrlPlay = strVideoUrl;
            } catch (Exception e) {

            }
        }
    }

    protected void ListenRecording() {
        // Only sets the flag. Back, pause, the wifi event and onDestroy clear it again.
        isRunRecording = true;
    }

    /**
     * 隐藏进度
     */
    private void HideProgressView() {
        // The preview thumbnail is hidden only when the spinner was visible. Once the spinner is
        // gone, a later call leaves the thumbnail alone.
        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
            if (prethumbnail != null && prethumbnail.getVisibility() == View.VISIBLE)
                prethumbnail.setVisibility(View.GONE);
        }
    }

    private void ShowProgressView() {
        if (progress.getVisibility() != View.VISIBLE)
            progress.setVisibility(View.VISIBLE);
    }

    private void HideTimeView() {
    }

    private void ShowTimeView() {
    }

    public static String millisToString(long millis) {

        // The sign is kept separately so that the arithmetic below works on the absolute value.
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        // Example: 3725000 ms is 3725 s, giving sec 5, min 2 and hours 1, shown as "1:02:05".
        // 65000 ms gives "1:05", and -65000 gives "-1:05".
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        // Locale.US keeps ASCII digits whatever the device locale, and the "00" pattern zero-pads
        // minutes and seconds.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");

        String time;
        // millis now holds whole hours, so the hour part appears only for one hour or more.
        if (millis > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }

        return time;
    }

    private void setupView() {

        tv_resolution = (TextView) findViewById(R.id.tv_resolution);

        videoView.setOnClickListener(this);

        // On completion the UI goes back to its preview state and the player is released. Clearing
        // startTime stops the polling chain, and the next play click has to load the source again.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d("zwh", "播放结束");
                Log.i(TAG, "------MediaPlayerEndReached1");
                mTextTime.setText(millisToString(0));
                mTextTime.setVisibility(View.VISIBLE);
                prethumbnail.setVisibility(View.VISIBLE);
                tv_resolution.setVisibility(View.INVISIBLE);
                prevew_text.setVisibility(View.VISIBLE);
                sBar.setProgress(0);
                btnPlayPause.setImageResource(R.drawable.gplaybtn);
                play_icon_big.setImageResource(R.drawable.gplaybtn_big);
                if (videoView != null) {
                    videoView.pause();
                    videoView.stopPlayback();
                    videoView.release(true);
                }
                startTime = false;
            }

        });

        // The first rendered frame sends message 11, which hides the spinner and the preview and
        // starts the polling Runnable.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        handlerRecord.sendEmptyMessage(11);
                        break;
                }
                return false;
            }
        });

        mLayout = findViewById(R.id.video_player_overlay);

        mainlv = (RelativeLayout) findViewById(R.id.mainlv);
        btnPlayPause = (ImageView) findViewById(R.id.play_icon);
        play_icon_big = (ImageView) findViewById(R.id.play_icon_big);
        mTextTime = (TextView) findViewById(R.id.video_player_time);
        play_iconLy.setOnClickListener(this);
        snapShot = findViewById(R.id.snapShot);

        snapShot.setOnClickListener(this);

        downloadBtn.setOnClickListener(this);

        del_localfile = findViewById(R.id.del_localfile);
        del_localfile.setOnClickListener(this);
        play_state = (TextView) findViewById(R.id.play_state);
        mTotalTime = (TextView) findViewById(R.id.video_total_time);
        progress = (ProgressBar) findViewById(R.id.progress);
        sBar = (SeekBar) findViewById(R.id.seekbar);
        sBar.setProgress(0);
        // Only releasing the thumb seeks. Dragging does nothing until then.
        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (videoView != null) {
                        long dest = seekBar.getProgress();
                        long mMax = videoView.getDuration();
                        long sMax = sBar.getMax();
                        // Maps the bar position to a time. Example: max 100, progress 25 and
                        // duration 80000 give seekTo(20000). The product is formed in long so a
                        // large duration cannot overflow.
                        videoView.seekTo((int) (mMax * dest / sMax));
                    } else
                        sBar.setProgress(0);
                } catch (Exception e) {
                }
            }
        });

        curtimetv = (TextView) findViewById(R.id.curtimetv);
        rescan = findViewById(R.id.rescan);
        rescan.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        // Creates the capture and video folders under the SD path when they are missing.
        pathIsExist();

        myView = (CustomTitleView) findViewById(R.id.myView);
        prethumbnail = (ImageView) findViewById(R.id.prethumbnail);
        downorstop = (ImageView) findViewById(R.id.downorstop);

        videoView.setOnTouchListener(new onDoubleClick());

    }

    @BindView(id = R.id.mainlv2)
    private RelativeLayout mainlv2;

    @BindView(id = R.id.play_iconLy)
    private LinearLayout play_iconLy;

    ImageView downorstop;
    public boolean volume = true;

    /**
     * 切换是否静音(用于静音按钮)
     */
    public void setVolume() {
        // volume true means sound is on. Each call flips between gain 0 and gain 1 on both
        // channels, and it needs a player to be present.
        if (volume) {
            videoView.getmMediaPlayer().setVolume(0, 0);
            volume = false;
        } else {
            videoView.getmMediaPlayer().setVolume(1, 1);
            volume = true;
        }
    }

    private TextView curtimetv;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.back2:
                // In landscape, back returns to portrait and the screen stays open. In portrait it
                // closes the screen.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    try {
                        ChangeOrientation();
                    } catch (Exception e) {
                    }
                    break;
                } else {
                    isRunRecording = false;
                    finish();
                }
                break;

            case R.id.rescan:
                try {
                    ChangeOrientation();
                } catch (Exception e) {
                }
                break;

            case R.id.video_view:
                try {
                    Log.e(TAG, "--------myView.nMeasuredWidth = " + myView.nMeasuredWidth);
                    Log.e(TAG, "--------myView.nDrawLeft = " + myView.nDrawLeft);
                    Log.e(TAG, "--------myView.nDrawRight = " + myView.nDrawRight);
                    int nIndex = FindVideoIndex();
                    // FindVideoIndex returns 0 both for the first entry and for no match, so this
                    // test skips both.
                    if (nIndex > 0) {
                        String strFileShortNametmp = Constant.CarRecordContant.mVideoInfo.get(nIndex).getFileShortName();
                        int nIndexsplit = strFileShortNametmp.indexOf("_");
                        int nIndexDot = strFileShortNametmp.indexOf(".");
                        if (nIndexsplit > 0 && nIndexsplit < strFileShortNametmp.length() - 1 && nIndexDot > 0 && nIndexDot < strFileShortNametmp.length() - 1) {
                            // Takes the text between '_' and '.', for example 60 from
                            // <stamp>_60.MP4, as the clip length in seconds.
                            String strTotalTimetmp = strFileShortNametmp.substring(nIndexsplit + 1, nIndexDot);
                            if (strTotalTimetmp != null && strFileShortNametmp.length() >= 0) {
                                Log.e(TAG, "--------VideoTotalTime: " + strTotalTimetmp);
                                int nDuration = Integer.valueOf(strTotalTimetmp);
                                /**
                                 * 剪辑开始结束处理
                                 */
                                final float LEFTOFFSET = 10.0f;// 实际画的矩形比窗口左右两边小10
                                final float RIGHTOFFSET = 10.0f;// 实际画的矩形比窗口左右两边小10

                                // Maps the trim frame's drawn edges to seconds, allowing for the
                                // 10-pixel insets. Example: duration 60, nDrawLeft 110 and width
                                // 420 give (6600-10)/400 = 16.475. The results are only logged.
                                float nStartSec = (nDuration * myView.nDrawLeft - LEFTOFFSET) / (myView.nMeasuredWidth - LEFTOFFSET - RIGHTOFFSET);
                                float nEndSec = (nDuration * myView.nDrawRight - LEFTOFFSET) / (myView.nMeasuredWidth - LEFTOFFSET - RIGHTOFFSET);
                                Log.e(TAG, "--------nStartSec = " + nStartSec);
                                Log.e(TAG, "--------nEndSec = " + nEndSec);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;

            case R.id.downloadBtn:
            case R.id.snapShot:

                // Pauses, posts the intent's bean and a BusEvent for whichever screen handles the
                // download, and then closes this screen.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnPlayPause.setImageResource(R.drawable.gplaybtn);
                    play_icon_big.setImageResource(R.drawable.gplaybtn_big);
                }
                EventBus.getDefault().post(bean);
                EventBus.getDefault().post(new BusEvent("wo_qu_ni_ma"));
                Log.d("zwh", "發送了嗎");
                finish();
                break;

            case R.id.del_localfile:
                try {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        btnPlayPause.setImageResource(R.drawable.gplaybtn);
                        play_icon_big.setImageResource(R.drawable.gplaybtn_big);
                    }
                    final int nPos = FindVideoIndex();
                    VideoInfo delInfo = Constant.CarRecordContant.mVideoInfo.get(nPos);
                    // Deletes only when the entry found really matches the playing address. This
                    // guards against the index 0 that FindVideoIndex returns when nothing matches.
                    if (!Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase(delInfo.getstrLocalPath())
                            && !Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase(delInfo.getfilename()))
                        break;

                    String strVideoPath = Constant.CarRecordContant.mVideoInfo.get(nPos).getstrLocalPath();
                    File fVideoPath = new File(strVideoPath);
                    if (fVideoPath.exists())
                        if (fVideoPath.delete()) {
                            Log.d("name", "删除成功");
                            Constant.CarRecordContant.mVideoInfo.get(nPos).setstate("nomal");
                        } else {
                            Log.d("name", "删除失败！");
                        }

                } catch (Exception e) {
                }
                break;

            case R.id.shareBtn:
            case R.id.share_btn:
                // Shares the intent's videourl, marked as a video, through ShareActivity.
                Intent shareIntent = new Intent(this, ShareActivity.class);
                shareIntent.putExtra("path", strVideoUrl);
                shareIntent.putExtra("sentType", "video");
                startActivity(shareIntent);

                break;

            case R.id.snapShotBig:
            case R.id.camera_icon:
                // Captures only while playing. The capture runs on the main thread, and message 10
                // reports the result.
                if (videoView.isPlaying()) {
                    handlerRecord.post(new Runnable() {

                        @Override
                        public void run() {
                            String path = Constant.SDPath.IMAGE_CAPTURE_SD_PATH + "CAPTURE" + DateUtil.getPhotoTime(System.currentTimeMillis() + "") + ".JPG";
                            FileUtils.makeDir(Constant.SDPath.IMAGE_CAPTURE_SD_PATH);
                            boolean isOk = videoView.captureBitmap(path);
                            Message msg = new Message();
                            msg.obj = path;
                            if (isOk) {
                                msg.arg1 = 1;
                            } else {
                                msg.arg1 = 0;
                            }
                            // The media scan runs whether or not captureBitmap succeeded.
                            SomeUtils.fileScan(IjkVideoLocalActivity.this, path);
                            msg.what = 10;
                            handlerRecord.sendMessage(msg);
                        }
                    });
                } else {
                    Toast.makeText(this, "视频播放时才能截图", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.play_iconLy:
            case R.id.play_icon:
            case R.id.play_icon_big:
                try {
                    if (videoView != null) {

                        // Three paths: pause a playing video, resume a PAUSED player, or otherwise
                        // start a new playback. Resuming or streaming first stops downloads, and
                        // when MeHomeService reports an active download, NoticePlay asks the user
                        // first.
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            nPlayState = PAUSED;
                            startTime = false;
                            btnPlayPause.setImageResource(R.drawable.gplaybtn);
                            play_icon_big.setImageResource(R.drawable.gplaybtn_big);
                            progress.setVisibility(View.GONE);
                        } else if (nPlayState == PAUSED) {
                            //播放就取消正在下载的
                            if (!MeHomeService.Downning()) {
                                // Pauses the current clip's download and then all downloads, so
                                // playback does not compete with them.
                                int nIndex = FindVideoIndex();
                                PauseDown(nIndex);
                                PauseDownAll();
                                videoView.start();
                                startTime = true;
                                // Restarts the polling chain that the earlier pause ended by
                                // clearing startTime.
                                handlerRecord.postDelayed(run, 1000);
                                nPlayState = OPENING;
                                btnPlayPause.setImageResource(R.drawable.video_pause);
                                play_icon_big.setImageResource(R.drawable.video_pause_big);
                            } else
                                NoticePlay(true);
                            progress.setVisibility(View.GONE);
                        } else {
                            progress.setVisibility(View.GONE);
                            // Local clips play from the path at once. Remote clips need downloads
                            // stopped first.
                            if (type == -1) {
                                playlocal();
                            } else {
                                if (!MeHomeService.Downning()) {
                                    PauseDownAll();
                                    playsel();
                                } else
                                    NoticePlay(false);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.cut_btn:
                Intent i = new Intent(this, VideoProcessActivity.class);
                i.putExtra("videourl", strVideoUrl);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    public void playlocal() {
        try {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            if (videoView != null) {
                videoView.setVideoPath("file://" + strVideoUrl);
                videoView.start();
                Log.e(TAG, "播放本地视频 : " + strVideoUrl);
                // A path containing "720p" gets the low-resolution label and any other path gets
                // the high-resolution label.
                if (strVideoUrl.contains("720p")) {
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_SET_RESOLUTION;
                    msg.obj = 0;
                    handlerRecord.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_SET_RESOLUTION;
                    msg.obj = 1;
                    handlerRecord.sendMessage(msg);
                }
            }
            // Message 6 shows the spinner. Message 11 hides it again once rendering starts.
            bLive = false;
            nPlayState = OPENING;
            handlerRecord.sendEmptyMessage(SHOW_TIME_VIEW);
            handlerRecord.sendEmptyMessage(6);
            btnPlayPause.setImageResource(R.drawable.video_pause);
            play_icon_big.setImageResource(R.drawable.video_pause_big);

        } catch (Exception e) {
            Log.e(TAG, "----" + e.toString());
        }
    }

    public void playsel() {
        try {
            // With an empty shared address nothing happens, and the icons and state are left
            // unchanged.
            if (!Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase("")) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                if (videoView != null) {

                    FindVideoIndex();

                    Log.e(TAG, "播放在线流 : " + Constant.CarRecordContant.strUrlPlay);
                    videoView.setVideoPath(Constant.CarRecordContant.strUrlPlay);
                    videoView.start();
                    if (Constant.CarRecordContant.strUrlPlay.contains("720p")) {
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_SET_RESOLUTION;
                        msg.obj = 0;
                        handlerRecord.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_SET_RESOLUTION;
                        msg.obj = 1;
                        handlerRecord.sendMessage(msg);
                    }
                }
                bLive = false;
                nPlayState = OPENING;
                // Posted on EventBus each time a stream starts.
                EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
                handlerRecord.sendEmptyMessage(SHOW_TIME_VIEW);
                handlerRecord.sendEmptyMessage(6);
                btnPlayPause.setImageResource(R.drawable.video_pause);
                play_icon_big.setImageResource(R.drawable.video_pause_big);
            }

        } catch (Exception e) {
            Log.e(TAG, "----" + e.toString());
        }
    }

    private void pathIsExist() {
        File file = new File(BitmapUtil.getSDPath() + "/mehome/capture/");
        if (!file.exists()) {
            file.mkdirs();
        }
        File file1 = new File(BitmapUtil.getSDPath() + "/mehome/video/");
        if (!file1.exists()) {
            file1.mkdirs();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applies the stored video size again. setSurfaceSize queues nothing while either stored
        // dimension is still 0.
        setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("deprecation")
    private void changeSurfaceSize() {
        // get screen size
        int dw = getWindow().getDecorView().getWidth();
        int dh = getWindow().getDecorView().getHeight();
        final boolean isPortrait = false;
        // With isPortrait fixed at false, the width and height swap whenever width is below
        // height. Example: 1080x1920 becomes dw 1920, dh 1080.
        if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
            int d = dw;
            dw = dh;
            dh = d;
        }
    }

    @Override
    protected void onDestroy() {

        // Steps run in this order: map, polling flag and state, player release, native profiling,
        // locale, then handler messages and the EventBus registration.
        AMapView.onDestroy();

        run = null;

        isRunRecording = false;// 退出启动录像
        nTimeCurrent = 0;
        isRunRecording = false;
        // Static reset to 0, which is not PAUSED, so the next instance starts fresh.
        nPlayState = 0;
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView.release(true);
        }
        IjkMediaPlayer.native_profileEnd();
        StringUtil.SetLanguageLocale(this);
        super.onDestroy();
        // Drops any queued polling Runnable and pending messages, so none of them run after the
        // player has been released.
        handlerRecord.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        // Only the player is paused. startTime is left as it is, so the polling Runnable keeps
        // rescheduling while the screen is paused.
        try {
            if (videoView != null) {
                videoView.pause();
            }
            isRunRecording = false;// 退出启动录像
        } catch (Exception e) {
        }
        AMapView.onPause();
        super.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AMapView.onSaveInstanceState(outState);
    }

    public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
        // A zero width or height returns early and keeps the previous stored size.
        if (width * height == 0) {
            return;
        }
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = handlerRecord.obtainMessage(SURFACE_SIZE);
        handlerRecord.sendMessage(msg);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void ProEvent(BusEvent event) {
        try {
            // Expected text is persent:<percent>:<index>. Example: "persent:100:3" marks entry 3
            // as finished and not running. A missing field throws, and the exception is swallowed.
            String[] temp = event.getText().split(":");
            int nPencent = Integer.valueOf(temp[1]);
            int nItemIndex = Integer.valueOf(temp[2]);
            // An index beyond the shared list is ignored.
            if (nItemIndex < Constant.CarRecordContant.mVideoInfo.size()) {
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).nPercent = nPencent;
                if (nPencent == 100) {
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setstate("finish");
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setCheckBox(false);
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).isRunning = false;
                    boolean bCutedFileDownComplete = false;
                    // Scans the entries listed in CuteList. A running entry, or a local entry
                    // whose size differs from its local size, ends the scan with false. A local
                    // entry in state "finish" sets the flag to true.
                    for (int i = 0; i < Constant.CarRecordContant.CuteList.size(); i++) {
                        int nIndex = Constant.CarRecordContant.CuteList.get(i);
                        if (Constant.CarRecordContant.mVideoInfo.get(nIndex).isRunning == true)///如果正在下载 不合并视频
                        {
                            bCutedFileDownComplete = false;
                            break;
                        }
                        if (Constant.CarRecordContant.mVideoInfo.get(nIndex).getbExistLocal()) {
                            if (Constant.CarRecordContant.mVideoInfo.get(nIndex).getSize() != Constant.CarRecordContant.mVideoInfo.get(nIndex).getlocalsize()) {
                                bCutedFileDownComplete = false;
                                break;
                            }
                            String state = Constant.CarRecordContant.mVideoInfo.get(nIndex).getstate();
                            if (state.equals("finish"))
                                bCutedFileDownComplete = true;
                        }
                    }

                    // CuteVideo and CombineVideo run only when the scan ended with the flag set.
                    if (bCutedFileDownComplete) {
                        CuteVideo();
                        CombineVideo();
                    }

                }
            }
        } catch (Exception e) {

        }
    }

    void CuteVideo() {
    }

    void CombineVideo() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and closes the screen directly, even in landscape.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isRunRecording = false;
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void showVideoTime(int t, int l) {
        // t is the position and l the duration, both in milliseconds. The map refresh is sent on
        // every call, even before the timing is valid.
        Log.e(TAG, "--------t = " + String.valueOf(t) + ", l = " + String.valueOf(l));
        /* 获取到当前视频播放时间，改正显示位置 */
        Message msg = Message.obtain();
        msg.what = MESSAGE_REFRESH_GAODE;
        msg.obj = t;
        zHandler.sendMessage(msg);

        // Normal case: the real position and duration drive the labels and the bar.
        if (bLive == false && t > 0 && l > 0) {
            nTimeCurrent = 0;
            mTextTime.setText(millisToString(t));
            mTextTime.setVisibility(View.VISIBLE);
            mTotalTime.setText(millisToString(l));
            mTotalTime.setVisibility(View.VISIBLE);
            SetProgressBar(t, l);
            sBar.setVisibility(View.VISIBLE);
        } else if (bLive == false && t <= 0 && l > 0) {
            // Each call adds 500, and display starts only at 5000 offset by 5000. Example: the
            // tenth such call shows 0:00. Calls come from the one-second poll and from every
            // handlerRecord message while playing.
            nTimeCurrent = nTimeCurrent + 500;// 避免出现播放进度不完整现象
            if (nTimeCurrent >= 5000) {
                int nTimeCurrent_temp = nTimeCurrent - 5000;
                mTextTime.setText(millisToString(nTimeCurrent_temp));
                mTextTime.setVisibility(View.VISIBLE);
                mTotalTime.setText(millisToString(l));
                mTotalTime.setVisibility(View.VISIBLE);
                SetProgressBar(nTimeCurrent_temp, l);
                sBar.setVisibility(View.VISIBLE);
            }
        } else {
            nTimeCurrent = 0;
        }
    }

    void SetProgressBar(int t, int l) {
        // Example with max 100: t 30000 and l 120000 give 30000*100/120000 = 25. The int product
        // stays in range for positions below about 21,474,836 ms.
        if (videoView == null) {
            sBar.setProgress(0);
            return;
        } else
            try {// 退出不崩溃
                int position = t;

                int mMax = l;

                if (mMax == 0) {
                    sBar.setProgress(0);
                } else {
                    int sMax = sBar.getMax();
                    sBar.setProgress(position * sMax / mMax);
                }
            } catch (IllegalStateException e) {
                sBar.setProgress(0);
                return;
            }


    }

    void resumeListen() {
        // Message 0 has no case of its own, so it only triggers the time refresh that follows
        // every handlerRecord message while playing.
        try {
            if (videoView != null) {
                // Resets the icons to "play" on resume, although onPause paused the player.
                handlerRecord.sendEmptyMessageDelayed(0, 1000);
                ListenRecording();
            }
            if (btnPlayPause != null) {
                btnPlayPause.setImageResource(R.drawable.gplaybtn);
                play_icon_big.setImageResource(R.drawable.gplaybtn_big);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        resumeListen();
        super.onResume();
        AMapView.onResume();
    }

    public void ChangeOrientation() {
        // An unspecified requested orientation changes nothing. The toggle works only once
        // portrait or landscape has been requested.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            textframe.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.VISIBLE);
            mainlv.setVisibility(View.VISIBLE);
            rescan.setVisibility(View.VISIBLE);
            tohertooly.setVisibility(View.VISIBLE);
            play_icon_big.setVisibility(View.GONE);
            btnPlayPause.setVisibility(View.VISIBLE);
            snapShotBig.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.GONE);
            mainlv2.setVisibility(View.GONE);
            container_map.setVisibility(View.VISIBLE);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            mainlv.setVisibility(View.GONE);
            mainlv2.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.GONE);
            rescan.setVisibility(View.INVISIBLE);
            tohertooly.setVisibility(View.GONE);
            play_icon_big.setVisibility(View.VISIBLE);
            btnPlayPause.setVisibility(View.GONE);
            snapShotBig.setVisibility(View.VISIBLE);
            container_map.setVisibility(View.GONE);

            if (type == -1) {
                shareBtn.setVisibility(View.VISIBLE);
            } else {
                downloadBtn.setVisibility(View.VISIBLE);
            }
        }

    }

    int FindVideoIndex() {
        // Returns the first entry whose local path or file name equals strUrlPlay, ignoring case.
        // It returns 0 when nothing matches or the list is missing, so 0 does not prove a match.
        int nIndex = 0;
        try {
            for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++)
                if (Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase(Constant.CarRecordContant.mVideoInfo.get(i)
                        .getstrLocalPath())
                        || Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase(Constant.CarRecordContant.mVideoInfo.get(i)
                        .getfilename())) {
                    nIndex = i;
                    break;
                }
        } catch (Exception e) {

        }
        return nIndex;
    }

    private Runnable run = new Runnable() {
        // Polls the player once per second while startTime is true. Message 11 and the resume
        // paths start the chain.
        private int len;
        private int buffer;
        private int total;

        // Requires videoView. onDestroy removes any queued copy before the player is released.
        public void run() {
            len = videoView.getCurrentPosition();

            total = videoView.getDuration();

            // time is logged only. A zero duration from getDuration gives 0.
            int time = total == 0 ? 0 : len * 100 / total;

            Log.d("zwh", "播放进度=" + len + "/" + total + "---time=" + time);
            showVideoTime(len, total);
            if (startTime)
                handlerRecord.postDelayed(run, 1000);
        }

    };


    Handler handlerRecord = new Handler() {
        public void handleMessage(Message msg) {
            // After the switch, every message also refreshes the time while playing. Runnables
            // posted with post() do not go through handleMessage, so they do not trigger that
            // refresh.
            switch (msg.what) {
                case SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
                // Literal 6 shows the buffering spinner. It is a what code and has no link to the
                // OPENING state constant.
                case 6: {
                    ShowProgressView();
                }
                break;
                case HIDE_TIME_VIEW: {
                    HideTimeView();
                }
                break;
                case SHOW_TIME_VIEW: {
                    ShowTimeView();
                }
                break;
                // obj is the 0 or 1 chosen by playlocal or playsel.
                case MESSAGE_SET_RESOLUTION: {
                    int nMode = (int) msg.obj;
                    tv_resolution.setText(nMode == 0 ? getString(R.string.lowResolution) : getString(R.string.highResolution));
                    tv_resolution.setVisibility(View.VISIBLE);
                }
                break;
                // Result of a capture. arg1 1 shows success with the path, and any other value
                // shows failure.
                case 10:
                    String path = (String) msg.obj;
                    if (msg.arg1 == 1) {
                        Toast.makeText(IjkVideoLocalActivity.this, getResources().getString(R.string.operation_success) + "-" + path,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(IjkVideoLocalActivity.this, R.string.jietushibai, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 11:


                    // Logs each track's info. The lines that follow switch the screen from preview
                    // to playback.
                    if (videoView.getTrackInfo() != null && videoView.getTrackInfo().length > 0)
                        for (ITrackInfo iTrackInfo : videoView.getTrackInfo()) {
                            Log.d("zwh", "---" + iTrackInfo.getInfoInline() + "----");
                        }
                    prevew_text.setVisibility(View.GONE);
                    tv_resolution.setVisibility(View.VISIBLE);
                    HideProgressView();
                    // Starts the polling chain at once. Each play-related path that sets startTime
                    // also posts run.
                    startTime = true;
                    handlerRecord.postDelayed(run, 0);

                    prethumbnail.setVisibility(View.GONE);
                    break;
                case MESSAGE_SHOW_MAPVIEW:
                    container_map.setVisibility(View.VISIBLE);
                    break;

            }

            if (videoView != null && videoView.isPlaying() && !bLive) {
                if (videoView != null && videoView.isPlaying()) {
                    int t = videoView.getCurrentPosition();
                    int l = videoView.getDuration();
                    showVideoTime(t, l);
                }
            }
        }
    };

    /**
     * 取消下载
     */
    public void PauseDown(int itemIndex) {
        // Delegates to the entry's own PauseDown. A bad index or a missing list is swallowed.
        int nItemIndex = itemIndex;
        try {// 防止退出崩溃
            Constant.CarRecordContant.mVideoInfo.get(nItemIndex).PauseDown(nItemIndex);
        } catch (Exception e) {
        }

    }

    /**
     * 取消下载
     */
    public void PauseDownAll() {
        // A missing list is replaced with an empty one and no event is posted. Otherwise every
        // entry is marked not running and the PauseDownAll event is posted.
        try {
            if (Constant.CarRecordContant.mVideoInfo == null) {
                Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
                Constant.CarRecordContant.mVideoInfo.clear();
            } else {
                for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                    Constant.CarRecordContant.mVideoInfo.get(i).isRunning = false;
                }
                EventBus.getDefault().post(new BusEvent("PauseDownAll"));
            }
        } catch (Exception e) {

        }
    }

    void NoticePlay(final boolean bPause) {
        // Dialog shown when a download is active. Cancel only dismisses it. OK resumes the paused
        // player when bPause is true, and otherwise stops downloads and streams through playsel.
        final ErrorDialog errorDialog = new ErrorDialog(this, getString(R.string.notice_down_play), 1);
        errorDialog.show();
        errorDialog.getBtn_1().setText(getString(R.string.Cancel));
        errorDialog.getBtn_2().setText(getString(R.string.ok));
        errorDialog.getBtn_2().setTextColor(getResources().getColor(R.color.frameActivityBlack));
        errorDialog.setBtn1Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        });
        errorDialog.setBtn2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the resume path of the play click, ending downloads first.
                if (bPause) {
                    int nIndex = FindVideoIndex();
                    PauseDown(nIndex);
                    PauseDownAll();
                    videoView.start();
                    startTime = true;
                    handlerRecord.postDelayed(run, 1000);
                    nPlayState = OPENING;
                    btnPlayPause.setImageResource(R.drawable.video_pause);
                    play_icon_big.setImageResource(R.drawable.video_pause_big);
                } else {
                    PauseDownAll();
                    playsel();
                }
            }
        });
    }

    public void oneClick() {
        // Works only in landscape. It toggles the overlay controls together, using mainlv2's
        // visibility as the current state, and chooses share or download by type.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (mainlv2.isShown()) {
                mainlv2.setVisibility(View.GONE);
                snapShotBig.setVisibility(View.GONE);
                textframe.setVisibility(View.GONE);
                play_icon_big.setVisibility(View.GONE);
                if (type == -1) {
                    shareBtn.setVisibility(View.GONE);
                } else {
                    downloadBtn.setVisibility(View.GONE);
                }
            } else {
                mainlv2.setVisibility(View.VISIBLE);
                snapShotBig.setVisibility(View.VISIBLE);
                play_icon_big.setVisibility(View.VISIBLE);
                textframe.setVisibility(View.VISIBLE);
                if (type == -1) {
                    shareBtn.setVisibility(View.VISIBLE);
                } else {
                    downloadBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    class onDoubleClick implements View.OnTouchListener {
        /**
         * Counts ACTION_DOWN events. The first toggles the controls. A second within 300 ms flips
         * the orientation, and a later second only toggles again. Example: presses at 0 and 200 ms
         * toggle the controls and then rotate. Presses at 0 and 500 ms toggle the controls twice.
         */
        int count = 0;
        int firClick = 0;
        int secClick = 0;

        public boolean onTouch(View v, MotionEvent event) {
            try {
                // 手指按下时
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Every touch returns true, so this listener consumes all touch events on the
                    // video view.
                    count++;
                    if (count == 1) {
                        firClick = (int) System.currentTimeMillis();

                        oneClick();
                    } else if (count == 2) {
                        secClick = (int) System.currentTimeMillis();
                        // Times are truncated to int, but the difference between two close
                        // readings still holds.
                        if (secClick - firClick < 300) {
                            ChangeOrientation();
                        } else
                            oneClick();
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

    /**
     * 通过经纬度获取地址
     *
     * @param latLonPoint
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // 第一个参数表示一个LatLonPoint，第二参数表示范围多少米，第三个参数表示是高德坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        // Asynchronous. The result arrives in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 逆地理编码回调 这里是通过经纬度得到地点
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        Log.d("zwh", "这里来了吗地图的" + rCode);
        // 1000 is treated as success. Any other code is shown raw in a toast.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                address = result.getRegeocodeAddress().getFormatAddress() + "附近";
                tv_location.setText(address);
                Toast.makeText(this, address, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "无", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, String.valueOf(rCode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 地理编码查询回调 这里是通过地点得到经纬度
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        Log.d("zwh", "这里来了吗地图的--------" + rCode);
        // Handles forward geocoding results. Only the first address is kept, and tv_location is
        // not updated.
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                // Assigns the field, which the local variable of the same name hides.
                this.address = address.getFormatAddress();

                Toast.makeText(this, this.address, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "无", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, String.valueOf(rCode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * MOfflineMapListener
     */
    private class MOfflineMapListener implements OfflineMapManager.OfflineMapDownloadListener {
        @Override
        public void onDownload(int status, int completeCode, String downName) {
        }

        @Override
        public void onCheckUpdate(boolean b, String s) {

        }

        @Override
        public void onRemove(boolean b, String s, String s1) {

        }
    }


}
