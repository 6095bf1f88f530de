/*
 * Wraps an IjkVideoView with a preview image, a play button, a seek bar, time labels, and back and
 * rescan buttons, all inflated from view_play_view by init. Player info callbacks become handler
 * messages (5 buffering start, 3 buffering end, 2 rendering start), so UI changes run on the
 * handler's thread. At rendering start a background thread polls the position about every 100 ms
 * and posts message 4 to move the seek bar, and message 7 to hide the controls once 5 s pass
 * without a touch. playStatus and isPauseCount are shared by that thread, the handler and the
 * click listeners, and setPath must be called before the first play tap.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class VideoPlayView extends RelativeLayout {
    private View rootView;
    private ImageView play_icon;
    private LinearLayout play_iconLy;
    private LinearLayout rescan;
    private ImageView video_back;
    private ImageView preview;
    private RelativeLayout seerbarRl;
    public int playStatus = 0;//-1已释放 ,0还未播放 ,1播放中，2暂停
    private ProgressBar video_progress;
    private ChangeOrientationListener listener;
    /**
     * Each VideoPlayView holds its own time labels; completion and progress updates write to
     * this view's labels.
     */
    private TextView mTextTime;
    private TextView mTotalTime;
    private String imgUrl;
    private IjkVideoView videoView;
    private RelativeLayout vidoeViewRl;
    private SeekBar seekBar;
   private Context mContext;
    public int time;//播放的总时长

    public void setListener(ChangeOrientationListener listener) {
        this.listener = listener;
    }

    /**
     * @return 0没开始播放 , 1正在播放，2播放暂停
     */
    public int getPlayStatus() {
        return playStatus;
    }

    /**
     * Unlike the other constructors, this one only stores the context and does not run init, so
     * the child views stay null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;

    }

    /**
     * The preview loads without caching once init has found the preview view; before that only the
     * URL is stored.
     */
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        if (preview != null) {
            ImageLoader.getInstance().displayImage(imgUrl,preview,ImageOptionUtils.getNoCacheOption(R.drawable.defalut_square_list));
        }
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public IjkVideoView getVideoView() {
        return videoView;
    }

    public RelativeLayout getVidoeViewRl() {
        return vidoeViewRl;
    }

    private String path;

    public void setPath(String path) {
        this.path = path;
        Log.d("zwh", "设置的播放地址：" + path);
    }

    public String getPath() {
        return path;
    }

    public VideoPlayView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Every child view lookup happens here, and the listeners installed below depend on those
     * fields already being set.
     */
    public void init() {

        rootView = View.inflate(mContext, R.layout.view_play_view, this);
        play_icon = (ImageView) rootView.findViewById(R.id.playicon);
        play_iconLy = (LinearLayout) rootView.findViewById(R.id.play_iconLy);
        rescan = (LinearLayout) rootView.findViewById(R.id.rescan);
        video_back = (ImageView) rootView.findViewById(R.id.video_back);
        seerbarRl = (RelativeLayout) rootView.findViewById(R.id.seerbarRl);
        mTextTime = (TextView) rootView.findViewById(R.id.video_player_time);
        mTotalTime = (TextView) rootView.findViewById(R.id.video_total_time);
        preview = (ImageView) rootView.findViewById(R.id.previreImg);
        videoView = (IjkVideoView) rootView.findViewById(R.id.video_view);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        vidoeViewRl = (RelativeLayout) rootView.findViewById(R.id.vidoeViewRl);
        video_progress = (ProgressBar) rootView.findViewById(R.id.video_progress);

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                Log.d("zwh", "oninfo" + what);
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                        handler.sendEmptyMessage(5);
                    }
                    break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                        handler.sendEmptyMessage(3);
                    }
                    break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                        handler.sendEmptyMessage(2);
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });

        videoView.setOnTouchListener(new onDoubleClick());

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d("zwh", "完成");
                // Resetting to 0 makes the next tap reload the path and start from the beginning,
                // and the preview shows again.
                playStatus = 0;
                seekBar.setProgress(0);
                play_icon.setImageResource(R.drawable.gplaybtn_big);
                preview.setVisibility(VISIBLE);
                mTextTime.setText(StringUtil.millisToString(0));
            }
        });


        play_iconLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When playing, a tap pauses. Otherwise it resumes from pause (2), or loads
                // getPath and starts from not yet played (0). At status -1, or at status 1 while
                // not yet playing, the tap does nothing, and for a first start the pause icon is
                // set later by message 2.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play_icon.setImageResource(R.drawable.gplaybtn_big);
                    playStatus = 2;
                } else {
                    if (playStatus == 2) {
                        video_progress.setVisibility(View.VISIBLE);
                        playStatus = 1;
                        videoView.start();
                        play_icon.setImageResource(R.drawable.video_pause_big);
                    }
                    if (playStatus == 0) {
                        video_progress.setVisibility(View.VISIBLE);
                        Log.d("zwh", "播放的地址是：" + getPath());
                        videoView.setVideoPath(getPath());
                        videoView.start();
                        playStatus = 1;
                    }
                }
            }
        });


        // Default rescan action; setRescan replaces it.
        rescan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScreenChange();
                }
            }
        });

        video_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });

    }

    public void setRescan(OnClickListener view) {
        rescan.setOnClickListener(view);
    }

    /**
     * Pauses only while playing and keeps the video loaded, so a later tap resumes from status 2.
     */
    public void Stop() {
        if (videoView.isPlaying()) {
            videoView.pause();
            play_icon.setImageResource(R.drawable.gplaybtn_big);
            playStatus = 2;
        }
    }

    /**
     * Status -1 makes the polling thread return at its next check and makes later play taps do
     * nothing.
     */
    public void Release() {
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView.release(true);
        }
        playStatus = -1;
    }


    /**
     * Host callbacks: rescan taps and double taps call onScreenChange, back taps call onExit, and
     * single taps call oneClick.
     */
    public interface ChangeOrientationListener {
        public void onScreenChange();

        public void onExit();

        public void oneClick();

    }

    /**
     * Duration in milliseconds, copied for the polling thread's countdown.
     */
    public long sec = 0;
    /**
     * Latest seek bar percentage computed by the polling thread and read by run.
     */
    public int mainProgress;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the view, normally the
     * main thread, which lets handleMessage update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2://开始渲染，启动进度刷新
                {
                    // Rendering start counts as an interaction, so the 5 s auto-hide timer starts
                    // here.
                    hideViewTime = System.currentTimeMillis();
                    video_progress.setVisibility(View.GONE);
                    playStatus = 1;
                    play_icon.setImageResource(R.drawable.video_pause_big);
                    preview.setVisibility(GONE);
                    // getDuration is in milliseconds, and time is the divisor for the progress
                    // percentage.
                    time = videoView.getDuration();
                    sec = videoView.getDuration();
                    mTotalTime.setText(StringUtil.millisToString(sec));
                    // Each rendering-start message starts a new polling thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // sec2 counts the duration down by 100 per tick, and it only ticks
                            // while not buffering and not paused. A 12,000 ms video therefore ends
                            // the loop after about 120 ticks of playback.
                            int sec2 = (int) sec;
                            do {
                                int p = (int) ((1 - ((double) sec2) / 10000) * 100);
                                Message msg = new Message();
                                msg.arg1 = p;
                                int c = videoView.getCurrentPosition();
                                // Position as a 0–100 percentage; for example, 3,000 ms of 12,000
                                // ms gives 25.
                                int seekbarProgress = (int) (((double) c / time) * 100);
                                mainProgress = seekbarProgress;
                                // Checked both before and after the sleep, so Release stops the
                                // loop within one tick.
                                if (playStatus == -1) {
                                    return;
                                }
                                if (isPauseCount == false) {
                                    msg.arg2 = mainProgress;
                                    msg.what = 4;
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if (playStatus == -1) {
                                        return;
                                    }

                                    // Once 5,000 ms have passed since the last touch or rendering
                                    // start, message 7 is sent on every tick; hiding again has no
                                    // further effect.
                                    long inTime = System.currentTimeMillis() - hideViewTime;
                                    if (inTime > 5000) {
                                        handler.sendEmptyMessage(7);
                                    }

                                    if (playStatus != 2) {
                                        // Progress is posted through run so the seek bar and label
                                        // update on the handler's thread.
                                        handler.postDelayed(run, 0);
                                        sec2 = sec2 - 100;
                                        if (sec2 <= 0) {
                                            msg.arg1 = 0;
                                            handler.sendEmptyMessage(6);
                                        }
                                    }
                                }
                            } while (sec2 > 0);
                        }
                    }).start();
                }
                break;
                case 3: {
                    video_progress.setVisibility(View.GONE);
                    // Clearing isPauseCount lets the polling thread resume ticking.
                    isPauseCount = false;
                }
                break;

                case 4: {
                    Log.d("zwh", "进度=" + msg.arg2);
                    seekBar.setProgress(msg.arg2);
                    // The label reads the player position directly rather than using msg.arg2.
                    mTextTime.setText(StringUtil.millisToString(videoView.getCurrentPosition()));
                }
                break;
                case 5: {
                    // While this flag is set, the polling thread skips its sleep, its progress
                    // post and its countdown.
                    isPauseCount = true;
                    video_progress.setVisibility(View.VISIBLE);

                }
                break;
                case 7: {
                    hideView();
                    hideBackView();
                }
                break;

                default:
                    break;
            }

        }
    };
    /**
     * Sends mainProgress as message 4; the polling thread posts this with zero delay.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.arg2 = mainProgress;
            msg.what = 4;
            handler.sendMessage(msg);
        }
    };


    /**
     * Tells single taps from double taps by counting ACTION_DOWN events, and returns true so the
     * video view consumes every touch.
     */
    class onDoubleClick implements OnTouchListener {


        int count = 0;//点击次数
        int firClick = 0;//第一次点击时间
        int secClick = 0;//第二次点击时间

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            try {
                // Every touch resets the auto-hide timer.
                hideViewTime = System.currentTimeMillis();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    count++;
                    // The first down fires oneClick at once, so a double tap reports oneClick
                    // before onScreenChange.
                    if (count == 1) {
                        firClick = (int) System.currentTimeMillis();
                        if (listener != null) {
                            listener.oneClick();
                        }
                    } else if (count == 2) {
                        // The int cast truncates milliseconds, but the difference between two
                        // close times stays correct under int wraparound; a gap under 300 ms
                        // counts as a double tap.
                        secClick = (int) System.currentTimeMillis();
                        if (secClick - firClick < 300) {
                            if (listener != null) {
                                listener.onScreenChange();
                            }
                        } else {
                            if (listener != null) {
                                listener.oneClick();
                            }
                        }
                        // Resetting after the second down makes each pair of taps start fresh.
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
     * Hides every control, including back. showView restores all but back, which showBackView
     * restores.
     */
    public void hideView() {
        mTextTime.setVisibility(GONE);
        mTotalTime.setVisibility(GONE);
        rescan.setVisibility(GONE);
        play_iconLy.setVisibility(GONE);
        seerbarRl.setVisibility(GONE);
        seerbarRl.setVisibility(GONE);
        video_back.setVisibility(GONE);
    }

    public void showView() {
        mTextTime.setVisibility(VISIBLE);
        mTotalTime.setVisibility(VISIBLE);
        rescan.setVisibility(VISIBLE);
        play_iconLy.setVisibility(VISIBLE);
        seerbarRl.setVisibility(VISIBLE);
        seerbarRl.setVisibility(VISIBLE);
    }

    public void hideBackView() {
        video_back.setVisibility(GONE);
    }

    public void showBackView() {
        video_back.setVisibility(VISIBLE);
    }

    /**
     * isShown is true only when the bar and all its ancestors are visible and attached.
     */
    public boolean isShowSeerbar() {
        return seerbarRl.isShown();
    }


    /**
     * True between buffering start (5) and buffering end (3).
     */
    private boolean isPauseCount = false;
    /**
     * Time of the last touch or rendering start, which the auto-hide check measures from.
     */
    private long hideViewTime = 0;
}
