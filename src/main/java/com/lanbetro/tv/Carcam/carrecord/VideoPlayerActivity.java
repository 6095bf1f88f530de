/*
 * Plays camera video in an Android screen through one shared LibVLC instance: either a live stream
 * or recorded clips listed in a thumbnail gallery. It also lets the user pick a time window, then
 * cuts that window out of downloaded clips and joins the pieces into one file. State is shared
 * through static fields of CarRecordContant (video list, time ranges, cut bounds, play URL) and
 * through static fields here (bLive, nGalleryCur, nPlayState, mMediaList). Playback methods run on
 * new worker threads and post UI work to handlerRecord, while LibVLC events reach
 * VideoPlayerEventHandler, which relabels the screen and resyncs the gallery. The cut flow runs
 * CaculateCute, then DownVideoWillCuted, then ProEvent as downloads report 100, and ends with
 * CuteVideo and CombineVideo.
 */
package com.lanbetro.tv.Carcam.carrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.rangebar.RangeBar;
import com.gallery.GalleryThum;
import com.lanbetro.common.AsyncBitmapLoader;
import com.lanbetro.common.CarRecordContant;
import com.lanbetro.common.RemoteImageView;
import com.lanbetro.common.VideoInfo;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.viewImpl.activity_machine_setting;
import com.mehomemedia.mediaproc;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.Util;
import org.videolan.libvlc.WeakHandler;

/**
 * Implements IVideoPlayer so that LibVLC, given this activity in attachSurface, can report the
 * video geometry back through setSurfaceSize.
 */
