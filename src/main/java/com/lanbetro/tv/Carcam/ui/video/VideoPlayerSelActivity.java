/*
 * Plays one clip from a shared list of car-camera videos with LibVLC on a SurfaceView: a clip
 * whose VideoInfo state is "finish" plays from its local file, and any other clip plays from the
 * shared URL. Static fields in Constant.CarRecordContant (strUrlPlay, mVideoInfo, CuteList,
 * CombineList) carry the selection and download state, and FindVideoIndex maps strUrlPlay to a
 * list position. Background threads post to handlerRecord, which changes views only while
 * isRunRecording is true; resumeListen sets that through ListenRecording, and onPause, back and
 * finish paths clear it. LibVLC events arrive through VideoPlayerEventHandler, and EventBus
 * messages start playback, report download progress, and start a cut-then-combine step once every
 * queued clip is local.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.TestUtils;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.view.CustomTitleView;
import com.lanbetro.tv.Carcam.ui.view.RemoteImageView;
import com.mehomemedia.mediaproc;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.Util;
import org.videolan.libvlc.WeakHandler;

/**
 * The activity implements IVideoPlayer so LibVLC can report video size through setSurfaceSize, and
 * acts as the click listener for every button registered in setupView.
 */
public class VideoPlayerSelActivity extends Activity implements
IVideoPlayer, View.OnClickListener {

    /**
     * Log tag, also used by the static event handler class, which cannot reach instance fields
     * without its owner reference.
     */
    public final static String TAG = "VideoPlayerSelActivity";
    /**
     * Message code for the resolution label; msg.obj is 0 for the low-resolution text and 1 for
     * the high-resolution text.
     */
    private final int MESSAGE_SET_RESOLUTION = 999;
    private TextView tv_resolution;
    private ImageView fullscrImg;
    private View mLayout;
    private View mainlv;
    CustomTitleView myView;
    private View textframe;
    View mback;
    private View del_localfile;
    private View rescan;
    private View snapShot;
    /**
     * Labels shown in play_state by the event handler; they are read there but no value is
     * assigned to them in this class.
     */
    private String living2, opening2, catch_up;
    mediaproc mediaproc_instance;
    public TextView liveplay, play_state;
    /**
     * Set in resumeListen from LibVLC.getInstance() and replaced in playsel with
     * Util.getLibVlcInstance(); most handlers check it for null before use.
     */
    LibVLC mLibVLC = null;
    ImageView prethumbnail;
    SurfaceView surfaceView = null;
    SurfaceHolder surfaceHolder = null;
    ProgressBar progress;
    private ImageView btnPlayPause;
    /**
     * Static so the static VideoPlayerEventHandler can update the time labels directly without
     * going through the owner activity.
     */
    private static TextView mTextTime, mTotalTime;
    public static MediaList mMediaList;
    /**
     * Fallback elapsed-time counter in milliseconds used by showVideoTime when LibVLC reports no
     * current time; grows by 500 per call and is reset to 0 when real time returns or on destroy.
     */
    static int nTimeCurrent = 0;
    /**
     * When true the clip is treated as a live stream: the seek bar is hidden and the event handler
     * sets the LIVING state instead of PLAYRECOEDED.
     */
    static boolean bLive = false;
    public static int nGalleryCur = 0; // 播放的是第几个文件
    // View Magin
    View viewrange;
    private TextView curtimetv;
    /**
     * Static so the seek listener and the static event handler can reach it; its max is the scale
     * used both for showing progress and for seeking.
     */
    public static SeekBar sBar = null;
    RemoteImageView preview;
    ImageView downorstop;
    /**
     * Guard flag shared by the polling thread and handlerRecord; while false the polling loop
     * exits and handlerRecord ignores every message.
     */
    private boolean isRunRecording;
    /**
     * Last video size and aspect ratio reported by LibVLC, kept so onConfigurationChanged can
     * reapply them after rotation.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mSarNum;
    private int mSarDen;
    private TextView title;

    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_SIZE = 3;
    private static final int HIDE_TIME_VIEW = 5;
    private static final int SHOW_TIME_VIEW = 4;

    private static final int OPENING = 6;
    private static final int LIVING = 7;
    private static final int PLAYRECOEDED = 8;
    private static final int PAUSED = 9;

    /**
     * Static playback state shared with the event handler: OPENING after playsel, PLAYRECOEDED or
     * LIVING after the play event, PAUSED after pause or end; the play button reads it to choose
     * between resuming and reopening.
     */
    static int nPlayState = OPENING;
    boolean bPlayEvent = false;
    /**
     * EventBus delivers BusEvent here on the main thread: "play" starts playback, text starting
     * with "persent:" carries download progress, and "wifistatechange" closes the screen once the
     * connection flag is false.
     */
    public void onEventMainThread(BusEvent event) {
        if (event.getText().equalsIgnoreCase("play")) {
            bPlayEvent = true;
            playsel();
        } else if (event.getText().startsWith("persent:")) {
            ProEvent(event);
        } else if (event.getText().equalsIgnoreCase("wifistatechange")) {
            // Losing the connection stops LibVLC, empties the media list and stops the poll loop
            // before finishing, so no stream keeps playing after the screen closes.
            if (!Constant.CarRecordContant.bConnected) {
                if (mLibVLC != null) {
                    mLibVLC.stop();
                }
                if (mMediaList != null) {
                    mMediaList.clear();
                }
                isRunRecording = false;
                finish();
            }
        }
    }

    /**
     * Called from onResume: takes the LibVLC instance, registers the event handler, queues a first
     * tick after one second and starts the one-second recording poll; the button icon is reset to
     * the play image.
     */
    void resumeListen() {
        try {
            mLibVLC = Util.getLibVlcInstance();
            // Overwrites the value from Util.getLibVlcInstance(), so the instance from
            // LibVLC.getInstance() is the one kept.
            mLibVLC = LibVLC.getInstance();
            if (mLibVLC != null) {
                final EventHandler em = EventHandler.getInstance();
                em.addHandler(eventHandler);
                // Message 0 is not a named case in handlerRecord; it falls to default, and the
                // tail of handleMessage then refreshes the time display.
                handlerRecord.sendEmptyMessageDelayed(0, 1000);
                ListenRecording();
            }
            if (btnPlayPause != null) {
                btnPlayPause
                        .setImageResource(R.drawable.playback);
            }
        } catch (LibVlcException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts playback of the selected clip on a new thread, so UI changes are posted to
     * handlerRecord rather than made directly; nothing happens when strUrlPlay is empty, and any
     * exception is only logged.
     */
    public void playsel() {
        new Thread() {
            public void run() {
                try {
                    if (!Constant.CarRecordContant.strUrlPlay
                            .equalsIgnoreCase("")) {
                        // The current media is paused before the instance is fetched again and the
                        // new MRL is opened.
                        if (mLibVLC.isPlaying()) {
                            mLibVLC.pause();
                        }

                        mLibVLC = Util.getLibVlcInstance();
                        if (mLibVLC != null) {
                            int nPlayIndex = FindVideoIndex();
                            String s = Constant.CarRecordContant.mVideoInfo
                                    .get(nPlayIndex).getstate();
                            VideoInfo info = Constant.CarRecordContant.mVideoInfo
                                    .get(nPlayIndex);
                            if (s.equals("finish")) {
                                mLibVLC.playMyMRL("file://"
                                        + Constant.CarRecordContant.mVideoInfo
                                                .get(nPlayIndex)
                                                .getstrLocalPath());
                                Log.e(TAG,
                                        "播放本地视频 : "
                                                + Constant.CarRecordContant.mVideoInfo
                                                        .get(nPlayIndex)
                                                        .getstrLocalPath());
                                // The resolution label is chosen only by whether the path or URL
                                // contains "720p": for example a name with "_720p" sends obj 0
                                // (low label), and any other name sends obj 1 (high label).
                                if (Constant.CarRecordContant.mVideoInfo
                                        .get(nPlayIndex).getstrLocalPath()
                                        .contains("720p")) {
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

                            } else {
                                mLibVLC
                                        .playMyMRL(Constant.CarRecordContant.strUrlPlay);
                                Log.e(TAG,
                                        "播放在线流 : "
                                                + Constant.CarRecordContant.strUrlPlay);
                                if (Constant.CarRecordContant.strUrlPlay
                                        .contains("720p")) {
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
                        }
                        // After opening, the clip is marked not live and in OPENING state until
                        // the play event from LibVLC moves it on.
                        bLive = false;
                        nPlayState = OPENING;
                        EventBus.getDefault().post(
                                new BusEvent("VideoDownloadStart"));
                        // Hides the clip time label and, through message code 6, shows the
                        // progress spinner until the play event hides it again.
                        handlerRecord.sendEmptyMessage(HIDE_TIME_VIEW);
                        handlerRecord.sendEmptyMessage(6);
                        Toast.makeText(VideoPlayerSelActivity.this
                                .getApplicationContext(), "停止录制", Toast.LENGTH_SHORT)
                                .show();

                    }
                } catch (Exception e) {
                    Log.e(TAG, "----" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Creates the capture and video folders under BitmapUtil.getSDPath() when they are missing;
     * mkdirs also creates any missing parent folders.
     */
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

    /**
     * Runs on every gain of window focus, including after a dialog closes, so the URL from the
     * intent is reapplied and the title and thumbnail are refreshed each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The "videourl" extra replaces the shared strUrlPlay, which decides the clip that
            // FindVideoIndex and playsel work on.
            String strVideoUrl = getIntent().getStringExtra("videourl");
            if (strVideoUrl != null && !strVideoUrl.equalsIgnoreCase("")) {
                try {
                    Constant.CarRecordContant.strUrlPlay = strVideoUrl;
                    String strCurrentTime = Constant.CarRecordContant.mVideoInfo
                            .get(FindVideoIndex()).gettime();
                    String strCurrentFormatTime = "";
                    // The first 14 characters of the clip time are regrouped 4-2-2 with "-", a
                    // space, then 2-2-2 with ":"; a shorter string throws and the catch leaves the
                    // title unchanged.
                    strCurrentFormatTime = strCurrentTime.substring(0, 4) + "-"
                            + strCurrentTime.substring(4, 6) + "-"
                            + strCurrentTime.substring(6, 8) + " "
                            + strCurrentTime.substring(8, 10) + ":"
                            + strCurrentTime.substring(10, 12) + ":"
                            + strCurrentTime.substring(12, 14);
                    title.setText(strCurrentFormatTime);
                    // The thumbnail is loaded only while the preview is still visible; the play
                    // paths hide it once playback starts.
                    if (preview != null && preview.getVisibility() == View.VISIBLE) {
                        int nPos = FindVideoIndex();
                        String strVideoPath = Constant.CarRecordContant.mVideoInfo
                                .get(nPos).getthumbnail();
                        ImageLoader.getInstance().displayImage(strVideoPath,preview);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Polls LibVLC once a second on its own thread while isRunRecording is true and posts message
     * 0 or 1; both fall to default in handlerRecord, so each one acts as a one-second tick for the
     * time display.
     */
    protected void ListenRecording() {
        isRunRecording = true;
        new Thread(new Runnable() {
            public void run() {
                while (isRunRecording) {
                    try {
                        // A null mLibVLC throws here; the catch prints it and the loop keeps
                        // going, so the thread only ends when isRunRecording turns false.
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
     * The thumbnail placeholder is hidden only in the same step that hides a visible spinner; if
     * the spinner is already gone the thumbnail is left as it is.
     */
    private void HideProgressView() {
        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
            if (prethumbnail != null
                    && prethumbnail.getVisibility() == View.VISIBLE) {
                prethumbnail.setVisibility(View.GONE);
            }
        }
    }

    private void ShowProgressView() {
        if (progress.getVisibility() != View.VISIBLE) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * postInvalidate on the parent frame asks it to redraw after the child's visibility changes;
     * it can be called from any thread.
     */
    private void HideTimeView() {
        if (curtimetv.getVisibility() == View.VISIBLE) {
            curtimetv.setVisibility(View.GONE);
            textframe.postInvalidate();
        }
    }

    private void ShowTimeView() {
        if (curtimetv.getVisibility() != View.VISIBLE) {
            curtimetv.setVisibility(View.VISIBLE);
            textframe.postInvalidate();
        }
    }

    /**
     * 初始化控件
     */
    private void setupView() {
        // Looks up views and wires listeners; this runs in onCreate before onWindowFocusChanged
        // copies the intent URL, so FindVideoIndex here uses the strUrlPlay already set when the
        // activity starts.
        tv_resolution = (TextView) findViewById(R.id.tv_resolution);
        fullscrImg = (ImageView) findViewById(R.id.fullscrImg);
        surfaceView = (SurfaceView) this.findViewById(R.id.main_surface);
        surfaceView.setOnClickListener(this);
        surfaceView.setKeepScreenOn(true);

        viewrange = findViewById(R.id.viewrange);

        surfaceHolder = surfaceView.getHolder();
        // The pixel format and callback must be set on the holder before the surface exists so
        // surfaceCreated can attach it to LibVLC.
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        surfaceHolder.addCallback(mSurfaceCallback);

        mLayout = findViewById(R.id.video_player_overlay);
        mainlv = findViewById(R.id.mainlv);
        btnPlayPause = (ImageView) findViewById(R.id.play_icon);
        mTextTime = (TextView) findViewById(R.id.video_player_time);
        btnPlayPause.setOnClickListener(this);
        snapShot = findViewById(R.id.snapShot);
        snapShot.setOnClickListener(this);
        del_localfile = findViewById(R.id.del_localfile);
        del_localfile.setOnClickListener(this);
        liveplay = (TextView) findViewById(R.id.liveplay);
        liveplay.setOnClickListener(this);
        play_state = (TextView) findViewById(R.id.play_state);
        mTextTime = (TextView) findViewById(R.id.video_player_time);
        mTotalTime = (TextView) findViewById(R.id.video_total_time);

        progress = (ProgressBar) findViewById(R.id.progress);
        // The seek bar starts at 0; SetProgressBar later scales playback time onto its max.
        sBar = (SeekBar) findViewById(R.id.seekbar);
        sBar.setProgress(0);

        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Seeking happens only on release: the bar position is scaled to media time, for
            // example progress 50 of max 100 on a 120000 ms clip seeks to 120000*50/100 = 60000
            // ms; a zero max throws and is caught.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (mLibVLC != null) {
                        long dest = seekBar.getProgress();
                        long mMax = mLibVLC.getLength();
                        long sMax = VideoPlayerSelActivity.sBar.getMax();
                        // The product is taken in long before dividing so the multiplication does
                        // not overflow int on long clips.
                        mLibVLC.setTime(mMax * dest / sMax);
                    } else {
                        VideoPlayerSelActivity.sBar.setProgress(0);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        textframe = findViewById(R.id.textframe);
        curtimetv = ((TextView) findViewById(R.id.curtimetv));

        rescan = findViewById(R.id.rescan);
        rescan.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);

        pathIsExist();

        myView = (CustomTitleView) findViewById(R.id.myView);
        preview = (RemoteImageView) findViewById(R.id.preview);
        prethumbnail = (ImageView) findViewById(R.id.prethumbnail);

        downorstop = (ImageView) findViewById(R.id.downorstop);

        // The download icon reflects whether the matched entry is downloading; FindVideoIndex
        // falls back to index 0 when nothing matches.
        int nIndexCur = FindVideoIndex();

        if (downorstop != null) {
            if (Constant.CarRecordContant.mVideoInfo.get(nIndexCur).isRunning) {
                downorstop.setImageResource(R.drawable.down_stop);
            } else {
                downorstop.setImageResource(R.drawable.down);
            }
        }

        // Touches on the video go to the double-tap detector, which flips orientation.
        surfaceView.setOnTouchListener(new onDoubleClick());
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Each case runs inside its own try with an empty catch, so a failure in one button leaves
        // the screen open and unchanged from that point on.
        switch (v.getId()) {
            case R.id.rescan:
                try {
                    ChangeOrientation();
                } catch (Exception e) {
                }
                break;
            // Only logs a start and end second derived from the title view's draw bounds; it
            // changes no playback state.
            case R.id.main_surface:
                try {
                    Log.e(TAG, "--------myView.nMeasuredWidth = "
                            + myView.nMeasuredWidth);
                    Log.e(TAG, "--------myView.nDrawLeft = "
                            + myView.nDrawLeft);
                    Log.e(TAG, "--------myView.nDrawRight = "
                            + myView.nDrawRight);

                    // The check rejects index 0, so the entry FindVideoIndex returns when nothing
                    // matches is not used here.
                    int nIndex = FindVideoIndex();
                    if (nIndex > 0) {
                        String strFileShortNametmp = Constant.CarRecordContant.mVideoInfo
                                .get(nIndex).getFileShortName();
                        // The total duration is read from the short file name between the first
                        // "_" and the first ".", for example "clip_60.mp4" gives "60"; a "."
                        // before "_" makes substring throw and the catch ends the case.
                        int nIndexsplit = strFileShortNametmp.indexOf("_");
                        int nIndexDot = strFileShortNametmp.indexOf(".");
                        if (nIndexsplit > 0
                                && nIndexsplit < strFileShortNametmp.length() - 1
                                && nIndexDot > 0
                                && nIndexDot < strFileShortNametmp.length() - 1) {
                            String strTotalTimetmp = strFileShortNametmp
                                    .substring(nIndexsplit + 1, nIndexDot);
                            if (strTotalTimetmp != null
                                    && strFileShortNametmp.length() >= 0) {
                                Log.e(TAG, "--------VideoTotalTime: "
                                        + strTotalTimetmp);
                                // Example with duration 60, nDrawLeft 110 and nMeasuredWidth 620:
                                // (60*110 - 10)/(620 - 20) = 6590/600, about 10.98 seconds.
                                int nDuration = Integer.valueOf(strTotalTimetmp);
                                Log.e(TAG, "--------nStartSec = "
                                        + (nDuration * myView.nDrawLeft - 10.0F)
                                        / (myView.nMeasuredWidth - 10.0F - 10.0F));
                                Log.e(TAG, "--------nEndSec = "
                                        + (nDuration * myView.nDrawRight - 10.0F)
                                        / (myView.nMeasuredWidth - 10.0F - 10.0F));
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            // Play button: pauses if playing; otherwise resumes when the state is PAUSED, or
            // reopens the clip through playsel; while the service reports a download running, a
            // dialog asks before either step.
            case R.id.play_icon:
                try {
                    if (mLibVLC != null) {
                        if (mLibVLC.isPlaying()) {
                            mLibVLC.pause();
                            btnPlayPause
                                    .setImageResource(R.drawable.playback);
                        } else {
                            // Before resuming, the current clip's download and then all downloads
                            // are paused, so playback does not compete with a transfer.
                            if (nPlayState == PAUSED) {
                                if (!MeHomeService.Downning()) {
                                    int nIndexCur = FindVideoIndex();
                                    PauseDown(nIndexCur);
                                    PauseDownAll();
                                    mLibVLC.play();
                                    btnPlayPause
                                            .setImageResource(R.drawable.pause);
                                } else {
                                    NoticePlay(true);
                                }
                            } else {
                                // In any state other than PAUSED the clip is opened again from the
                                // start through playsel, and the preview image is hidden.
                                if (!MeHomeService.Downning()) {
                                    PauseDownAll();
                                    playsel();
                                    if (preview != null){
                                        preview.setVisibility(View.GONE);
                                    }
                                } else {
                                    NoticePlay(false);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            // Deletes the local copy of the current clip, but only when strUrlPlay matches that
            // entry's local path or file name; otherwise the break leaves the switch with nothing
            // deleted.
            case R.id.del_localfile:
                try {
                    if (mLibVLC.isPlaying()) {
                        mLibVLC.stop();
                        btnPlayPause.setImageResource(R.drawable.playback);
                    }
                    int nPos = FindVideoIndex();
                    VideoInfo delInfo = Constant.CarRecordContant.mVideoInfo.get(nPos);
                    // The break here exits the switch, not a loop, so the rest of this case is
                    // skipped.
                    if (!Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase(delInfo.getstrLocalPath())
                            && !Constant.CarRecordContant.strUrlPlay.equalsIgnoreCase(delInfo.getfilename()))
                        break;
                    String strVideoPath = Constant.CarRecordContant.mVideoInfo
                            .get(nPos).getstrLocalPath();
                    File fVideoPath = new File(strVideoPath);
                    if (fVideoPath.exists()) {
                        if (fVideoPath.delete()) {
                            Log.d("name", "删除成功");
                            VideoInfo info = Constant.CarRecordContant.mVideoInfo
                                    .get(nPos);
                            info = Constant.CarRecordContant.mVideoInfo
                                    .get(nPos);
                            // After deletion the state is no longer "finish", so the next playsel
                            // streams the clip from the URL instead of the removed file.
                            info.setstate("nomal");
                        } else
                            Log.d("name", "删除失败！");
                    }
                } catch (Exception e) {
                }
                break;
            // Stops playback, then toggles the download of the current clip: a running download is
            // paused and the icon reset, otherwise a download starts and the activity finishes.
            case R.id.snapShot:
                try {
                    if (mLibVLC.isPlaying()) {
                        mLibVLC.stop();
                        btnPlayPause.setImageResource(R.drawable.playback);
                    }
                    // The index is looked up after playback stops; DownLoadVideo below repeats the
                    // same lookup, which gives the same index as long as strUrlPlay is unchanged.
                    int nIndexCur = FindVideoIndex();
                    // 如果 是下载中 点下载 是 暂停动作
                    if (Constant.CarRecordContant.mVideoInfo.get(nIndexCur).isRunning) {
                        PauseDown(nIndexCur);
                        String strToastPause = getBaseContext().getResources()
                                .getString(R.string.strToastPause);
                        Toast.makeText(getApplicationContext(), strToastPause,
                                Toast.LENGTH_LONG).show();
                        downorstop.setImageResource(R.drawable.down);
                    } else {// 不是下载中就是下载
                        DownLoadVideo(FindVideoIndex());
                        String strToastDown = getBaseContext().getResources()
                                .getString(R.string.strToastDown);
                        Toast.makeText(getApplicationContext(), strToastDown,
                                Toast.LENGTH_LONG).show();
                        // Finishing here leaves the download running and returns to the previous
                        // screen.
                        finish();
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * After rotation the surface size is reapplied from the last size LibVLC reported; if none has
     * been reported the zero product makes setSurfaceSize return early.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the screen, makes sure the shared cut and combine lists exist, wires the back button
     * and registers for EventBus events, which onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_playersel);
        setupView();

        // The cut and combine lists are created only if null, so entries queued elsewhere are kept
        // across visits to this screen.
        if (Constant.CarRecordContant.CuteList == null) {
            Constant.CarRecordContant.CuteList = new ArrayList<Integer>();
        }

        if (Constant.CarRecordContant.CombineList == null) {
            Constant.CarRecordContant.CombineList = new ArrayList<String>();
        }

        mback = findViewById(R.id.back);
        mback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isRunRecording = false;
                VideoPlayerSelActivity.this.finish();
            }
        });

        // Registration lets onEventMainThread receive BusEvents; it must be matched by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        // The media processor used for cutting and joining clips is created once per activity;
        // CuteVideo and CombineVideo return early when it is null.
        mediaproc_instance = new mediaproc(this);
    }

    /**
     * handle changes of the surface changes.
     */
    public final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        // Each size or format change reattaches the holder's current surface to LibVLC; the format
        // switch only logs which pixel format was chosen.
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

            mLibVLC.attachSurface(holder.getSurface(),
                    VideoPlayerSelActivity.this);
        }

        // The holder is stored so changeSurfaceSize can later set its fixed size.
        public void surfaceCreated(SurfaceHolder holder) {

            if (mLibVLC != null) {
                surfaceHolder = holder;
                mLibVLC.attachSurface(holder.getSurface(),
                        VideoPlayerSelActivity.this);
            }
        }

        // Detaching on destroy stops LibVLC from drawing into a surface that no longer exists.
        public void surfaceDestroyed(SurfaceHolder holder) {
            mLibVLC.detachSurface();
        }
    };

    /**
     * Sets the surface buffer to the last reported video size; the window size only gates the
     * call.
     */
    private void changeSurfaceSize() {
        // 得到当前界面的装置参数
        int dw = getWindow().getDecorView().getWidth();
        int dh = getWindow().getDecorView().getHeight();

        boolean isPortrait = false;
        // isPortrait is fixed at false, so the values swap when the window is taller than wide,
        // leaving dw as the longer side: a 1080x1920 window becomes dw 1920, dh 1080.
        if (dw > dh && isPortrait || dw < dh && !isPortrait) {
            int d = dw;
            dw = dh;
            dh = d;
        }

        // A zero product means the decor view has not been laid out yet, so the size change is
        // skipped.
        if (dw * dh != 0) {
            surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
            surfaceView.invalidate();
        }
    }

    /**
     * resumeListen runs first, setting isRunRecording and starting the poll before the activity
     * resumes; onPause pauses playback and clears the flag.
     */
    @Override
    protected void onResume() {
        resumeListen();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    /**
     * Tear-down order: stop polling, remove the LibVLC event handler, reset the shared state, stop
     * playback off the main thread, unregister from EventBus, then drop pending handler messages.
     */
    @Override
    protected void onDestroy() {
        isRunRecording = false;
        nTimeCurrent = 0;
        isRunRecording = false;
        // The handler is removed from the shared LibVLC EventHandler so events stop reaching this
        // activity after destroy.
        final EventHandler em = EventHandler.getInstance();
        if (em != null && eventHandler != null) {
            em.removeHandler(eventHandler);
            eventHandler = null;
        }
        eventHandler = null;

        // Resets the static state to 0, which matches none of the state constants, so the next
        // screen does not see a PAUSED value left from this one.
        nPlayState = 0;
        if (mLibVLC != null) {
            if (mMediaList != null) {
                mMediaList.clear();
            }
            // stop is called on a background thread so onDestroy does not wait on LibVLC.
            new Thread() {
                public void run() {
                    try {
                        mLibVLC.stop();
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
        EventBus.getDefault().unregister(this);
        TestUtils.SetLanguageLocale(this);
        super.onDestroy();

        // Pending messages, such as the delayed first tick and polling ticks, are dropped so none
        // run after destroy.
        handlerRecord.removeCallbacksAndMessages(null);
    }

    /**
     * Pauses LibVLC and clears isRunRecording, which ends the poll thread and makes handlerRecord
     * ignore messages until the next onResume.
     */
    @Override
    protected void onPause() {
        try {
            if (mLibVLC != null) {
                mLibVLC.pause();

            }
            isRunRecording = false;
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Main-thread handler for all UI updates from background threads; every message is ignored
     * while isRunRecording is false, and after the switch each message also refreshes the playback
     * time.
     */
    Handler handlerRecord = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isRunRecording) {
                switch (msg.what) {
                    case SURFACE_SIZE:
                        changeSurfaceSize();
                        break;
                    case SHOW_TIME_VIEW:
                        ShowTimeView();
                        break;
                    case HIDE_TIME_VIEW:
                        HideTimeView();
                        break;
                    // Code 6 shows the progress spinner; the value is written directly by playsel,
                    // and it equals OPENING only by coincidence, since message codes and play
                    // states are separate.
                    case 6:
                        ShowProgressView();
                        break;
                    // The resolution flag comes from playsel as a boxed Integer in msg.obj.
                    case MESSAGE_SET_RESOLUTION:
                        int value = (int) msg.obj;
                        tv_resolution.setText(value == 0 ? getString(R.string.lowResolution) : getString(R.string.highResolution));
                        tv_resolution.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                // The time refresh runs for every accepted message, including the polling ticks,
                // so the labels update about once a second during playback; live clips hide the
                // seek bar instead.
                if (mLibVLC != null && mLibVLC.isPlaying()) {
                    if (!bLive && mLibVLC != null && mLibVLC.isPlaying()) {
                        int t = (int) mLibVLC.getTime();
                        int l = (int) mLibVLC.getLength();
                        showVideoTime(t, l);
                    } else {
                        if (sBar.getVisibility() == View.VISIBLE) {
                            sBar.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Shows elapsed and total time and moves the seek bar; when LibVLC reports no current time but
     * a length, a local counter stands in; without a length the labels and bar are hidden.
     */
    private void showVideoTime(int t, int l) {
        Log.e(TAG, "--------t = " + String.valueOf(t) + ", l = "
                + String.valueOf(l));
        // Normal case: real time and length are shown and the fallback counter is reset.
        if (!bLive && t > 0 && l > 0) {
            nTimeCurrent = 0;
            mTextTime.setText(millisToString(t));
            mTextTime.setVisibility(View.VISIBLE);
            mTotalTime.setText(millisToString(l));
            mTotalTime.setVisibility(View.VISIBLE);
            SetProgressBar(t, l);
            sBar.setVisibility(View.VISIBLE);
        } else if (!bLive && t <= 0 && l > 0) {
            // The counter grows 500 ms per call and is shown 5000 ms behind: after 10 calls it is
            // 5000 and shows 0:00, after 12 calls it is 6000 and shows 0:01.
            nTimeCurrent = nTimeCurrent + 500;
            // the shown time lags the counter by 5 seconds
            int nTimeShow = nTimeCurrent;
            if (nTimeShow >= 5000) {
                nTimeShow = nTimeShow - 5000;
                mTextTime.setText(millisToString(nTimeShow));
                mTextTime.setVisibility(View.VISIBLE);
                mTotalTime.setText(millisToString(l));
                mTotalTime.setVisibility(View.VISIBLE);
                SetProgressBar(nTimeShow, l);
                sBar.setVisibility(View.VISIBLE);
            }
        } else {
            // With no length, or for a live clip, the counter resets and the time labels and seek
            // bar are hidden.
            nTimeCurrent = 0;
            mTextTime.setVisibility(View.GONE);
            mTotalTime.setVisibility(View.GONE);
            sBar.setVisibility(View.GONE);
        }
    }

    /**
     * @param milliseconds: elapsed time
     * @return Time string like: [h:]mm:ss
     */
    public static String millisToString(long milliseconds) {
        // The sign is stripped first and prefixed back at the end, so -65000 ms prints as "-1:05".
        boolean negative = milliseconds < 0;
        milliseconds = Math.abs(milliseconds);

        // The divisions peel off seconds, minutes and hours in turn: 3725000 ms gives 3725 s,
        // seconds 5, 62 minutes so minutes 2, and hours 1, printed as "1:02:05".
        milliseconds /= 1000;
        int seconds = (int) (milliseconds % 60);
        milliseconds /= 60;
        int minutes = (int) (milliseconds % 60);
        milliseconds /= 60;
        int hours = (int) milliseconds;

        String time;
        // A Locale.US formatter with pattern "00" pads minutes and seconds to two ASCII digits
        // whatever the device locale is.
        DecimalFormat format = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        format.applyPattern("00");

        // At this point milliseconds holds whole hours, so an hour field is added only when at
        // least one hour remains; 65000 ms prints as "1:05" with the minutes unpadded.
        if (milliseconds > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(minutes)
                    + ":" + format.format(seconds);
        } else {
            time = (negative ? "-" : "") + minutes + ":"
                    + format.format(seconds);
        }

        return time;
    }

    /**
     * Maps playback time onto the seek bar's scale in integer arithmetic: t 30000 and l 120000 on
     * a bar of max 100 give 30000*100/120000 = 25; a zero length or missing player sets 0.
     */
    void SetProgressBar(int t, int l) {
        if (mLibVLC == null) {
            sBar.setProgress(0);
        } else {
            int position = t;
            int mMax = l;
            try {
                if (mMax == 0) {
                    sBar.setProgress(0);
                } else {
                    int sMax = sBar.getMax();
                    // The multiplication is int, so t times the bar max must stay under
                    // Integer.MAX_VALUE for the result to be right.
                    sBar.setProgress(position * sMax / mMax);
                }
            } catch (IllegalStateException e) {
                sBar.setProgress(0);
            }
        }
    }

    /**
     * Receives LibVLC events through a weak reference to the activity, so a pending event cannot
     * keep a finished activity in memory; the event code is read from the "event" key of the
     * message data.
     */
    private static class VideoPlayerEventHandler extends
            WeakHandler<VideoPlayerSelActivity> {
        public VideoPlayerEventHandler(VideoPlayerSelActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerSelActivity activity = getOwner();
            if (activity == null)// WeakReference could be GC'ed.
                return;

            Bundle bDbg = msg.getData();
            switch (bDbg.getInt("event")) {
                // For a recorded clip this event sets PLAYRECOEDED, syncs the button icon, reopens
                // the MRL if LibVLC reports no video tracks, finds the matching list entry for the
                // time label, and then shows the time controls.
                case 274:
                    if (!bLive) {
                        VideoPlayerSelActivity.nPlayState = PLAYRECOEDED;
                        if (activity.mLibVLC.isPlaying()) {
                            // 正在播放
                            activity.btnPlayPause
                                    .setImageResource(R.drawable.pause);
                        } else {
                            activity.btnPlayPause
                                    .setImageResource(R.drawable.playback);
                        }
                        activity.play_state.setText(activity.catch_up);
                        activity.liveplay.setTextColor(Color.WHITE);
                        String strMediaMRL = Constant.CarRecordContant.strUrlPlay;
                        if (activity.mLibVLC != null && activity.mLibVLC.getVideoTracksCount() <= 0) {
                            if (Constant.CarRecordContant.strUrlPlay
                                    .startsWith("/")) {
                                strMediaMRL = "file://" + Constant.CarRecordContant.strUrlPlay;
                                activity.mLibVLC
                                        .playMyMRL("file://"
                                                + Constant.CarRecordContant.strUrlPlay);
                            } else {
                                strMediaMRL = Constant.CarRecordContant.strUrlPlay;
                                activity.mLibVLC
                                        .playMyMRL(Constant.CarRecordContant.strUrlPlay);
                            }
                        }

                        for (int i = 0; i < Constant.CarRecordContant.mVideoInfo
                                .size(); i++) {
                            if (Constant.CarRecordContant.mVideoInfo.get(i)
                                    .getstrLocalPath()
                                    .equalsIgnoreCase(strMediaMRL)
                                    || Constant.CarRecordContant.mVideoInfo
                                    .get(i).getfilename()
                                    .equalsIgnoreCase(strMediaMRL)
                                    || ("file://" + Constant.CarRecordContant.mVideoInfo
                                    .get(i).getstrLocalPath())
                                    .equalsIgnoreCase(strMediaMRL)) {
                                nGalleryCur = i;
                                String strCurrentTime = Constant.CarRecordContant.mVideoInfo
                                        .get(i).gettime();
                                String strCurrentFormatTime = "";
                                // The same 4-2-2 and 2-2-2 regrouping of the first 14 characters
                                // as in onWindowFocusChanged; a shorter time string throws here
                                // with no catch around it.
                                strCurrentFormatTime = strCurrentTime.substring(
                                        0, 4)
                                        + "-"
                                        + strCurrentTime.substring(4, 6)
                                        + "-"
                                        + strCurrentTime.substring(6, 8)
                                        + " "
                                        + strCurrentTime.substring(8, 10)
                                        + ":"
                                        + strCurrentTime.substring(10, 12)
                                        + ":"
                                        + strCurrentTime.substring(12, 14);
                                activity.curtimetv
                                        .setText(strCurrentFormatTime);
                                break;
                            }
                        }
                    } else {
                        VideoPlayerSelActivity.nPlayState = LIVING;
                        activity.play_state.setText(activity.living2);
                        activity.liveplay
                                .setTextColor(Color.GRAY);
                    }
                    // Hides the spinner and thumbnail and makes the time labels and seek bar
                    // visible for both recorded and live clips.
                    activity.HideProgressView();
                    if (mTextTime != null
                            && mTextTime.getVisibility() != View.VISIBLE) {
                        mTextTime.setVisibility(View.VISIBLE);
                    }
                    if (mTotalTime != null
                            && mTotalTime.getVisibility() != View.VISIBLE) {
                        mTotalTime.setVisibility(View.VISIBLE);
                    }
                    if (sBar != null && sBar.getVisibility() != View.VISIBLE) {
                        sBar.setVisibility(View.VISIBLE);
                    }
                    break;
                // This event sets PAUSED, so the next press of the play button resumes the media
                // instead of reopening it through playsel.
                case 261:
                    VideoPlayerSelActivity.nPlayState = PAUSED;
                    break;
                // For this event the time label and bar are reset to zero, LibVLC is stopped and
                // the state set to PAUSED, so the play button takes the resume branch.
                case 265:
                    Log.i(TAG, "------MediaPlayerEndReached1");
                    mTextTime.setText(millisToString(0));
                    mTextTime.setVisibility(View.VISIBLE);
                    sBar.setProgress(0);
                    activity.btnPlayPause.setImageResource(R.drawable.playback);
                    if (activity.mLibVLC != null) {
                        activity.mLibVLC.stop();
                    }
                    VideoPlayerSelActivity.nPlayState = PAUSED;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created with the activity, registered with LibVLC in resumeListen and removed in onDestroy;
     * it is a field so the same instance can be added and removed.
     */
    private Handler eventHandler = new VideoPlayerEventHandler(this);

    /**
     * Stores the video size and aspect ratio and asks the main thread to resize the surface; a
     * zero width or height is ignored so the last good size is kept.
     */
    public void setSurfaceSize(final int width, final int height,
                               final int sar_num, final int sar_den) {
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
     * LibVLC's callback form: it stores the values without a zero check and leaves the visible
     * size unused; the resize still waits on handlerRecord and isRunRecording.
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

    /**
     * Toggles between portrait with the controls shown and landscape with the overlay and list
     * hidden, swapping the two window flags and the full-screen icon.
     */
    public void ChangeOrientation() {
        // Only an orientation this method itself requested is toggled; while the request is still
        // unspecified nothing changes.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.getWindow().clearFlags(1024);
                this.getWindow().setFlags(2048, 2048);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mLayout.setVisibility(View.VISIBLE);
                mainlv.setVisibility(View.VISIBLE);
                fullscrImg.setImageResource(R.drawable.fullsrceen);
            } else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                this.getWindow().clearFlags(2048);
                this.getWindow().setFlags(1024, 1024);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mLayout.setVisibility(View.GONE);
                mainlv.setVisibility(View.GONE);
                fullscrImg.setImageResource(R.drawable.smallscreen);
            }
        }

    }

    /**
     * Returns the first entry whose local path or file name equals strUrlPlay, ignoring case; with
     * no match, an empty list or an exception it returns 0, so callers cannot tell "first entry"
     * from "not found".
     */
    int FindVideoIndex() {
        int nIndex = 0;
        try {
            for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                if (Constant.CarRecordContant.strUrlPlay
                        .equalsIgnoreCase(Constant.CarRecordContant.mVideoInfo
                                .get(i).getstrLocalPath())
                        || Constant.CarRecordContant.strUrlPlay
                        .equalsIgnoreCase(Constant.CarRecordContant.mVideoInfo
                                .get(i).getfilename())) {
                    nIndex = i;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return nIndex;
    }

    /**
     * Posts VideoDownloadStart to EventBus, then starts the download only if this entry is not
     * already running; an out-of-range index throws and is swallowed.
     */
    void DownLoadVideo(int nItemIndex) {
        try {
            EventBus.getDefault().post(
                    new BusEvent("VideoDownloadStart"));
            if (!Constant.CarRecordContant.mVideoInfo.get(nItemIndex).isRunning) {
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex)
                        .DownloadFile(VideoPlayerSelActivity.this, nItemIndex);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards the pause to the entry itself; a bad index or a missing list is swallowed by the
     * catch.
     */
    public void PauseDown(int nItemIndex) {
        try {
            Constant.CarRecordContant.mVideoInfo.get(nItemIndex)
                    .PauseDown(nItemIndex);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the running flag on every entry and posts PauseDownAll so listeners stop their
     * transfers; if the list is null it is only created empty and no event is posted.
     */
    public void PauseDownAll() {
        try {
            if (Constant.CarRecordContant.mVideoInfo == null) {
                Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
                Constant.CarRecordContant.mVideoInfo.clear();
            } else {
                for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                    Constant.CarRecordContant.mVideoInfo.get(i).isRunning = false;
                }
                EventBus.getDefault().post(
                        new BusEvent("PauseDownAll"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses "persent:<percent>:<index>", for example "persent:100:3" sets entry 3 to 100 percent;
     * an index past the list end is ignored and bad numbers are swallowed.
     */
    public void ProEvent(BusEvent event) {
        try {
            String[] temp = event.getText().split(":");
            int nPencent = Integer.valueOf(temp[1]);
            int nItemIndex = Integer.valueOf(temp[2]);

            if (nItemIndex < Constant.CarRecordContant.mVideoInfo.size()) {
                Constant.CarRecordContant.mVideoInfo.get(nItemIndex).nPercent = nPencent;
                // At 100 percent the entry is marked "finish", unchecked, not running and present
                // locally, which makes playsel pick the local file; then the queued clips are
                // checked.
                if (nPencent == 100) {
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex)
                            .setstate("finish");
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex)
                            .setCheckBox(false);
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).isRunning = false;
                    Constant.CarRecordContant.mVideoInfo.get(nItemIndex).setbExistLocal(true);
                    // The combine step is triggered only if every queued clip is local, not still
                    // downloading and not size-mismatched, and at least one has state "finish".
                    // The loop stops at the first clip that fails, including a clip that is not
                    // local.
                    boolean bCutedFileDownComplete = false;
                    for (int i = 0; i < Constant.CarRecordContant.CuteList.size(); i++) {
                        int nIndex = Constant.CarRecordContant.CuteList.get(i);
                        if (Constant.CarRecordContant.mVideoInfo.get(nIndex)
                                .isRunning) {
                            bCutedFileDownComplete = false;
                            break;
                        } else if (Constant.CarRecordContant.mVideoInfo
                                .get(nIndex).getbExistLocal()) {
                            if (Constant.CarRecordContant.mVideoInfo.get(nIndex)
                                    .getSize() != Constant.CarRecordContant.mVideoInfo
                                    .get(nIndex).getlocalsize()) {
                                bCutedFileDownComplete = false;
                                break;
                            } else {
                                String s = Constant.CarRecordContant.mVideoInfo
                                        .get(nIndex).getstate();
                                VideoInfo info = Constant.CarRecordContant.mVideoInfo
                                        .get(nIndex);
                                if (s.equals("finish")) {
                                    bCutedFileDownComplete = true;
                                }
                            }
                        } else {
                            bCutedFileDownComplete = false;
                            break;
                        }
                    }
                    // An empty CuteList leaves the flag false, so nothing is cut or combined.
                    if (bCutedFileDownComplete) {
                        CuteVideo();
                        CombineVideo();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cuts each queued clip with the media processor and appends the result paths to CombineList
     * in queue order; on any exception both lists are cleared.
     */
    void CuteVideo() {
        try {
            MeHomeService.CancelNoti(this);

            for (int i = 0; i < Constant.CarRecordContant.CuteList.size(); i++) {
                // With more than two queued clips the second one is added to CombineList whole;
                // for three clips the result is cut clip 1, whole clip 2, cut clip 3.
                if (Constant.CarRecordContant.CuteList.size() > 2 && i == 1) {
                    int nIndex = Constant.CarRecordContant.CuteList.get(i);
                    String strInputFile = Constant.CarRecordContant.mVideoInfo
                            .get(nIndex).getstrLocalPath();
                    Log.e(TAG, "----inputfile: " + strInputFile);

                    Constant.CarRecordContant.CombineList.add(strInputFile);
                    continue;
                }

                // Without a processor the method returns, leaving any paths already added in
                // CombineList.
                if (mediaproc_instance == null) {
                    return;
                }

                int nIndex = Constant.CarRecordContant.CuteList.get(i);
                String strInputFile = Constant.CarRecordContant.mVideoInfo
                        .get(nIndex).getstrLocalPath();

                // The timestamp uses kk, an hour of 1 to 24, and the name ends with the queue
                // position plus one, so cuts made in the same second still get distinct names.
                CharSequence timestamp = DateFormat.format("yyyyMMdd_kkmmss",
                        System.currentTimeMillis());
                String strOutputFile = Constant.z_constant.Mp4_New_Gesture_path
                        + "/mehome_out_" + timestamp + "_" + String.valueOf(i + 1)
                        + ".mp4";

                String strStartTime = "";
                String strDurationTime = "";
                // The first clip is cut with the left start and duration; every later cut clip
                // uses the right start and duration.
                if (i == 0) {
                    strStartTime = Constant.CarRecordContant.nStartTimeLeft + "";
                    strDurationTime = Constant.CarRecordContant.nDurationLeft
                            + "";
                } else {
                    strStartTime = Constant.CarRecordContant.nStartTimeRight
                            + "";
                    strDurationTime = Constant.CarRecordContant.nDurationRight
                            + "";
                }
                // Any missing value ends the whole method early, so clips later in the queue are
                // not cut and the entries already added stay in CombineList.
                if (strInputFile == null
                        || strInputFile.equalsIgnoreCase("")
                        || strOutputFile == null
                        || strOutputFile.equalsIgnoreCase("")
                        || strStartTime == null
                        || strStartTime.equalsIgnoreCase("")
                        || strDurationTime == null
                        || strDurationTime.equalsIgnoreCase(""))
                    return;
                mediaproc_instance.DoneCuteMedia(strInputFile, strOutputFile,
                        strStartTime, strDurationTime);
                Log.e(TAG, "----inputfile: " + strOutputFile);

                // The output path, not the input, is queued for joining.
                Constant.CarRecordContant.CombineList.add(strOutputFile);

            }
        } catch (Exception ex) {
            // A failure clears both lists so the next completed download starts a fresh cut.
            Constant.CarRecordContant.CuteList.clear();
            Constant.CarRecordContant.CombineList.clear();
        }
    }

    /**
     * Joins the paths in CombineList, separated by ":", into one timestamped mp4, for example
     * three paths become "a:b:c"; both lists are cleared afterwards or on failure.
     */
    void CombineVideo() {
        try {
            if (mediaproc_instance == null) {
                return;
            }

            // A single path needs no join, and the method returns here without clearing either
            // list.
            if (Constant.CarRecordContant.CombineList.size() == 1) {
                return;
            }

            int nCount = Constant.CarRecordContant.CombineList.size();
            String strFileListString = "";
            String[] strFileList = new String[nCount];
            for (int i = 0; i < nCount; i++) {
                strFileList[i] = Constant.CarRecordContant.CombineList.get(i);
                strFileListString += strFileList[i];
                if (i < nCount - 1) {
                    strFileListString += ":";
                }
            }

            CharSequence timestamp = DateFormat.format("yyyyMMdd_kkmmss",
                    System.currentTimeMillis());
            String strFileOutput = Constant.z_constant.Mp4_New_Gesture_path
                    + "/mehome_combine" + timestamp + ".mp4";
            Log.e(TAG, "----Combine outputfile: " + strFileOutput);
            // The processor receives the joined string, so the ":" separator is what splits the
            // inputs apart.
            mediaproc_instance.DoneCombineMedia(strFileListString, strFileOutput);

            // Both CuteList and CombineList are cleared after a successful combine.
            Constant.CarRecordContant.CuteList.clear();
            Constant.CarRecordContant.CombineList.clear();
        } catch (Exception ex) {
            // Clearing on failure keeps stale paths from being joined with the next batch.
            Constant.CarRecordContant.CuteList.clear();
            Constant.CarRecordContant.CombineList.clear();
        }
    }

    /**
     * Asks the user before playing while a download runs; on OK it repeats the play button's
     * action, resuming when bPause is true or reopening through playsel otherwise, after pausing
     * the downloads; Cancel does nothing.
     */
    void NoticePlay(final boolean bPause) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.notice))
                .setMessage(getResources().getString(R.string.notice_down_play))
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (bPause) {
                                    int nIndexCur = FindVideoIndex();
                                    PauseDown(nIndexCur);
                                    PauseDownAll();
                                    mLibVLC.play();
                                    btnPlayPause
                                            .setImageResource(R.drawable.pause);
                                } else {
                                    PauseDownAll();
                                    playsel();
                                    if (preview != null){
                                        preview.setVisibility(View.GONE);
                                    }
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    /**
     * Detects a double tap from pairs of ACTION_DOWN events; the tap counter lives in this
     * listener instance and is reset after every second tap.
     */
    class onDoubleClick implements View.OnTouchListener {
        int count = 0;
        int firClick = 0;
        int secClick = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    count++;
                    // The first press records its time, and the second press decides and then
                    // resets everything, so a slow second tap does not combine with a later third
                    // one.
                    if (count == 1) {
                        firClick = (int) System.currentTimeMillis();
                    } else if (count == 2) {
                        secClick = (int) System.currentTimeMillis();
                        // Both times are truncated to int, but their difference still equals the
                        // real gap for short gaps; a gap under 1000 ms flips the orientation.
                        if (secClick - firClick < 1000) {
                            // 双击事件
                            ChangeOrientation();
                        }
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }
            } catch (Exception ex) {
            }
            // Returning true consumes every touch on the surface.
            return true;
        }
    }

    /**
     * Back stops the poll loop before finishing, so no ticks reach handlerRecord while the
     * activity closes; other keys keep their normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isRunRecording = false;
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
