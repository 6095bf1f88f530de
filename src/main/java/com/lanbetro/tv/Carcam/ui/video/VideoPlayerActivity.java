/*
 * Plays a camera's live stream or its recorded clips through a shared LibVLC instance drawn on a
 * SurfaceView, and adds snapshots, an orientation toggle and a resolution label. initData clears
 * the shared clip lists, registers for EventBus events and, through resumeListen, hooks the LibVLC
 * event handler and starts a one-second recording poll. onResume repeats that hookup and onPause
 * undoes it. Playback starts off the main thread, in playlive (on window focus or the live button)
 * or in playsel (on a "play" event), and both report back by posting codes to handlerRecord, which
 * acts only while isRunRecording is true. LibVLC events reach VideoPlayerEventHandler, which hides
 * the progress bar once video output appears and, for a clip, finds it in the shared clip list to
 * show its time.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.TestUtils;
import com.lanbetro.tv.Carcam.ui.activity_connect_auth_identycode;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.setting.activity_machine_setting;
import com.lanbetro.tv.Carcam.ui.video.adapter.ImageAdapter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.VLCApplication;
import org.videolan.libvlc.Util;
import org.videolan.libvlc.WeakHandler;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements IVideoPlayer so LibVLC can attach to this activity's surface and report the video
 * size through the six-argument setSurfaceSize.
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, IVideoPlayer {

    public static final String TAG = "VideoPlayerActivity";
    private SurfaceHolder surfaceHolder = null;
    @BindView(id = R.id.main_surface)
    private SurfaceView surfaceView = null;
    private LibVLC mLibVLC = null;
    @BindView(id = R.id.video_player_playpause)
    private ImageView btnPlayPause;
    @BindView(id = R.id.snapShot)
    private View snapShot;
    @BindView(id = R.id.videoRecord)
    private View videoRecord;
    @BindView(id = R.id.liveplay)
    public TextView liveplay;
    @BindView(id = R.id.curtimetv)
    private TextView curtimetv;
    @BindView(id = R.id.fullscrImg)
    private ImageView fullscrImg;
    @BindView(id = R.id.rescan)
    private View rescan;
    /**
     * Codes posted to handlerRecord; OPENING is also a value of nPlayState, while LIVING and
     * PLAYRECOEDED are only stored in nPlayState.
     */
    private static final int SURFACE_SIZE = 3;
    private static final int SHOW_TIME_VIEW = 4;
    private static final int HIDE_TIME_VIEW = 5;
    private static final int OPENING = 6;
    private static final int LIVING = 7;
    private static final int PLAYRECOEDED = 8;
    /**
     * 视频播放路径
     */
    public static MediaList mMediaList;
    /**
     * True after playlive starts the stream and false after playsel starts a clip; it decides how
     * snapShot, the live button and the video-output event behave, and being static it outlives
     * this activity instance.
     */
    static boolean bLive = false;
    /**
     * 视频播放序号
     */
    public static int nGalleryCur = 0;
    /**
     * Set to OPENING when either play path starts and to LIVING or PLAYRECOEDED when video output
     * appears.
     */
    static int nPlayState = OPENING;
    /**
     * Set together with the "tofind" event just before this screen closes from the video button.
     */
    public static boolean bChangeToAlbum = false;
    /**
     * Loop flag of the polling thread and gate of handlerRecord; ListenRecording sets it true, and
     * every exit path here (back, the back key, zInit, the Wi-Fi handler, onPause, onDestroy) sets
     * it false.
     */
    private boolean isRunRecording;
    /**
     * 视频宽高
     */
    private int mVideoWidth;
    /**
     * Last size and aspect ratio reported by LibVLC, kept so onConfigurationChanged can resend
     * them.
     */
    private int mVideoHeight;
    private int mSarNum;
    private int mSarDen;


    @BindView(id = R.id.video_player_overlay)
    private View mLayout;
    @BindView(id = R.id.tv_resolution)
    private TextView tv_resolution;
    @BindView(id = R.id.progress)
    private ProgressBar progress;
    @BindView(id = R.id.video_player_title)
    private TextView mTextTitle;//播放文件的title
    @BindView(id = R.id.mainlv)
    private View mainlv;

    /**
     * 999 keeps this code apart from the poll codes 0 and 1 and from codes 3 to 8.
     */
    private final int MESSAGE_REFRESH_RESOLUTION = 999;

    /**
     * Each use checks this for null before selecting or refreshing an item.
     */
    private ImageAdapter adapterGallery;


    @Override
    public void setRootView() {
        setContentView(R.layout.video_player);
    }

    @Override
    public void initData() {
        // zInit may call finish, but finish only schedules the close, so the rest of setup still
        // runs. The shared lists are then cleared, or created when null, so this screen starts
        // with no clips left from an earlier one.
        super.initData();
        zInit();
        setupView();
        if(Constant.CarRecordContant.mVideoInfo != null){
            Constant.CarRecordContant.mVideoInfo.clear();
        }
        if(Constant.CarRecordContant.CuteList != null){
            Constant.CarRecordContant.CuteList.clear();
        }
        if (Constant.CarRecordContant.CombineList != null) {
            Constant.CarRecordContant.CombineList.clear();
        }
        if (Constant.CarRecordContant.CuteList == null){
            Constant.CarRecordContant.CuteList = new ArrayList<>();
        }
        if (Constant.CarRecordContant.CombineList == null){
            Constant.CarRecordContant.CombineList = new ArrayList<>();
        }

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        resumeListen();
    }

    @Override
    public void back(View view) {
        isRunRecording = false;
        finish();
    }

    private void setupView() {
        fullscrImg = (ImageView)findViewById(R.id.fullscrImg);
        surfaceView.setOnClickListener(this);
        surfaceView.setKeepScreenOn(true);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        surfaceHolder.addCallback(mSurfaceCallback);


        btnPlayPause.setOnClickListener(this);
        snapShot.setOnClickListener(this);
        videoRecord.setOnClickListener(this);
        // The title comes from the "name" extra of the launching intent, so a missing extra leaves
        // null text.
        mTextTitle.setText(getIntent().getStringExtra("name"));
        liveplay.setOnClickListener(this);
        rescan.setOnClickListener(this);
        // Creates the capture and video folders before any snapshot needs them.
        pathIsExist();

        View setting = findViewById(R.id.setting);
        // The settings button passes the current Wi-Fi SSID under the "ssid" key to the machine
        // settings screen.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssed = wifiInfo.getSSID();
                Intent intent = new Intent();
                intent.setClass(VideoPlayerActivity.this, activity_machine_setting.class);
                Bundle bundle = new Bundle();
                bundle.putString("ssid", ssed);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Touches go to onDoubleClick, where two quick taps toggle the orientation.
        surfaceView.setOnTouchListener(new onDoubleClick());
    }
    private void zInit(){
        // When the "Identi_Code_Need" preference is true, the user is sent to the identify-code
        // screen and this one closes; the default false lets playback go on.
        boolean need = new PreferencesUtil(this).getBoolean("Identi_Code_Need", false);
        if (need) {
            showActivity(this, activity_connect_auth_identycode.class);
            isRunRecording = false;
            finish();
        }
    }

    /**
     * "play" sets bPlayEvent, so playsel returns early when no URL was chosen. "wifistatechange"
     * acts only when bConnected is false: it stops LibVLC, clears the shared media list and closes
     * the screen.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("play")) {
            bPlayEvent = true;
            playsel();
        } else if (event.getText().equalsIgnoreCase("wifistatechange")) {
            if(!Constant.CarRecordContant.bConnected){
                // Stop runs on its own thread, so the finish below does not wait for it.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            if (mLibVLC != null) {
                                mLibVLC.stop();
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
                if (adapterGallery != null) {
                    adapterGallery.notifyDataSetChanged();
                }

                // Clearing mMediaList makes the next playsel rebuild it from mVideoInfo, since
                // playsel fills it only when it is empty.
                if (mMediaList != null) {
                    mMediaList.clear();
                }

                isRunRecording = false;
                finish();
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, the live stream restarts, whatever was playing
        // before.
        if (hasFocus) {
            playlive();
        }
    }

    protected void ListenRecording() {
        // Once a second, asks LibVLC whether it is recording and posts 0 or 1 to handlerRecord,
        // where both reach the default branch. The loop ends when isRunRecording turns false, and
        // it reads mLibVLC on each pass, so it follows instance swaps. Each call starts another
        // thread.
        isRunRecording = true;
        new Thread(new Runnable() {
            public void run() {
                while (isRunRecording) {
                    try {
                        if (mLibVLC.videoIsRecording()) {
                            handlerRecord.sendEmptyMessage(0);
                        } else {
                            handlerRecord.sendEmptyMessage(1);
                        }
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Attaches LibVLC output to the surface when the surface is created or resized and detaches it
     * on destroy. Only surfaceCreated checks mLibVLC for null; the other two callbacks call it
     * directly.
     */
    public final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The format is only logged; the attach below runs for every format.
            if (format == PixelFormat.RGBX_8888)
                Log.d(TAG, "Pixel format is RGBX_8888");
            else if (format == PixelFormat.RGB_565)
                Log.d(TAG, "Pixel format is RGB_565");
            else if (format == ImageFormat.YV12)
                Log.d(TAG, "Pixel format is YV12");
            else
                Log.d(TAG, "Pixel format is other/unknown");
            mLibVLC.attachSurface(holder.getSurface(), VideoPlayerActivity.this);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            if (mLibVLC != null) {
                surfaceHolder = holder;
                mLibVLC.attachSurface(holder.getSurface(), VideoPlayerActivity.this);
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            mLibVLC.detachSurface();
        }
    };

    /**
     * 隐藏加载进度
     */
    private void HideProgressView() {
        // Changes visibility only when it differs, so repeated OPENING messages and repeated hides
        // cost nothing.
        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载进度
     */
    private void ShowProgressView() {
        if (progress.getVisibility() != View.VISIBLE) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Rescan toggles the orientation, and the live button does nothing while live. The video
        // button sets bChangeToAlbum, posts "tofind" and closes, leaving what follows to that
        // event's subscriber. Exceptions from these actions are swallowed.
        switch (v.getId()) {
            case R.id.rescan:
                try {
                    ChangeOrientation();
                } catch (Exception e) {
                }
                break;
            case R.id.liveplay:
                if (bLive) {
                } else {
                    playlive();
                }
                break;
            case R.id.snapShot:
                snapShot();
                break;
            case R.id.videoRecord:
                try {
                    bChangeToAlbum = true;
                    EventBus.getDefault().post(new BusEvent("tofind"));
                    finish();
                } catch (Exception e) {
                }
                break;
        }

    }

    /**
     * Set by the "play" event just before playsel runs, then read and cleared on playsel's worker
     * thread.
     */
    boolean bPlayEvent = false;

    public void playsel() {
        // Starts a recorded clip on a worker thread. It picks the URL, builds the shared media
        // list once, then plays the entry at nGalleryCur and shows the progress bar until video
        // output appears.
        new Thread() {
            public void run() {
                try {
                    if (bPlayEvent) {
                        bPlayEvent = false;
                        // When the "play" event started this call, an empty strUrlPlay means no
                        // clip was chosen, so nothing plays.
                        if (Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase("")) {
                            return;
                        }
                    }
                    bPlayEvent = false;
                    // Otherwise an empty URL falls back to the clip at nGalleryCur, and an index
                    // past the end of the list stops here. Clips in state "finish" play from their
                    // plain local path, the rest from their filename.
                    if (Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase("")) {
                        if (nGalleryCur >= Constant.CarRecordContant.mVideoInfo.size()) {
                            return;
                        }
                        VideoInfo info = Constant.CarRecordContant.mVideoInfo.get(nGalleryCur);
                        Constant.CarRecordContant.strUrlPlay = info.getfilename();
                        if (info.getstate().equalsIgnoreCase("finish")) {
                            Constant.CarRecordContant.strUrlPlay = info.getstrLocalPath();
                        }
                    }
                    // Playback stops before the shared instance is fetched again.
                    if (mLibVLC.isPlaying()) mLibVLC.stop();
                    mLibVLC = Util.getLibVlcInstance();

                    if (mMediaList == null) mMediaList = mLibVLC.getMediaList();

                    if (mMediaList.size() == 0) {
                        String strMediaMRLTemp;
                        for (int j = 0; j < Constant.CarRecordContant.mVideoInfo.size(); j++) {
                            if (Constant.CarRecordContant.mVideoInfo.get(j).getstate().equalsIgnoreCase("finish")) {
                                strMediaMRLTemp = "file://" + Constant.CarRecordContant.mVideoInfo.get(j).getstrLocalPath();
                            } else {
                                strMediaMRLTemp = Constant.CarRecordContant.mVideoInfo.get(j).getfilename();
                            }
                            mMediaList.add(strMediaMRLTemp);
                        }
                        mLibVLC.setMediaList(mMediaList);
                    }
                    // nGalleryCur works as an index into the media list because the list was built
                    // in mVideoInfo order.
                    mLibVLC.setPosition(nGalleryCur);
                    mLibVLC.playIndex(nGalleryCur);
                    bLive = false;

                    nPlayState = OPENING;

                    EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
                    handlerRecord.sendEmptyMessage(SHOW_TIME_VIEW);
                    // OPENING shows the progress bar, which the video-output event hides;
                    // SHOW_TIME_VIEW reaches the default branch.
                    handlerRecord.sendEmptyMessage(OPENING);
                } catch (Exception e) {
                    // Any exception, such as a null list or URL, is logged and this play is
                    // dropped.
                    Log.e(TAG, "----" + e.toString());
                }
            }

        }.start();
    }

    public void playlive() {
        new Thread() {
            public void run() {
                try {
                    if (!("http://" + VLCApplication.getInstrance().ip + "/livesubstream.h264").equalsIgnoreCase("")) {
                        if (mLibVLC.isPlaying()) mLibVLC.pause();
                        Thread.sleep(2000);
                        mLibVLC = Util.getLibVlcInstance();
                        if (mLibVLC != null) {
                            mLibVLC.playMyMRL("http://" + VLCApplication.getInstrance().ip + "/livesubstream.h264");
                        }
                        mLibVLC.setFrameSkip(true);
                        mLibVLC.stopDebugBuffer();
                        mLibVLC.closeAout();
                        EventBus.getDefault().post(new BusEvent("PlayLiveStart"));
                        mLibVLC.play();
                        bLive = true;
                        nPlayState = OPENING;
                        EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
                        // HIDE_TIME_VIEW reaches handlerRecord's default branch; OPENING shows the
                        // progress bar.
                        handlerRecord.sendEmptyMessage(HIDE_TIME_VIEW);
                        handlerRecord.sendEmptyMessage(OPENING);
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * 检查路径是否存在
     */
    private void pathIsExist() {
        // mkdirs also creates any missing parents under BitmapUtil.getSDPath() + "/mehome".
        File capturepath = new File(BitmapUtil.getSDPath() + "/mehome/capture/");
        if (!capturepath.exists()) {
            capturepath.mkdirs();
        }

        File videopath = new File(BitmapUtil.getSDPath() + "/mehome/video/");
        if (!videopath.exists()) {
            videopath.mkdirs();
        }
    }

    private void snapShot() {
        try {
            // While live, the snapshot is left to whoever handles "NotifyCarcamSnapshot"; nothing
            // is saved here.
            if (bLive) {
                EventBus.getDefault().post(new BusEvent("NotifyCarcamSnapshot"));
            } else {
                // The file name is the current time as "yyyy-MM-dd HH-mm-ss" plus ".png", so two
                // snapshots in the same second share one file, and createNewFile is skipped when
                // that file exists.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                final String tempDate = df.format(new Date());
                final String strBitmapPath = BitmapUtil.getSDPath() + "/mehome/capture";
                final String strVideoPath = BitmapUtil.getSDPath() + "/mehome/video";
                final String strName = BitmapUtil.getSDPath() + "/mehome/capture/" + tempDate + ".png";
                File fBitmap = new File(strBitmapPath);
                if (!fBitmap.exists()) {
                    fBitmap.mkdirs();
                }

                File fVideo = new File(strVideoPath);
                if (!fVideo.exists()) {
                    fVideo.mkdirs();
                }

                File f = new File(strName);
                if (!f.exists()) {
                    f.createNewFile();
                }

                // The frame is saved at a fixed 640 by 360, whatever the video size, and the toast
                // reports the boolean result.
                boolean bRet = mLibVLC.takeSnapShot(strName, 640, 360);
                if (bRet) {
                    Toast.makeText(getApplicationContext(), "已保存", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.jietushibai), Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resends the last video size so the surface is refit after a rotation. Before any size
        // arrives, both fields are 0, so the zero check in setSurfaceSize skips it.
        setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newConfig);
    }

    private void changeSurfaceSize() {
        // The window size only gates the resize. With isPortrait fixed to false, the swap puts the
        // larger side in screenWidth, and a zero side (window not laid out) returns early. The
        // surface buffer is then fixed to the video's own pixel size, for example 1280 by 720, and
        // the SurfaceView scales it to the view.
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();
        boolean isPortrait = false;
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            int i = screenWidth;
            screenWidth = screenHeight;
            screenHeight = i;
        }
        if (screenWidth * screenHeight == 0) {
            return;
        }
        double isw = (double) mSarNum / mSarDen;
        surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        surfaceView.invalidate();
    }

    @Override
    protected void onDestroy() {
        // Stops the poll, takes the weak event handler out of LibVLC's registry and nulls it, then
        // unregisters from EventBus.
        isRunRecording = false;
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(eventHandler);
        eventHandler = null;
        EventBus.getDefault().unregister(this);
        TestUtils.SetLanguageLocale(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Clearing mMediaList makes the next playsel rebuild it. Stopping the poll also makes
            // handlerRecord drop messages until resumeListen runs again. Errors are swallowed so
            // super.onPause always runs.
            if (mLibVLC != null) {
                if (mMediaList != null) {
                    mMediaList.clear();
                }
                mLibVLC.stop();
            }
            isRunRecording = false;
            EventHandler em = EventHandler.getInstance();
            if (em != null && eventHandler != null) {
                em.removeHandler(eventHandler);
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    public static String millisToString(long millis) {
        // Formats a signed millisecond count as m:ss, or h:mm:ss once there is a whole hour.
        // Example: 3,725,000 ms is 3725 s, giving sec 5, then 62 min giving min 2, then hours 1,
        // so the result is "1:02:05"; 65,000 ms gives "1:05", and -65,000 ms gives "-1:05".
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        DecimalFormat format = (DecimalFormat)
                NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        // After the divisions, millis holds the whole hours, so hours are shown only when there is
        // at least one.
        if (millis > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }

    /**
     * handleMessage returns when getOwner gives null, so events arriving after the activity is
     * gone are ignored.
     */
    private Handler eventHandler = new VideoPlayerEventHandler(this);

    public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
        // A zero area is ignored. The size is stored, and the resize is posted, so
        // changeSurfaceSize runs on handlerRecord's thread.
        if (width * height == 0) return;
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = handlerRecord.obtainMessage(SURFACE_SIZE);
        handlerRecord.sendMessage(msg);
    }

    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = handlerRecord.obtainMessage(SURFACE_SIZE);
        handlerRecord.sendMessage(msg);
    }

    /**
     * Created during activity construction, so it runs on the main thread. Nothing runs while
     * isRunRecording is false, so messages sent before ListenRecording or after onPause are
     * dropped, resolution updates included.
     */
    Handler handlerRecord = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isRunRecording) {
                return;
            }
            switch (msg.what) {
                case OPENING:
                    ShowProgressView();
                    break;
                case MESSAGE_REFRESH_RESOLUTION: {
                    String resolution = (String) msg.obj;
                    if (resolution != null) {
                        // A res_mode of "1" shows "1080p"; any other non-null value shows "720p".
                        tv_resolution.setText(resolution.equalsIgnoreCase("1") ? "1080p" : "720p");
                        tv_resolution.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
                default:
                    break;
            }
            if (mLibVLC != null && !mLibVLC.isPlaying()) {
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the recording poll and closes the screen. Other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(TAG, "----KEYCODE_BACK ");
            isRunRecording = false;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the shared LibVLC instance, registers eventHandler for its events and starts the
     * recording poll. It runs from both initData and onResume, and each call registers the handler
     * and starts another poll. A LibVlcException from getLibVlcInstance is printed, and the rest
     * is skipped.
     */
    void resumeListen() {
        try {
            mLibVLC = Util.getLibVlcInstance();
            // The value from getLibVlcInstance is replaced by LibVLC.getInstance(); only this one
            // is checked and used.
            mLibVLC = LibVLC.getInstance();
            if (mLibVLC != null) {
                EventHandler em = EventHandler.getInstance();
                em.addHandler(eventHandler);
                handlerRecord.sendEmptyMessageDelayed(0, 1000);
                ListenRecording();
            }
        } catch (LibVlcException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // The listeners are hooked before super.onResume, and the camera ini is fetched only while
        // bConnected is true.
        resumeListen();
        super.onResume();
        if(Constant.CarRecordContant.bConnected){
            GoDownloadSystemIni();
        }
    }

    /**
     * Downloads the camera's ini config to PATH_SYSTEM_INI. Success parses it for the resolution
     * label, and failure is only logged, so the label keeps its last state.
     */
    private void GoDownloadSystemIni(){
        String filePath = Constant.SDPath.PATH_SYSTEM_INI;
        HttpUtils http = new HttpUtils();
        http.download("http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=getiniconfig", filePath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Log.d(TAG, "下载system.ini成功");
                parseSystemINI();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d(TAG, "下载system.ini失败");
            }
        });
    }
    /**
     * Reads res_mode from section funcset of the saved ini and posts it to handlerRecord. A
     * missing key, a bad file format or an IO error is only logged.
     */
    private void parseSystemINI() {
        /**
         * 解析存放在本地的system.ini
         */
        String filePath = Constant.SDPath.PATH_SYSTEM_INI;
        Wini ini;
        String resolution = null;
        try {
            ini = new Wini(new File(filePath));
            resolution = ini.get("funcset", "res_mode");
            if (resolution != null) {
                Log.e(TAG, "resolution : " + resolution);
                Message msg = Message.obtain();
                msg.what = MESSAGE_REFRESH_RESOLUTION;
                msg.obj = resolution;
                handlerRecord.sendMessage(msg);
            } else {
                Log.e(TAG, "ini文件的分辨率是null");
            }
        } catch (InvalidFileFormatException e1) {
            Log.e(TAG, e1.toString());
            e1.printStackTrace();
        } catch (IOException e1) {
            Log.e(TAG, e1.toString());
            e1.printStackTrace();
        }
    }

    /**
     * 横竖屏
     */
    public void ChangeOrientation() {
        // Toggles only when the requested orientation is explicitly landscape or portrait; an
        // unspecified request does nothing. Going to portrait leaves fullscreen and shows the
        // overlay and mainlv. Going to landscape enters fullscreen and hides both, and the button
        // icon is swapped each way.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            return;
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mLayout.setVisibility(View.VISIBLE);
            mainlv.setVisibility(View.VISIBLE);
            fullscrImg.setImageResource(R.drawable.fullsrceen);

        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mLayout.setVisibility(View.GONE);
            mainlv.setVisibility(View.GONE);
            fullscrImg.setImageResource(R.drawable.smallscreen);
        }
    }

    // 判断单击与双击
    class onDoubleClick implements View.OnTouchListener {
        /**
         * Counts presses. Taps at 0 ms and 400 ms toggle the orientation, while taps at 0 ms and
         * 1500 ms do not, and either way the pair resets. A lone tap stays counted until the next
         * one.
         */
        int count = 0;
        int firClick = 0;
        int secClick = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    count++;
                    if (count == 1) {
                        firClick = (int) System.currentTimeMillis();
                    } else if (count == 2) {
                        secClick = (int) System.currentTimeMillis();
                        if (secClick - firClick < 1000) {
                            ChangeOrientation();
                        }
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }
            } catch (Exception e) {
            }
            // Returning true consumes every touch on the surface.
            return true;
        }

    }


    /**
     * Receives LibVLC events, holding the activity through WeakHandler, and reads the event code
     * from the message bundle's "event" key.
     */
    private static class VideoPlayerEventHandler extends WeakHandler<VideoPlayerActivity> {
        public VideoPlayerEventHandler(VideoPlayerActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerActivity activity = getOwner();
            if (activity == null) {
                return;
            }
            Bundle b = msg.getData();
            switch (b.getInt("event")) {
                case EventHandler.MediaPlayerVout:
                    Log.e(TAG, "------MediaPlayerVout");

                    String strMediaMRL = "";
                    // For a recorded clip, the state becomes PLAYRECOEDED and the live button
                    // turns white, showing it can be pressed again.
                    if (!bLive) {
                        nPlayState = PLAYRECOEDED;
                        activity.liveplay.setTextColor(Color.WHITE);
                        strMediaMRL = Constant.CarRecordContant.strUrlPlay;
                        if (activity.mLibVLC != null && activity.mLibVLC.getVideoTracksCount() <= 0) {
                            if (Constant.CarRecordContant.strUrlPlay.startsWith("/")) {
                                strMediaMRL = "file://" + Constant.CarRecordContant.strUrlPlay;
                                activity.mLibVLC.playMyMRL(strMediaMRL);
                            } else {
                                strMediaMRL = Constant.CarRecordContant.strUrlPlay;
                                activity.mLibVLC.playMyMRL(strMediaMRL);
                            }
                        }

                        for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                            if (!(Constant.CarRecordContant.mVideoInfo.get(i).getstrLocalPath().equalsIgnoreCase(strMediaMRL)) &&
                                    !(Constant.CarRecordContant.mVideoInfo.get(i).getfilename().equalsIgnoreCase(strMediaMRL)) &&
                                    !("file://" + Constant.CarRecordContant.mVideoInfo.get(i).getstrLocalPath())
                                    .equalsIgnoreCase(strMediaMRL)) {
                                continue;
                            } else {
                                if (activity.adapterGallery != null) {
                                    activity.adapterGallery.setSelectItem(i);
                                }
                                nGalleryCur = i;
                                String strCurrentTimeGet = Constant.CarRecordContant.mVideoInfo.get(i).gettime();
                                String strCurrentTime = strCurrentTimeGet;
                                // The clip's time string is cut into 4-2-2-2-2-2 characters and
                                // joined as "xxxx-xx-xx xx:xx:xx". A string shorter than 14
                                // characters throws here, and nothing in this handler catches it.
                                String strCurrentFormatTime = strCurrentTime.substring(0, 4) + "-"
                                        + strCurrentTime.substring(4, 6) + "-" + strCurrentTime.substring(6, 8)
                                        + " " + strCurrentTime.substring(8, 10)
                                        + ":" + strCurrentTime.substring(10, 12) + ":"
                                        + strCurrentTime.substring(12, 14);
                                activity.curtimetv.setText(strCurrentFormatTime);
                                break;
                            }
                        }
                    } else {
                        // While live, the live button is grey, because onClick ignores it while
                        // bLive is true.
                        nPlayState = LIVING;
                        activity.liveplay.setTextColor(Color.GRAY);
                    }
                    activity.HideProgressView();

                    /**
                     * 闪烁动画
                     */
                    GifImageView gifImageView = (GifImageView) activity.findViewById(R.id.giv_demo);
                    try {
                        GifDrawable gifDrawable = new GifDrawable(activity.getResources(), R.drawable.flash);
                        gifImageView.setImageDrawable(gifDrawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // End of media falls through to the next case, so both events post PlayLiveStart.
                case EventHandler.MediaPlayerEndReached:
                    Log.e(TAG, "------MediaPlayerEndReached1");
                    // 继续执行缓冲事件的处理
                case 259: // MediaPlayerBuffering
                    Log.e(TAG, "------MediaPlayerBuffering---------");
                    EventBus.getDefault().post(new BusEvent("PlayLiveStart"));
                    break;
            }

        }
    }
}