public class VideoPlayerActivity extends Activity implements OnClickListener,
        IVideoPlayer {
    public static final String TAG = "VideoPlayerActivity";

    /**
     * True after playlive starts the stream, false after playsel or playpause. snapShot, the
     * liveplay toggle, gallery selection and the output-started event read it to choose live or
     * recorded behaviour.
     */
    static boolean bLive = false;
    /**
     * Index into CarRecordContant.mVideoInfo. Because playsel fills mMediaList in the same order,
     * it is also the index passed to playIndex.
     */
    public static int nGalleryCur = 0;
    /**
     * Starts at OPENING and is set back to OPENING by playsel and playlive. The output-started
     * event moves it to LIVING or PLAYRECOEDED. While it is OPENING, gallery clicks choose a URL
     * but do not start playback.
     */
    static int nPlayState = 6;
    private static final int OPENING = 6;
    private static final int LIVING = 7;
    private static final int PLAYRECOEDED = 8;

    /**
     * Replaced with a new instance every time setValueUp runs.
     */
    ImageAdapter adapterGallery;
    /**
     * Video geometry stored by either setSurfaceSize overload; changeSurfaceSize and
     * onConfigurationChanged reuse it.
     */
    private int mSarDen;
    private int mSarNum;
    private int mVideoHeight;
    private int mVideoWidth;
    View mback;
    public TextView liveplay;
    AsyncBitmapLoader sLoader;
    private View mLayout;
    private TextView mTextTitle;
    private TextView mTextShowInfo;
    private TextView tvvideoRecord;
    private View rescan;
    private ImageView btnPlayPause;
    private ImageView btnSize;
    private static TextView mTextTime;
    private View snapShot, videoRecord, textframe;
    private TextView curtimetv;
    private boolean isRunRecording;

    /**
     * settings
     */
    private int mUiVisibility = -1;
    /**
     * Advanced by the size button from 0 up to 6 and then wrapped back to 0.
     */
    private int mCurrentSize = SURFACE_BEST_FIT;
    /**
     * media player
     */
    LibVLC mLibVLC = null;
    /**
     * Static, so the list outlives this activity and is shared by every instance; the disconnect
     * branch of onEventMainThread clears it.
     */
    public static MediaList mMediaList;
    SurfaceView surfaceView = null;
    SurfaceHolder surfaceHolder = null;

    /**
     * SURFACE_SIZE also serves as the handlerRecord message code that triggers changeSurfaceSize.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_SIZE = 3;
    private static final int SURFACE_ORIGINAL = 6;
    /**
     * Message codes for handlerRecord that hide or show the recording-time text.
     */
    private static final int HIDE_TIME_VIEW=5;
    private static final int SHOW_TIME_VIEW=4;
    /**
     * play video
     */

    private String strMidShow = "";
    /**
     * The Show strings keep only the HH:mm:ss part of a formatter1 string, which is substring(11)
     * of yyyy-MM-dd HH:mm:ss.
     */
    private String strCutLeftShow = "";
    private String strCutRightShow = "";
    /**
     * The Caculate strings keep the full formatter1 date-time, so the range bar listener can parse
     * them back into milliseconds.
     */
    private String strCutLeftCaculate = "";
    private String strCutRightCaculate = "";

    /**
     * formatter parses the 14-digit values returned by VideoInfo.gettime; formatter1 produces the
     * display form that substring(11) trims to a time of day.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    RangeBar rangebar1;
    GalleryThum galleryFlow;
    /**
     * Set by the "play" bus event so that playsel gives up when no URL has been chosen, instead of
     * falling back to the gallery item.
     */
    boolean bPlayEvent = false;
    View viewrange;

    /**
     * Native cut and join helper used by CuteVideo and CombineVideo; both methods return early
     * when it is null.
     */
    mediaproc mediaproc_instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: setupView looks up views from the layout set just before it, and it
        // also runs setValueUp, which assigns galleryFlow.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_player);
        setupView();

        mback = findViewById(R.id.back);

        mback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        EventBus mBus = EventBus.getDefault();
        // Receives BusEvent posts through onEventMainThread until onDestroy unregisters this
        // activity.
        mBus.register(this);

        // Fetches the LibVLC instance, registers eventHandler and starts the recording poll;
        // onResume calls it again.
        resumeListen();

        mediaproc_instance = new mediaproc(this);

        rangebar1 = (RangeBar) findViewById(R.id.rangebar1);

        // Rebuilds the gallery adapter and selects the last video again, which reruns the
        // selection listener and recomputes the range.
        setValueUp();

        // The thumb indexes are second offsets from nRangeLeft, so the cut bounds become absolute
        // seconds on the same timeline as VideoTimeRange.
        rangebar1
                .setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar,
                                                      int leftThumbIndex, int rightThumbIndex) {
                        try {

                            int i = galleryFlow.getSelectedItemPosition() + 1;
                            // Example: with nRangeLeft 480, a left index of 10 and a right index
                            // of 40 give nCutLeft 490 and nCuteRight 520. The bounds are set
                            // before any parsing, so they still change when strCutLeftCaculate is
                            // empty and the parse below throws into the silent catch.
                            CarRecordContant.nCutLeft = CarRecordContant.nRangeLeft
                                    + leftThumbIndex;
                            CarRecordContant.nCuteRight = CarRecordContant.nRangeLeft
                                    + rightThumbIndex;
                            Log.e(TAG, "----position: " + ",nCutLeft: "
                                    + CarRecordContant.nCutLeft + ",nCuteRight: "
                                    + CarRecordContant.nCuteRight);

                            // The left label is strCutLeftCaculate minus leftThumbIndex seconds.
                            // For example, a base of 10:00:00 with an index of 30 shows 09:59:30.
                            long nLongLeftShow = formatter1
                                    .parse(strCutLeftCaculate).getTime()
                                    - leftThumbIndex * 1000;
                            strCutLeftShow = formatter1.format(nLongLeftShow);
                            strCutLeftShow = strCutLeftShow.substring(11);

                            // The right label also starts from strCutLeftCaculate, not
                            // strCutRightCaculate, and subtracts rightThumbIndex seconds in the
                            // same way.
                            long nLongRightShow = formatter1.parse(
                                    strCutLeftCaculate).getTime()
                                    - rightThumbIndex * 1000;
                            strCutRightShow = formatter1.format(nLongRightShow);
                            strCutRightShow = strCutRightShow.substring(11);
                            Log.e(TAG, "----strCutLeftShow:" + strCutLeftShow
                                    + ",strMidShow: " + strMidShow
                                    + ",strCutRightShow: " + strCutRightShow);
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Handles posts on the main thread and dispatches on the event text: "play", "ParseVideoList",
     * "persent:" progress and "wifistatechange".
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("play")) {
            // Marks this call as event-driven, so playsel returns if CarRecordContant.strUrlPlay
            // is still empty.
            bPlayEvent = true;
            playsel();
        } else if (event.getText().equalsIgnoreCase("ParseVideoList")) {
            setValueUp();
        } else if (event.getText().startsWith("persent:")) {
            ProEvent(event);
        } else if (event.getText().equalsIgnoreCase("wifistatechange")) {
            // Any wifi change stops playback and redraws the gallery. Only when
            // CarRecordContant.bConnected is false are the static media list cleared and the
            // screen closed.
            if (mLibVLC != null)
                mLibVLC.stop();
            if (adapterGallery != null)
                adapterGallery.notifyDataSetChanged();
            if (!CarRecordContant.bConnected) {
                if (mMediaList != null)
                    mMediaList.clear();
                finish();
            }
        }
    }

    /**
     * Runs each time the window regains focus, including when returning from the full-screen or
     * settings screens. Playback is restarted every time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The list fetch runs on its own thread and only when the shared list is
                        // empty; failures are printed and ignored.
                        if (CarRecordContant.mVideoInfo.size() <= 0) {
                            MeHomeService.GetVideoList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // The extra only chooses between recorded and live playback. playsel itself plays
            // CarRecordContant.strUrlPlay, or the gallery item at nGalleryCur when that is empty.
            String strVideoUrl = getIntent().getStringExtra("videourl");

            if (strVideoUrl != null && !strVideoUrl.equalsIgnoreCase("")) {
                playsel();
            } else
                playlive();
        }
    }

    /**
     * Polls LibVLC once a second while isRunRecording is true and sends message 0 when it reports
     * recording and 1 when it does not. onPause and onDestroy clear the flag, which ends the loop.
     */
    protected void ListenRecording() {
        isRunRecording = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isRunRecording) {
                    try {
                        if (mLibVLC.videoIsRecording()) {
                            handlerRecord.sendEmptyMessage(0);
                        } else
                            handlerRecord.sendEmptyMessage(1);
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        // Re-registers eventHandler, which onPause removed, before the activity returns to the
        // foreground.
        resumeListen();
        super.onResume();
    }

    final Runnable SetHideOrShow = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * This handler is created while the activity is constructed, so the worker threads in playsel,
     * playpause and playlive use its messages to run view updates on the main thread.
     */
    Handler handlerRecord = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
                case OPENING:

                    // Shows the opening label until the output-started event replaces it with the
                    // live or recorded label.
                    liveplay.setText("正在打开");

                    break;
                case SHOW_TIME_VIEW:
                    ShowTimeView();
                    break;
                case HIDE_TIME_VIEW:
                    HideTimeView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Changes visibility only when the view is visible, so repeated HIDE_TIME_VIEW messages do
     * nothing.
     */
    private void HideTimeView() {
        if (curtimetv.getVisibility() == View.VISIBLE) {
            curtimetv.setVisibility(View.GONE);
            textframe.postInvalidate();// 发线程通知更新控件,
        }
    }

    /**
     * Counterpart of HideTimeView; it acts only when the time text is not already visible.
     */
    private void ShowTimeView() {
        if (curtimetv.getVisibility() != View.VISIBLE) {
            curtimetv.setVisibility(View.VISIBLE);
            textframe.postInvalidate();// 发线程通知更新控件,
        }
    }

    /**
     * Looks up every control and wires its click handling to onClick. It then prepares the capture
     * folders and gallery and attaches the gallery selection and click listeners.
     */
    private void setupView() {
        surfaceView = (SurfaceView) findViewById(R.id.main_surface);
        surfaceView.setOnClickListener(this);
        viewrange = (View) findViewById(R.id.viewrange);
        surfaceHolder = surfaceView.getHolder();
        // Requests RGBX_8888 buffers; surfaceChanged logs which format the surface actually uses.
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        // The callback attaches LibVLC to the surface when it changes and detaches it when the
        // surface is destroyed.
        surfaceHolder.addCallback(mSurfaceCallback);

        mLayout = findViewById(R.id.video_player_overlay);
        mTextTitle = (TextView) findViewById(R.id.video_player_title);
        btnPlayPause = (ImageView) findViewById(R.id.video_player_playpause);
        btnSize = (ImageView) findViewById(R.id.video_player_size);
        mTextTime = (TextView) findViewById(R.id.video_player_time);
        mTextShowInfo = (TextView) findViewById(R.id.video_player_showinfo);

        btnPlayPause.setOnClickListener(this);
        btnSize.setOnClickListener(this);
        snapShot = (View) findViewById(R.id.snapShot);
        snapShot.setOnClickListener(this);
        videoRecord = (View) findViewById(R.id.videoRecord);
        videoRecord.setOnClickListener(this);
        // The window title comes from the "name" intent extra.
        mTextTitle.setText(getIntent().getStringExtra("name"));
        tvvideoRecord = (TextView) findViewById(R.id.tvvideoRecord);
        liveplay = (TextView) findViewById(R.id.liveplay);
        liveplay.setOnClickListener(this);
        textframe = (View) findViewById(R.id.textframe);
        curtimetv = (TextView) findViewById(R.id.curtimetv);
        rescan = (View) findViewById(R.id.rescan);
        rescan.setOnClickListener(this);
        // Creates the capture and video folders under BitmapUtils.getSDPath() before any snapshot
        // or recording needs them.
        pathIsExist();
        sLoader = new AsyncBitmapLoader(VideoPlayerActivity.this);
        setVideolistListener();
        // Must run before the listeners below are attached, because it assigns galleryFlow.
        setValueUp();
        // Selecting a thumbnail fixes the 300-second window on the shared timeline and fills the
        // three time labels, all inside a silent catch.
        galleryFlow.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                try {
                    nGalleryCur = position;
                    adapterGallery.setSelectItem(position);

                    // Each VideoTimeRange entry is "start:end" in seconds on one timeline, for
                    // example "600:660".
                    String strGet = CarRecordContant.VideoTimeRange.get(position);
                    Log.e(TAG, "----position:" + position + ", strGet:" + strGet);
                    String[] temp = strGet.split(":");
                    CarRecordContant.nRangeLeft = Integer.valueOf(temp[0]);
                    CarRecordContant.nRangeRight = Integer.valueOf(temp[1]);
                    CarRecordContant.nRangeMidle = (CarRecordContant.nRangeRight + CarRecordContant.nRangeLeft) / 2;
                    // widen the range around the selected video to 300 seconds
                    int adddiv = (300 - CarRecordContant.VideoTotalTime.get(position)) / 2;
                    // Worked example: range "600:660" with a total of 60 gives adddiv = (300 - 60)
                    // / 2 = 120, so the window becomes 480 to 780, which is 300 seconds wide. A
                    // video longer than 300 seconds makes adddiv negative and narrows the window
                    // instead.
                    CarRecordContant.nRangeLeft = CarRecordContant.nRangeLeft - adddiv;
                    CarRecordContant.nRangeRight = CarRecordContant.nRangeRight + adddiv;
                    // Example: "60:120" with a total of 60 gives a left edge of -60, so the window
                    // resets to 0 to 300.
                    if (CarRecordContant.nRangeLeft < 0) {
                        CarRecordContant.nRangeLeft = 0;
                        CarRecordContant.nRangeRight = 300;
                    }

                    // The end of the last VideoTimeRange entry is treated as the end of the
                    // timeline, and the right edge is capped there.
                    String strGetLast = CarRecordContant.VideoTimeRange.get(CarRecordContant.VideoTimeRange.size() - 1);
                    Log.e(TAG, "----position:" + position + ", strGet:" + strGet);
                    String[] tempLast = strGetLast.split(":");
                    int nLastEndTime = Integer.valueOf(tempLast[1]);
                    if (CarRecordContant.nRangeRight > nLastEndTime) {
                        CarRecordContant.nRangeRight = nLastEndTime;
                    }
                    Log.e(TAG, "----position:" + position + ",left: "
                            + CarRecordContant.nRangeLeft + ",right: "
                            + CarRecordContant.nRangeRight);

                    // gettime is expected to hold at least 14 digits in yyyyMMddHHmmss form. A
                    // shorter value makes substring throw, and the catch then skips the rest of
                    // this method.
                    String strCurrentTimeGet = CarRecordContant.mVideoInfo.get(position)
                            .gettime();

                    String strCurrentTime = strCurrentTimeGet;
                    String strCurrentFormatTime = strCurrentTime.substring(0, 4) + "-" //年
                            + strCurrentTime.substring(4, 6) + "-"//月
                            + strCurrentTime.substring(6, 8) + " "//日
                            + strCurrentTime.substring(8, 10)+":"//时
                            + strCurrentTime.substring(10, 12)+":"//分
                            + strCurrentTime.substring(12, 14);//秒

                    // The time text is shown only during recorded playback; playlive hides it.
                    if(!bLive)
                        handlerRecord.sendEmptyMessage(SHOW_TIME_VIEW);

                    long nLong = formatter.parse(strCurrentTimeGet).getTime();
                    String strCurrentDate = formatter1.format(nLong);
                    strCurrentDate = strCurrentDate.substring(11);

                    long nTotalTimeHalf = CarRecordContant.VideoTotalTime.get(position);

                    // The middle label is the video start plus half its length. The integer
                    // halving happens before the multiplication, so a 61-second video moves the
                    // label by 30 seconds.
                    long nLongMid = formatter.parse(strCurrentTimeGet)
                            .getTime()
                            + nTotalTimeHalf
                            / 2
                            * 1000;
                    strMidShow = formatter1.format(nLongMid);
                    strMidShow = strMidShow.substring(11);
                    // The left label is the video start minus adddiv seconds. Its full form is
                    // kept in strCutLeftCaculate as the base for the range bar labels.
                    long nLongLeft = formatter.parse(strCurrentTimeGet)
                            .getTime()
                            - adddiv
                            * 1000;
                    strCutLeftShow = formatter1.format(nLongLeft);
                    strCutLeftCaculate = strCutLeftShow;
                    strCutLeftShow = strCutLeftShow.substring(11);

                    // The right label is the video start plus adddiv plus the full video length,
                    // which is the unclamped right edge of the window.
                    long nLongRight = formatter.parse(strCurrentTimeGet)
                            .getTime()
                            + (adddiv + nTotalTimeHalf)
                            * 1000;
                    strCutRightShow = formatter1.format(nLongRight);
                    strCutRightCaculate = strCutRightShow;
                    strCutRightShow = strCutRightShow.substring(11);

                    Log.e(TAG, "----strCutLeftShow:" + strCutLeftShow
                            + ",strMidShow: " + strMidShow + ",strCutRightShow: "
                            + strCutRightShow);

                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A click chooses the remote filename, or the local path once the state is "finish", as
        // CarRecordContant.strUrlPlay.
        galleryFlow.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    nGalleryCur = position;

                    VideoInfo mVideoInfo = CarRecordContant.mVideoInfo
                            .get(position);
                    CarRecordContant.strUrlPlay = mVideoInfo.getfilename();
                    if (mVideoInfo.getstate().equalsIgnoreCase("finish")) {
                        CarRecordContant.strUrlPlay = mVideoInfo.getstrLocalPath();
                    }
                    // While a stream is still opening, the click only records the index and URL,
                    // so a new load cannot start over the pending one.
                    if (nPlayState == OPENING)
                        return;
                    else
                        playsel();
                } catch (Exception e) {
                }

            }
        });


        // Opens the machine settings screen through MeHomeService and ignores any failure.
        View setting = findViewById(R.id.setting);
        setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MeHomeService.startDefault(VideoPlayerActivity.this,activity_machine_setting.class);
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Stops playback and hands the current source to VideoPlayFullScreen. The URL passed
            // is empty when live, which sets no recorded clip.
            case R.id.rescan:
                try {
                    if (mLibVLC.isPlaying()) {
                        mLibVLC.stop();
                    }
                    // This compares against the same label text the output-started event sets for
                    // recorded playback. In that case the selected gallery item is re-resolved,
                    // preferring its local path when the state is "finish".
                    if (liveplay.getText().toString().equalsIgnoreCase("回看中")) {
                        VideoInfo mVideoInfo = CarRecordContant.mVideoInfo
                                .get(nGalleryCur);
                        CarRecordContant.strUrlPlay = mVideoInfo.getfilename();
                        if (mVideoInfo.getstate().equalsIgnoreCase("finish")) {
                            CarRecordContant.strUrlPlay = mVideoInfo.getstrLocalPath();
                        }
                    } else
                        CarRecordContant.strUrlPlay = "";
                    startDefault(this, VideoPlayFullScreen.class,
                            CarRecordContant.strUrlPlay);

                } catch (Exception e) {
                }
                break;

            case R.id.main_surface:
                // Matches the record button's stop text. While it shows, a tap on the video raises
                // a toast instead of toggling the cut range panel.
                if (tvvideoRecord.getText().toString()
                        .equalsIgnoreCase("停止录像")) {
                    Toast.makeText(getApplicationContext(), "录像中", 1000).show();
                } else {
                    // Toggles the cut range panel; the videoRecord button acts on a cut only while
                    // this panel is visible.
                    if (viewrange.getVisibility() == View.VISIBLE)
                        viewrange.setVisibility(View.GONE);
                    else
                        viewrange.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.video_player_size:
                // Cycles 0, 1, … 6, then back to 0, and reapplies the surface size.
                if (mCurrentSize < SURFACE_ORIGINAL) {
                    mCurrentSize++;
                } else {
                    mCurrentSize = SURFACE_BEST_FIT;
                }
                changeSurfaceSize();
                break;
            case R.id.liveplay:
                // Toggles between recorded and live playback using the static bLive flag.
                if (bLive)
                    playsel();
                else
                    playlive();
                break;
            case R.id.snapShot:
                snapShot();
                break;
            case R.id.videoRecord:
                // Computes which videos the chosen range touches and starts their downloads.
                // Cutting starts here only if all of them are already local; otherwise ProEvent
                // starts it when the last download reaches 100.
                if (viewrange.getVisibility() == View.VISIBLE) {
                    CaculateCute();
                    DownVideoWillCuted();
                    Toast.makeText(getApplicationContext(),
                            "下载要剪切的视频，下载完才开始剪切", 4000).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "点击视频显示界面调出剪辑范围(当前框择的视频为中心最大5分钟)", 4000).show();
                }
                break;
            case R.id.video_player_playpause:
                // Pausing happens directly on the main thread. Resuming or opening goes through
                // playpause on a worker thread.
                if (mLibVLC.isPlaying()) {
                    mLibVLC.pause();
                    btnPlayPause.setImageResource(R.drawable.ic_play_selector);
                } else {
                    playpause();
                }
                break;

        }
    }

    /**
     * Resumes or opens CarRecordContant.strUrlPlay on a worker thread and does nothing when that
     * URL is empty.
     */
    public void playpause() {
        new Thread() {
            public void run() {
                try {
                    if (!CarRecordContant.strUrlPlay.equalsIgnoreCase("")) {
                        if (mLibVLC.isPlaying()) {
                            mLibVLC.pause();
                        } else {
                            try {
                                mLibVLC = Util.getLibVlcInstance();
                                if (mLibVLC != null) {
                                    if (mLibVLC.getVideoTracksCount() > 0) {
                                    } else {
                                        if (CarRecordContant.strUrlPlay.startsWith("/"))
                                            mLibVLC.playMyMRL("file://" + CarRecordContant.strUrlPlay);
                                        else
                                            mLibVLC.playMyMRL(CarRecordContant.strUrlPlay);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // play() sits outside the inner try, so it still runs if loading the
                            // MRL threw.
                            mLibVLC.play();
                            bLive = false;
                            handlerRecord.sendEmptyMessage(SHOW_TIME_VIEW);
                            // Recorded playback posts VideoDownloadStart, while playlive posts
                            // VideoDownloadStop.
                            EventBus.getDefault().post(new BusEvent("VideoDownloadStart"));
                            handlerRecord.sendEmptyMessage(OPENING);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Plays the gallery video at nGalleryCur through LibVLC's media list, so that list index and
     * gallery index pick the same file.
     */
    public void playsel() {
        new Thread() {
            public void run() {
                try {
                    // Only a call triggered by the "play" event stops on an empty URL. Other calls
                    // fall through and take the URL from the selected gallery item.
                    if (bPlayEvent) {
                        bPlayEvent = false;
                        if (CarRecordContant.strUrlPlay.equalsIgnoreCase("")) {
                            return;
                        }
                    }
                    bPlayEvent = false;

                    if (CarRecordContant.strUrlPlay.equalsIgnoreCase("")) {
                        // Returns without playing when the list is shorter than the saved index,
                        // for example right after it was cleared.
                        if (nGalleryCur >= CarRecordContant.mVideoInfo.size())
                            return;
                        VideoInfo mVideoInfo = CarRecordContant.mVideoInfo
                                .get(nGalleryCur);
                        CarRecordContant.strUrlPlay = mVideoInfo.getfilename();
                        if (mVideoInfo.getstate().equalsIgnoreCase("finish")) {
                            CarRecordContant.strUrlPlay = mVideoInfo.getstrLocalPath();
                        }
                    }

                    // Stops the current stream before fetching the shared instance and loading the
                    // list.
                    if (mLibVLC.isPlaying())
                        mLibVLC.stop();
                    mLibVLC = Util.getLibVlcInstance();
                    String strMediaMRL = CarRecordContant.strUrlPlay;
                    if (mLibVLC != null) {
                        if (mLibVLC.getVideoTracksCount() > 0) {
                        } else {
                            if (CarRecordContant.strUrlPlay.startsWith("/"))
                                strMediaMRL = "file://" + CarRecordContant.strUrlPlay;
                            else
                                strMediaMRL = CarRecordContant.strUrlPlay;
                        }

                    }

                    // The media list is static and is rebuilt from mVideoInfo on every play. Its order
                    // must match mVideoInfo so that playIndex(nGalleryCur) picks the same video as
                    // the gallery. The wifi event clears it, which forces a rebuild.
                    if (mMediaList == null)
                        mMediaList = mLibVLC.getMediaList();
                    // Clearing first means the rebuild below uses the current mVideoInfo contents,
                    // including states that changed after downloads.
                    mMediaList.clear();
                    if (mMediaList.size() == 0) {
                        for (int j = 0; j < CarRecordContant.mVideoInfo.size(); j++) {
                            String strMediaMRLTemp;

                            if (CarRecordContant.mVideoInfo.get(j).getstate().equalsIgnoreCase("finish")) {
                                strMediaMRLTemp = "file://" + CarRecordContant.mVideoInfo
                                        .get(j).getstrLocalPath();
                            } else {
                                strMediaMRLTemp = CarRecordContant.mVideoInfo
                                        .get(j).getfilename();
                            }
                            mMediaList.add(strMediaMRLTemp);
                        }
                        mLibVLC.setMediaList(mMediaList);

                    }


                    // The index is passed both as a position and to playIndex; it refers to the
                    // list built just above.
                    mLibVLC.setPosition(nGalleryCur);
                    mLibVLC.playIndex(nGalleryCur);

                    bLive = false;
                    // OPENING blocks gallery-click playback until the output-started event
                    // arrives.
                    nPlayState = OPENING;
                    EventBus.getDefault().post(
                            new BusEvent("VideoDownloadStart"));
                    handlerRecord.sendEmptyMessage(SHOW_TIME_VIEW);
                    handlerRecord.sendEmptyMessage(OPENING);
                } catch (Exception e) {
                    Log.e(TAG, "----" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Switches to the fixed live stream MRL on a worker thread and marks the mode live.
     */
    public void playlive() {
        new Thread() {
            public void run() {
                try {
                    String strUrl = "http://192.168.1.1/livesubstream.h264";
                    if (!strUrl.equalsIgnoreCase("")) {
                        // stop is called twice before the instance is fetched again and the stream
                        // loaded.
                        if (mLibVLC.isPlaying()) {
                            mLibVLC.stop();
                            mLibVLC.stop();
                        }
                        mLibVLC = Util.getLibVlcInstance();
                        if (mLibVLC != null) {
                            String strMediaMRL = "http://192.168.1.1/livesubstream.h264";
                            mLibVLC.playMyMRL(strMediaMRL);
                        }
                        mLibVLC.play();
                        bLive = true;
                        nPlayState = OPENING;
                        // Leaving recorded mode posts VideoDownloadStop, and the message to
                        // handlerRecord hides the recording-time text.
                        EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
                        handlerRecord.sendEmptyMessage(HIDE_TIME_VIEW);
                        handlerRecord.sendEmptyMessage(OPENING);
                        Toast.makeText(getApplicationContext(), "恢复录制", 1000).show();
                    }

                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Creates the capture and video folders under BitmapUtils.getSDPath() with mkdirs, which also
     * creates any missing parents.
     */
    private void pathIsExist() {
        File file = new File(BitmapUtils.getSDPath() + "/mehome/capture/");
        // 如果文件夹不存在
        if (!file.exists()) {
            file.mkdirs();
        }
        File fileVideo = new File(BitmapUtils.getSDPath() + "/mehome/video/");
        if (!fileVideo.exists()) {
            fileVideo.mkdirs();
        }
    }

    /**
     * In live mode the snapshot is requested from the camera through a bus event. In recorded mode
     * LibVLC writes a 640 by 360 PNG named after the current time to the capture folder.
     */
    private void snapShot() {
        try {
            if (bLive) {
                EventBus.getDefault().post(new BusEvent("NotifyCarcamSnapshot"));
            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                // new Date()为获取当前系统时间，也可使用当前时间戳
                String name = df.format(new Date());
                String strBitmapPath = BitmapUtils.getSDPath()
                        + "/mehome/capture";
                String strVideoPath = BitmapUtils.getSDPath()
                        + "/mehome/video";
                name = BitmapUtils.getSDPath() + "/mehome/capture/" + name
                        + ".png";
                File fileBitmap = new File(strBitmapPath);
                if (!fileBitmap.exists()) {
                    fileBitmap.mkdirs();
                }
                File fileVideo = new File(strVideoPath);
                if (!fileVideo.exists()) {
                    fileVideo.mkdirs();
                }

                // An empty file is created at the target path before LibVLC is asked to write the
                // snapshot.
                File file = new File(name);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // The toast reports the boolean that takeSnapShot returns.
                boolean flag = mLibVLC.takeSnapShot(name, 640, 360);
                if (flag) {
                    Toast.makeText(getApplicationContext(), "已保存", 1000).show();
                } else
                    Toast.makeText(getApplicationContext(), "截图失败", 1000).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles LibVLC recording. When not recording, it starts writing to the video folder under a
     * name made from the current time in yyyy-MM-dd HH-mm-ss form.
     */
    private void videoRecord() {
        try {
            if (this.mLibVLC.videoIsRecording()) {
                boolean bVideoRecod = this.mLibVLC.videoRecordStop();
                if (bVideoRecod) {
                    Toast.makeText(getApplicationContext(), "停止录像", 1000).show();
                } else
                    Toast.makeText(getApplicationContext(), "停止录像失败", 1000)
                            .show();
            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");// 设置日期格式
                String name = df.format(new Date());// new Date()为获取当前系统时间，也可使用当前时间戳
                String strBitmapPath = BitmapUtils.getSDPath()
                        + "/mehome/capture";
                String strVideoPath = BitmapUtils.getSDPath()
                        + "/mehome/video";
                File fileBitmap = new File(strBitmapPath);
                if (!fileBitmap.exists()) {
                    fileBitmap.mkdirs();
                }
                File fileVideo = new File(strVideoPath);
                if (!fileVideo.exists()) {
                    fileVideo.mkdirs();
                }
                boolean bVideoRecod = mLibVLC
                        .videoRecordStart(BitmapUtils.getSDPath()
                                + "/mehome/video/" + name);
                if (bVideoRecod) {
                    Toast.makeText(getApplicationContext(), "开始录像", 1000).show();
                } else
                    Toast.makeText(getApplicationContext(), "开始录像失败", 1000).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * **************
     * player attach and detach surface
     * *************
     */

    public final SurfaceHolder.Callback mSurfaceCallback = new Callback() {
        // The format is only logged. Every surface change reattaches LibVLC to the new surface.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            if (format == PixelFormat.RGBX_8888)
                Log.d(TAG, "Pixel format is RGBX_8888");
            else if (format == PixelFormat.RGB_565)
                Log.d(TAG, "Pixel format is RGB_565");
            else if (format == ImageFormat.YV12)
                Log.d(TAG, "Pixel format is YV12");
            else
                Log.d(TAG, "Pixel format is other/unknown");
            // Passing this activity as the IVideoPlayer is what routes setSurfaceSize calls here.
            mLibVLC.attachSurface(holder.getSurface(), VideoPlayerActivity.this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Detaches before the surface goes away, so LibVLC stops drawing to it.
            mLibVLC.detachSurface();
        }

    };

    /**
     * Added to LibVLC's EventHandler in resumeListen and removed in onPause and onDestroy.
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);

    /**
     * Holds the activity only through getOwner, which can return null once the activity has been
     * collected.
     */
    private static class VideoPlayerEventHandler extends
            WeakHandler<VideoPlayerActivity> {
        public VideoPlayerEventHandler(VideoPlayerActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerActivity activity = getOwner();
            if (activity == null) // WeakReference could be GC'ed early
                return;

            // LibVLC puts its event code in the message bundle under "event".
            switch (msg.getData().getInt("event")) {
                case 265: // end reached
                    Log.i(TAG, "------MediaPlayerEndReached1");
                    break;
                case 274: // video output started
                    // bLive and nPlayState are static, so this nested class reads them without the
                    // activity reference.
                    if (bLive) {
                        nPlayState = LIVING;
                        activity.liveplay.setText("直播中");
                    } else {
                        nPlayState = PLAYRECOEDED;
                        activity.liveplay.setText("回看中");
                        String strMediaMRL = CarRecordContant.strUrlPlay;
                        if (activity.mLibVLC != null) {
                            if (activity.mLibVLC.getVideoTracksCount() > 0) {
                            } else {
                                if (CarRecordContant.strUrlPlay.startsWith("/")) {
                                    strMediaMRL = "file://" + CarRecordContant.strUrlPlay;
                                    activity.mLibVLC.playMyMRL("file://" + CarRecordContant.strUrlPlay);
                                } else {
                                    strMediaMRL = CarRecordContant.strUrlPlay;
                                    activity.mLibVLC.playMyMRL(CarRecordContant.strUrlPlay);
                                }
                            }
                        }
                        for (int i = 0; i < CarRecordContant.mVideoInfo.size(); i++) {
                            if (CarRecordContant.mVideoInfo.get(i).getstrLocalPath().equalsIgnoreCase(strMediaMRL)
                                    || CarRecordContant.mVideoInfo.get(i).getfilename().equalsIgnoreCase(strMediaMRL)
                                    || ("file://" + CarRecordContant.mVideoInfo.get(i).getstrLocalPath()).equalsIgnoreCase(strMediaMRL)) {
                                activity.adapterGallery.setSelectItem(i);

                                nGalleryCur = i;
                                String strCurrentTimeGet = CarRecordContant.mVideoInfo.get(i)
                                        .gettime();

                                String strCurrentTime = strCurrentTimeGet;
                                // A 14-digit yyyyMMddHHmmss value is rebuilt as yyyy-MM-dd
                                // HH:mm:ss for curtimetv.
                                String strCurrentFormatTime = strCurrentTime.substring(0, 4) + "-" //年
                                        + strCurrentTime.substring(4, 6) + "-"//月
                                        + strCurrentTime.substring(6, 8) + " "//日
                                        + strCurrentTime.substring(8, 10)+":"//时
                                        + strCurrentTime.substring(10, 12)+":"//分
                                        + strCurrentTime.substring(12, 14);//秒
                                activity.curtimetv.setText(strCurrentFormatTime);
                                break;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * After rotation, the stored video geometry is sent through setSurfaceSize again so the
     * surface is resized for the new window.
     */
    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newconfig);
    }

    /**
     * Uses half the window height as the video area and swaps the sides when width is smaller than
     * height. For example, a 720 by 1600 window gives an 800 by 720 area.
     */
    private void changeSurfaceSize() {
        int screen_w = getWindow().getDecorView().getWidth();
        int screen_h = getWindow().getDecorView().getHeight();
        screen_h = screen_h / 2;
        boolean isPortrait = false;
        if ((screen_w > screen_h && isPortrait)
                || (screen_w < screen_h && !isPortrait)) {
            int i = screen_w;
            screen_w = screen_h;
            screen_h = i;
        }
        // Returns before the window has been laid out, when either side is 0.
        if (screen_w * screen_h == 0)
            return;

        double f = (double) mSarNum / (double) mSarDen;

        // Sets the surface buffer to the native video size; the view's layout decides the
        // on-screen scaling.
        surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        surfaceView.invalidate();
    }

    /**
     * Ends the recording poll and unregisters from LibVLC events and the EventBus.
     * VideoDownloadStop is posted only when MeHomeService reports no download in progress.
     */
    @Override
    protected void onDestroy() {
        isRunRecording = false;
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(eventHandler);
        EventBus.getDefault().unregister(this);
        if (!MeHomeService.Downning())
            EventBus.getDefault().post(new BusEvent("VideoDownloadStop"));
        super.onDestroy();
    }

    /**
     * Stops playback and the poll thread whenever the screen leaves the foreground. onResume
     * registers the event handler again.
     */
    @Override
    protected void onPause() {
        try {
            if (mLibVLC != null)
                mLibVLC.stop();
            isRunRecording = false;
            EventHandler em = EventHandler.getInstance();
            if (em != null && eventHandler != null)
                em.removeHandler(eventHandler);
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Worked examples: 3,725,000 ms gives 1:02:05, and 65,000 ms gives 1:05. Hours appear only
     * when non-zero, a negative input gets a leading "-", and Locale.US keeps the digits ASCII.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        if (millis > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min)
                    + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }

    /**
     * Ignores sizes with a zero side. Otherwise it stores the geometry and posts SURFACE_SIZE, so
     * changeSurfaceSize runs on the main-thread handler.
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
     * The IVideoPlayer form called by LibVLC. The visible sizes are ignored, and unlike the
     * four-argument form it stores zero sizes too.
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width,
                               int visible_height, int sar_num, int sar_den) {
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

    private void setVideolistListener() {
    }

    /**
     * View holder with thumbnail, check icon and progress bar slots; its constructor does not read
     * the given view.
     */
    class UpdateViewCache {
        private RemoteImageView thumbnail;
        private ImageView update_check;

        public ImageView getUpdate_check() {
            return update_check;
        }

        public void setUpdate_check(ImageView update_check) {
            this.update_check = update_check;
        }

        public UpdateViewCache(View base) {
        }

        public RemoteImageView getIcon() {
            return thumbnail;
        }

        public void setIcon(RemoteImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        ProgressBar progressBar;
    }

    /**
     * Builds gallery thumbnails straight from CarRecordContant.mVideoInfo, so the count and
     * positions follow that shared list, and each item and id is just its position.
     */
    public class ImageAdapter extends BaseAdapter {
        AsyncBitmapLoader sLoader;
        private int selectItem = 0;

        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return CarRecordContant.mVideoInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void createReflectedImages() {

        }

        /**
         * Redraws the gallery only when the highlighted position actually changes.
         */
        public void setSelectItem(int selectItem) {
            if (this.selectItem != selectItem) {
                this.selectItem = selectItem;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call creates a new loader and a new RemoteImageView; convertView is not reused.
            sLoader = new AsyncBitmapLoader(mContext);

            final RemoteImageView thumbnail = new RemoteImageView(mContext);

            // Only the highlighted item gets the padding and frame background.
            if (selectItem == position) {
                thumbnail.setPadding(5, 5, 5, 5);
                thumbnail.setBackgroundResource(R.drawable.frame); // 背景图片
            }

            VideoInfo appInfo = CarRecordContant.mVideoInfo.get(position);

            // Loads the thumbnail asynchronously. The callback sets the bitmap on the view created
            // in this call, which is why thumbnail is final.
            sLoader.loadBitmap(appInfo.getthumbnail(),
                    new AsyncBitmapLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap imageBitmap,
                                                String imageUrl) {
                            thumbnail.setImageBitmap(imageBitmap);
                        }
                    }, 0, false);
            // Every thumbnail is a fixed 200 by 200 cell scaled with FIT_CENTER.
            thumbnail.setLayoutParams(new Gallery.LayoutParams(200,
                    200));
            thumbnail.setScaleType(ScaleType.FIT_CENTER);

            return thumbnail;
        }

        /**
         * Both helpers below return 0, so selectIndex is 0 and the order is reversed. With 4
         * children, draw steps 0 to 3 map to children 3, 2, 1 and 0.
         */
        protected int getChildDrawingOrder(int childCount, int i) {
            int selectIndex = getSelectedItemPosition()
                    - getFirstVisiblePosition();
            if (selectIndex >= 0) {
                if (i == childCount - 1) {
                    return selectIndex;
                } else if (i >= selectIndex) {
                    return childCount - 1 - (i - selectIndex);
                }
            }
            return i;
        }

        private int getFirstVisiblePosition() {
            return 0;
        }

        private int getSelectedItemPosition() {
            return 0;
        }
    }

    /**
     * Creates a new adapter over the shared list and selects the last item, whose selection
     * listener then recomputes the range and labels. With an empty list the selection index is -1.
     */
    private void setValueUp() {
        adapterGallery = new ImageAdapter(this);
        adapterGallery.createReflectedImages();
        galleryFlow = (GalleryThum) findViewById(R.id.Gallery);
        galleryFlow.setAdapter(adapterGallery);
        galleryFlow.setSpacing(20);
        galleryFlow.setSelection(adapterGallery.getCount() - 1);
        // sets the callback during fling
        galleryFlow.setCallbackDuringFling(false);
    }

    /**
     * Walks the VideoTimeRange entries in order and records which videos the cut range covers,
     * with start offsets and durations in seconds. A cut edge counts only when it lies strictly
     * inside a range, so an edge exactly on a boundary matches no video.
     */
    void CaculateCute() {
        try {
            CarRecordContant.CuteList.clear();
            CarRecordContant.CombineList.clear();
            for (int i = 0; i < CarRecordContant.VideoTimeRange.size(); i++) {
                String[] temp = CarRecordContant.VideoTimeRange.get(i)
                        .split(":");
                int nRangeLeft = Integer.valueOf(temp[0]);
                int nRangeRight = Integer.valueOf(temp[1]);
                boolean bFoundLeft = false;
                // Example: ranges "0:60", "60:120" and "120:180" with a cut of 30 to 150. Entry 0
                // takes the left edge with start 30 and duration 30; entry 2 takes the right edge
                // with start 0 and duration 30, and the scan stops there.
                if (CarRecordContant.nCutLeft > nRangeLeft
                        && CarRecordContant.nCutLeft < nRangeRight) {
                    CarRecordContant.CuteList.add(i);
                    bFoundLeft = true;
                    CarRecordContant.nStartTimeLeft = CarRecordContant.nCutLeft - nRangeLeft;
                    CarRecordContant.nDurationLeft = nRangeRight - CarRecordContant.nCutLeft;
                }
                if (CarRecordContant.nCuteRight > nRangeLeft
                        && CarRecordContant.nCuteRight < nRangeRight) {
                    // When both edges fall in one video it is added only once, and the scan stops
                    // at that video.
                    if (bFoundLeft == false)
                        CarRecordContant.CuteList.add(i);
                    CarRecordContant.nStartTimeRight = 0;
                    CarRecordContant.nDurationRight = CarRecordContant.nCuteRight - nRangeLeft;
                    break;
                }
            }

            // With one video, the left duration becomes the whole cut span. For example, a cut of
            // 10 to 40 inside "0:60" gives start 10 and duration 30.
            if (CarRecordContant.CuteList.size() == 1)
                CarRecordContant.nDurationLeft = CarRecordContant.nCuteRight - CarRecordContant.nCutLeft;
            // When the two ends are more than one video apart, the video right after the first is
            // added as a middle clip at index 1. The list then reads [left, middle, right], which
            // is why CuteVideo copies index 1 whole. Only one middle video is ever added, whatever
            // the gap.
            if (CarRecordContant.CuteList.size() == 2) {
                // In the earlier example, [0, 2] has a gap of 2, so index 1 is inserted, giving
                // [0, 1, 2].
                int ndiv = CarRecordContant.CuteList.get(1) - CarRecordContant.CuteList.get(0);
                if (ndiv > 1) {
                    CarRecordContant.CuteList.add(1, CarRecordContant.CuteList.get(0) + 1);
                }
            }
        } catch (Exception e) {
            // Any parse or index error clears both lists, leaving no cut pending.
            CarRecordContant.CuteList.clear();
            CarRecordContant.CombineList.clear();
        }
    }

    /**
     * Downloads the cut videos that are not yet local. It skips videos whose download is already
     * running and counts those in "finish" state.
     */
    void DownVideoWillCuted() {
        try {
            if (CarRecordContant.CuteList.size() > 0) {
                int nNum = 0;
                for (int i = 0; i < CarRecordContant.CuteList.size(); i++) {
                    int nItemIndex = CarRecordContant.CuteList.get(i);
                    if (CarRecordContant.mVideoInfo.get(nItemIndex).isRunning)
                        continue;
                    if (CarRecordContant.mVideoInfo.get(nItemIndex).getstate().equalsIgnoreCase("finish") == true) {
                        nNum++;
                        continue;
                    }
                    // Each download receives its list index, which comes back in the "persent:"
                    // events handled by ProEvent.
                    CarRecordContant.mVideoInfo.get(nItemIndex).DownloadFile(this,
                            nItemIndex);
                }
                // Cutting starts immediately only when every listed video is already finished;
                // otherwise ProEvent starts it after the downloads.
                if (nNum == CarRecordContant.CuteList.size()) {
                    CuteVideo();
                    CombineVideo();
                }
            }
        } catch (Exception e) {
            CarRecordContant.CuteList.clear();
            CarRecordContant.CombineList.clear();
        }
    }

    /**
     * Example: "persent:100:3" sets item 3 to 100 percent and marks it finished and local. It then
     * checks whether the pending cut can start now.
     */
    public void ProEvent(BusEvent event) {
        try {
            String[] temp = event.getText().split(":");
            int nPencent = Integer.valueOf(temp[1]);
            int nItemIndex = Integer.valueOf(temp[2]);
            // Ignores progress for indexes beyond the current list, such as after the list was
            // reloaded.
            if (nItemIndex >= CarRecordContant.mVideoInfo.size())
                return;
            CarRecordContant.mVideoInfo.get(nItemIndex).nPercent = nPencent;
            if (nPencent == 100) {
                CarRecordContant.mVideoInfo.get(nItemIndex).setstate(
                        "finish");
                CarRecordContant.mVideoInfo.get(nItemIndex).setCheckBox(false);
                CarRecordContant.mVideoInfo.get(nItemIndex).isRunning = false;
                CarRecordContant.mVideoInfo.get(nItemIndex).setbExistLocal(true);

                boolean bCutedFileDownComplete = false;

                // The check stops with false at the first cut video that is still running, is not
                // local, or has a local size that differs from its reported size. A video that
                // passes those checks while in "finish" state sets the flag to true.
                for (int i = 0; i < CarRecordContant.CuteList.size(); i++) {
                    int nIndex = CarRecordContant.CuteList.get(i);
                    if (CarRecordContant.mVideoInfo.get(nIndex).isRunning) {
                        bCutedFileDownComplete = false;
                        break;
                    }
                    if (CarRecordContant.mVideoInfo.get(nIndex).getbExistLocal()) {
                        if (CarRecordContant.mVideoInfo.get(nIndex).getSize() == CarRecordContant.mVideoInfo
                                .get(nIndex).getlocalsize())
                            ;
                        else {
                            bCutedFileDownComplete = false;
                            break;
                        }
                        if ("finish".equalsIgnoreCase(CarRecordContant.mVideoInfo.get(nIndex).getstate())) {
                            bCutedFileDownComplete = true;
                        }
                    } else {
                        bCutedFileDownComplete = false;
                        break;
                    }
                }
                if (bCutedFileDownComplete) {
                    CuteVideo();
                    CombineVideo();
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Clears the service notification, then produces one CombineList entry per cut video in list
     * order. Edge videos are trimmed through mediaproc; the middle video is used as it is.
     */
    void CuteVideo() {
        try {

            MeHomeService.CancelNoti(VideoPlayerActivity.this);
            for (int i = 0; i < CarRecordContant.CuteList.size(); i++) {
                // the middle of three videos is taken whole
                if (CarRecordContant.CuteList.size() > 2 && i == 1) {
                    int nIndex = CarRecordContant.CuteList.get(i);
                    String strInputFile = CarRecordContant.mVideoInfo.get(nIndex).getstrLocalPath();
                    Log.e(TAG, "----inputfile: " + strInputFile);

                    CarRecordContant.CombineList.add(strInputFile);
                    continue;
                }

                // The null check comes after the middle-video branch, so a middle file can still
                // be added to CombineList before the method returns here.
                if (mediaproc_instance == null)
                    return;

                int nIndex = CarRecordContant.CuteList.get(i);
                String strInputFile = CarRecordContant.mVideoInfo.get(nIndex).getstrLocalPath();
                // Each output name joins strDirLocal, the current time in yyyyMMdd_kkmmss form and
                // the 1-based list position.
                CharSequence timestamp = DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis());

                String strOutputFile = CarRecordContant.strDirLocal + "mehome_out_" + timestamp + "_"
                        + String.valueOf(i + 1) + ".mp4";
                String strStartTime;
                String strDurationTime;
                // The first entry uses the left start and duration, and every later trimmed entry
                // uses the right values. In a single-video cut only the left values apply, and
                // CaculateCute has already set them to the whole span.
                if (i == 0) {
                    strStartTime = CarRecordContant.nStartTimeLeft + "";
                    strDurationTime = CarRecordContant.nDurationLeft + "";
                } else {
                    strStartTime = CarRecordContant.nStartTimeRight + "";
                    strDurationTime = CarRecordContant.nDurationRight + "";
                }

                // Any empty argument makes the method return, leaving CuteList and CombineList as
                // they are.
                if (strInputFile != null && !strInputFile.equalsIgnoreCase("")
                        && strOutputFile != null && !strOutputFile.equalsIgnoreCase("")
                        && strStartTime != null && !strStartTime.equalsIgnoreCase("")
                        && strDurationTime != null && !strDurationTime.equalsIgnoreCase(""))
                    ;
                else
                    return;
                mediaproc_instance.DoneCuteMedia(strInputFile, strOutputFile,
                        strStartTime, strDurationTime);
                Log.e(TAG, "----inputfile: " + strOutputFile);
                CarRecordContant.CombineList.add(strOutputFile);
            }
        } catch (Exception e) {
            CarRecordContant.CuteList.clear();
            CarRecordContant.CombineList.clear();
        }

    }

    /**
     * Joins the CombineList files into one MP4 through mediaproc, then clears both lists.
     */
    void CombineVideo() {
        try {
            if (mediaproc_instance == null)
                return;
            // A single cut piece is already the result, so only CuteList is cleared. CaculateCute
            // clears CombineList when the next cut starts.
            if (CarRecordContant.CombineList.size() == 1) {
                CarRecordContant.CuteList.clear();
                return;
            }

            int nCount = CarRecordContant.CombineList.size();
            String strFileListString = "";
            String[] strFileList = new String[nCount];
            // Builds a colon-separated list such as "a.mp4:b.mp4:c.mp4", with no colon after the
            // last entry.
            for (int i = 0; i < nCount; i++) {
                strFileList[i] = CarRecordContant.CombineList.get(i);
                strFileListString = strFileListString + strFileList[i];
                if (i < nCount - 1)
                    strFileListString += ":";
            }

            CharSequence timestamp = DateFormat.format(
                    "yyyyMMdd_kkmmss", System.currentTimeMillis());

            // The joined file goes to strDirLocal, named with "mehome_combine" and the current
            // time.
            String strFileOutput = CarRecordContant.strDirLocal + "mehome_combine" + timestamp
                    + ".mp4";
            Log.e(TAG, "----Combine outputfile: " + strFileOutput);
            mediaproc_instance.DoneCombineMedia(strFileListString, strFileOutput);
            CarRecordContant.CuteList.clear();
            CarRecordContant.CombineList.clear();
        } catch (Exception e) {
            CarRecordContant.CuteList.clear();
            CarRecordContant.CombineList.clear();
        }

    }

    /**
     * Back closes the activity. Other keys go to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.e(TAG, "----KEYCODE_BACK ");
                this.finish();
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the given screen with the URL under the "videourl" key, the same key this class reads
     * in onWindowFocusChanged. The flags open or reuse it in a new task instead of stacking
     * another copy.
     */
    void startDefault(Context context,Class<?> cls,String strVideoUrl){
        Intent intent = new Intent(context, cls);
        intent.putExtra("videourl",strVideoUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * The instance from Util.getLibVlcInstance is replaced by LibVLC.getInstance. When the result
     * is non-null, it registers eventHandler, queues message 0 for one second later and starts the
     * recording poll. Only LibVlcException is caught.
     */
    void resumeListen(){
        try {
            mLibVLC = Util.getLibVlcInstance();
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
}
