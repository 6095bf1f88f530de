/*
 * Lets the user pick a clip of at most ten seconds from a video passed in by intent, and save it.
 * initData starts playback. A background thread then grabs a preview frame, writes a strip of JPEG
 * thumbnails and sets the duration string, and message 2 reveals the draggable selector. Dragging
 * the selector seeks the player and sets cutTime, and pressing play starts a timer thread that
 * drives both seek bars through message 4 and ends the segment with message 6. The save button
 * runs ffmpeg on a worker thread, which cuts ten seconds from cutTime into a temp file and
 * re-encodes it, and message 7 then closes the screen. UI changes go through the handler's message
 * codes, while the threads share state through plain fields.
 */
package com.lanbetro.tv.Carcam.ui.video.process;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.brameno.ffmpeg.library.FFmpegNativeHelper;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_Activity;
import com.lanbetro.tv.Carcam.ui.video.ThumbAdapter;
import com.lanbetro.tv.Carcam.ui.video.process.util.FFUtil;
import com.lanbetro.tv.Carcam.ui.view.MoveLinLayout;
import com.lanbetro.tv.Carcam.ui.view.NoScrollListView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class VideoProcessActivity extends BaseActivity {

    @BindView(id = R.id.right_text)
    TextView rightTv;

    @BindView(id = R.id.play_icon)
    ImageView play_icon;

    @BindView(id = R.id.titleTv)
    TextView title;

    @BindView(id = R.id.rightTvBtn)
    RelativeLayout cutBtn;

    @BindView(id = R.id.seekbar)
    SeekBar seekbar;

    @BindView(id = R.id.secSeekbar)
    SeekBar secSeekbar;

    @BindView(id = R.id.moveLayout)
    MoveLinLayout moveLinLayout;

    @BindView(id = R.id.time)
    TextView timetv;

    @BindView(id = R.id.preview)
    ImageView preview;


    @BindView(id = R.id.imagsList)
    NoScrollListView listView;

    /**
     * Built over the initial imsgs list. getKeyFramesTosdCard replaces imsgs with a new list, so
     * message 2 hands that new list to the adapter through setSquareEntities.
     */
    ThumbAdapter adapter;

    /**
     * 视频播放
     */
    @BindView(id = R.id.video_view)
    private IjkVideoView videoView;

    /**
     * Set by the cut button to the output file path; message 7 passes it to Traffic_Activity when
     * type is 1.
     */
    String editedVideoPath;

    //视频路径
    String path = null;

    /**
     * Read from the intent extra "type" with default 0; only the value 1 makes message 7 open
     * Traffic_Activity before finishing.
     */
    int type = 0;

    /**
     * The paused value 2 also freezes the segment timer thread started by message 1, which keeps
     * looping without counting down.
     */
    public int playStatus = 0;   //0停止，1播放，2暂停

    //要保存的图片
    Bitmap previewBitmap;

    @BindView(id = R.id.progress)
    ProgressBar progress;

    /**
     * Created and shown in initData; messages 2 and 7 dismiss it, and message 9 retitles and
     * reshows the same instance.
     */
    ProgressDialg progressDialg;

    //当前截取视频的起始毫秒数
    int cutTime;

    //主seekbar变化
    int mainProgress;

    //辅助seekbar变化
    int secProgress;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity
     * and every case runs there. Background threads only send it codes: 0 drag, 1 start segment
     * timer, 2 thumbnails ready, 3 preview, 4 progress refresh, 6 segment end, 7 clip saved, 9
     * saving started.
     */
    Handler handler = new Handler(){
        @TargetApi(17)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://拖动选择截取起点
                    // arg2 is the start point as a percentage of the whole video and arg1 is the
                    // start point in ms, both computed by the MoveLinLayout listener.
                    seekbar.setProgress(msg.arg2);
                    cutTime = msg.arg1;//当前拖动到的毫秒数
                    timetv.setText(DateUtil.getTimemmss(msg.arg1 + ""));
                    break;
                case 1://开始播放截取片段
                    play_icon.setImageResource(R.drawable.video_pause_big);
                    preview.setVisibility(View.GONE);
                    // The timer thread counts a 10000 ms budget down in 100 ms steps, so a segment
                    // lasts 100 active ticks, about ten seconds, unless a pause holds it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int totla = 10000;
                            do {
                                //辅助进度
                                int pp = (int) (100 * (1 - totla / 10000.0));
                                Message msg = new Message();
                                secProgress = pp;
                                msg.arg1 = pp;
                                //主进度
                                double c = videoView.getCurrentPosition();
                                // Player position over the total duration as a percentage; 15000
                                // of 60000 ms gives 25.
                                mainProgress = (int) (c / Double.parseDouble(time) * 100);
                                msg.arg2 = mainProgress;
                                msg.what = 4;
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                //playStatus = 2时 线程一直循环等待，不发送消息
                                if (playStatus != 2) {
                                    // Posting run rather than msg lets the UI thread read the
                                    // latest secProgress and mainProgress fields, and run sends
                                    // message 4 only while secProgress is not -1.
                                    handler.postDelayed(run, 0);

                                    totla -= 100;
                                    // After the last tick, message 6 stops or resets playback, and
                                    // the loop exits because totla is no longer above zero.
                                    if (totla <= 0) {
                                        msg.arg1 = 0;
                                        handler.sendEmptyMessage(6);
                                    }
                                }

                            } while (totla > 0);
                        }
                    }).start();
                    break;
                case 2://截图完成
                    if (!isFinishing()) {
                        if (progressDialg != null && progressDialg.isShowing()) {
                            progressDialg.dismiss();
                        }
                        moveLinLayout.setVisibility(View.VISIBLE);
                        // time is the millisecond duration string set before this message was
                        // sent. Integer division counts anything under 11000 ms, e.g. 10999, as 10
                        // seconds. Such a video gets a fixed full-width selector and no secondary
                        // bar, since no other ten-second window exists.
                        int total = Integer.parseInt(time);
                        if (((total / 1000) <= 10)) {
                            moveLinLayout.setIsTouch(false);
                            moveLinLayout.setBackgroundResource(R.drawable.yel_bg);
                            moveLinLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));//宽 高
                            secSeekbar.setVisibility(View.GONE);
                        } else
                            moveLinLayout.setIsTouch(true);
                        timetv.setText(DateUtil.getTimemmss(time));

                        // imsgs now refers to the list filled by getKeyFramesTosdCard, not the one
                        // the adapter was built with, so it is set again before the refresh.
                        adapter.setSquareEntities(imsgs);
                        adapter.notifyDataSetChanged();
                        progress.setVisibility(View.GONE);
                    }
                    break;
                case 3://预览图
                    if (previewBitmap != null) {
                        preview.setImageBitmap(previewBitmap);
                    }
                    break;
                case 4://刷新进度条
                    // arg1 is the share of the ten-second segment played and arg2 is the position
                    // in the whole video, both as percentages.
                    secSeekbar.setProgress(msg.arg1);
                    seekbar.setProgress(msg.arg2);//进度条同步

                    break;
                case 6://截取片段播放结束
                    Log.d("zwh", "视频接近结束的时候" + videoView.getCurrentPosition());
                    Log.d("zwh", "总时间" + Double.parseDouble(time) + "----开始时间" + cutTime);
                    // If more than ten seconds remain after cutTime, the segment ended before the
                    // video did, so playback is paused. Otherwise the video's own end is near, and
                    // the view is reset the same way onCompletion does it.
                    if (Double.parseDouble(time) - cutTime > 10000) {
                        // A secProgress of -1 makes the run Runnable stop sending message 4, so
                        // posts that arrive late cannot redraw the bar.
                        secProgress = -1;
                        secSeekbar.setProgress(0);
                        secSeekbar.refreshDrawableState();

                        videoView.pause();
                        playStatus = 0;
                        play_icon.setImageResource(R.drawable.gplaybtn_big);
                        Toast.makeText(VideoProcessActivity.this, "stop", Toast.LENGTH_SHORT).show();
                    } else {
                        //视频结束

                        playStatus = 0;
                        secProgress = -1;
                        secSeekbar.setProgress(msg.arg1);
                        secSeekbar.refreshDrawableState();

                        play_icon.setImageResource(R.drawable.gplaybtn_big);
                        play_icon.setVisibility(View.VISIBLE);
                        preview.setVisibility(View.VISIBLE);
                        seekbar.setProgress(0);
                        secSeekbar.setProgress(0);
                    }

                    break;
                case 7://剪辑完成
                    if (!isFinishing()) {
                        Toast.makeText(VideoProcessActivity.this, "剪辑完成，剪辑视频保存在本地相册中",
                                Toast.LENGTH_SHORT).show();

                        if (progressDialg != null && progressDialg.isShowing()) {
                            progressDialg.dismiss();
                        }
                        // Only type 1 forwards the new file to Traffic_Activity under the extra
                        // videourl; either way this screen then finishes.
                        if (type == 1) {
                            Intent intentA = new Intent(VideoProcessActivity.this, Traffic_Activity.class);
                            intentA.putExtra("videourl", editedVideoPath);

                            intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intentA.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            intentA.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intentA);
                        }
                        finish();
                    }
                    break;
                case 9://开始生成视频
                    // Reuses the dialog from initData when it exists, changing only its title.
                    if (progressDialg != null) {
                        progressDialg.setTitle("视频生成中...");
                        progressDialg.show();
                    } else {
                        progressDialg = new ProgressDialg(VideoProcessActivity.this, "视频生成中...");
                        progressDialg.show();
                    }
                    break;
            }
        }
    };

    /**
     * Video duration in ms as a string, null until getKeyFramesTosdCard sets it; each
     * Double.parseDouble(time) needs that to have happened first.
     */
    String time = null;


    /**
     * Paths of the thumbnail JPEGs, in the order they are shown.
     */
    List<String> imsgs = new ArrayList<>();


    /**
     * 获取视频关键帧
     *
     * @param dataPath
     */
    public void getKeyFramesTosdCard(String dataPath) {
        // A fresh list is built on each call; the adapter receives it later through message 2.
        imsgs = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(dataPath);
        // Duration in milliseconds as a string, kept in the shared time field that the handler,
        // the drag listener and the cut job parse later.
        time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        Log.d("zwh", "视频时间毫秒数=" + time + "转换之后=" + DateUtil.getTimemmss(time));

        int seconds = Integer.valueOf(time) / 1000;

        // One thumbnail every meige seconds, so a long video yields about ten images: 95 s gives
        // meige 9 and frames at 9, 18, ..., 90, ten in all. Under 10 s, meige would be 0, so it is
        // forced to 1 and every second gets a frame, e.g. 7 images for 7 s.
        int meige = seconds / 10;//周期

        if (seconds < 10) {
            meige = 1;
        }
        FileUtils.makeDir(Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER);
        for (int i = 1; i <= seconds; i++) {

            try {

                if(i%meige == 0){
                // getFrameAtTime takes microseconds, hence i*1000*1000. Option 2 is
                // MediaMetadataRetriever.OPTION_CLOSEST_SYNC, the sync frame nearest that time.
                Bitmap bitmap = retriever.getFrameAtTime(i * 1000 * 1000, 2);
                FileOutputStream fos;
                String path = Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER + i + ".JPG";
                try {
                    fos = new FileOutputStream(path);
                    // Saved at JPEG quality 30 as <second>.JPG, e.g. 18.JPG, in the thumbnails
                    // folder that onDestroy deletes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The path is listed even if writing failed, because the catch above only logs.
                imsgs.add(path);
            }

            } catch (ArithmeticException e) {
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    /**
     * 获取视频预览图
     *
     * @param filePath 视频路径
     * @param time     微妙
     */
    public void getKeyFrame(String filePath, long time) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // time is in microseconds, so the 1000 that initData passes means one millisecond in.
            // Message 3 shows this frame, and the cut job later saves the same bitmap beside the
            // clip.
            previewBitmap = retriever.getFrameAtTime(time);
            handler.sendEmptyMessage(3);
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
    }

    @Override
    protected void onPause() {
        try {
            if (videoView != null) {
                videoView.pause();
                // Marking the state as paused (2) freezes the segment timer and makes the next
                // play tap resume instead of seeking back to cutTime.
                playStatus = 2;
            }
        } catch (Exception ex) {
        }
        super.onPause();
    }


    /**
     * First-render state: 0 before the first frame renders, 1 after onInfo has auto-paused on that
     * frame, 2 once the first play tap from that state has started the segment timer.
     */
    private int status = 0;


    @Override
    protected void onDestroy() {
        // Removes the thumbnails written by getKeyFramesTosdCard.
        FileUtils.deleteFile(new File(Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER));
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView.release(true);
            playStatus = 0;
        }

        // Pairs with FFmpegNativeHelper.init in initData.
        FFmpegNativeHelper.uninit();

        super.onDestroy();

    }

    @Override
    public void initData() {
        super.initData();

        // ffmpeg is initialised here, before the cut job calls FFUtil.cutVideo and runCommand.
        FFmpegNativeHelper.init();

        progressDialg = new ProgressDialg(VideoProcessActivity.this, "生成截图中...");

        progressDialg.show();

        progress.setVisibility(View.VISIBLE);
        cutBtn.setVisibility(View.VISIBLE);
        rightTv.setTextColor(getResources().getColor(R.color.white));
        rightTv.setText("保存");
        // The secondary bar only displays segment progress from message 4 and takes no touch
        // input.
        secSeekbar.setEnabled(false);
        moveLinLayout.setListenner(new MoveLinLayout.MoveSeekListenner() {

            @Override
            public void setOnSeekbarListenner(double progress) {
                Log.d("zwh", "拖动的进度是" + progress);
                // The start point spans the duration minus 10000 ms so that a full ten-second
                // segment fits after it. For example, progress 0.5 on a 60000 ms video gives 25000
                // ms, and arg2 becomes 25000/60000*100, truncated to 41.
                double current = (progress * 100 / 100) * (Double.parseDouble(time) - 10 * 1000);
                int ctime = (int) current;

                if (preview.isShown()) {
                    preview.setVisibility(View.GONE);
                }

                Log.d("zwh", ctime + "当前进度=" + current + "-----" + DateUtil.getTimemmss(ctime + "") + "-----当前秒数" + ctime / 1000);
                // Seeking shows the chosen frame at once; message 0 also stores the value as
                // cutTime for playback and cutting.
                videoView.seekTo(ctime);

                Message msg = new Message();
                msg.arg1 = ctime;
                double pp = current / Double.parseDouble(time) * 100;
                msg.arg2 = (int) pp;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });

        title.setText("剪辑视频");
        cutBtn.setOnClickListener(new View.OnClickListener() {//开始剪切
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                videoView.pause();
                videoView.stopPlayback();
                File f = new File(path);
                Log.d("zwh", "原文件名" + f.getName());
                // The name combines the current timestamp and cutTime, e.g.
                // EDT<yyyyMMddHHmmss>_25000.MP4; if a file with this name exists, the confirm
                // dialog appears.
                String filename = "EDT" +
                        DateUtil.getTimeByLong(System.currentTimeMillis() + "", "yyyyMMddHHmmss") + "_" +
                        cutTime + ".MP4";
                editedVideoPath = Constant.z_constant.Mp4_Cut_path + "/" + filename;
                File f2 = new File(editedVideoPath);
                if (f2.exists()) {
                    final ErrorDialog d3 = new ErrorDialog(VideoProcessActivity.this, "视频已存在是否再次剪辑", 1);
                    d3.show();
                    // The second button only closes the dialog, without cutting.
                    d3.setBtn2Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d3.dismiss();
                        }
                    });
                    d3.setBtn1Listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //after click confirm
                            /**********************************
                             * 剪辑
                             *****************************/
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //获取当前剪切开始的帧
                                    //获取时间，转换成秒
                                    handler.sendEmptyMessage(9);

                                    FileUtils.makeDir(Constant.z_constant.Mp4_Cut_path);

                                    String thumbJpg = Constant.SDPath.PATH_VIDEO_THUMBNAILS + filename;

                                    Log.d("zwh", "保存的这张图片是：" + thumbJpg);
                                    // Saves the preview frame to the thumbnails path under a name
                                    // derived from the clip name.
                                    BitmapUtil.saveBitmapToSDCard(previewBitmap,
                                            Constant.SDPath.PATH_VIDEO_THUMBNAILS + StringUtil.getFileNameFromMp4FilePath(thumbJpg));


                                    double cutTime2 = cutTime;
                                    double se = cutTime2 / 1000;
                                    double totaltime = Double.parseDouble(time) / 1000;
                                    double enTime;

                                    // enTime only feeds the log line below; the cut itself always
                                    // asks for 00:00:10 starting at cutTime.
                                    if ((totaltime - se) > 10) {
                                        enTime = cutTime2 / 1000 + 10;
                                    } else {
                                        enTime = (totaltime - se);
                                    }

                                    String tempVideoPath = Constant.z_constant.Mp4_Cut_path + "/temp.mp4";
                                    Log.d("zwh", "要处理的文件" + path);
                                    Log.d("zwh", "截取时间" + DateUtil.getTimeHHmmss(cutTime + "") + "秒到" + DateUtil.getTimeHHmmss((int) (1000 * enTime) + "") + "秒");

                                    // Runs in two passes. FFUtil.cutVideo writes the ten-second
                                    // piece to temp.mp4, then ffmpeg re-encodes it to H.264 at
                                    // 720*480 into editedVideoPath, after which the temp file is
                                    // deleted.
                                    FFUtil.cutVideo(path, tempVideoPath,
                                            DateUtil.getTimeHHmmss(cutTime + ""), "00:00:10");//10s=10000ms

                                    FFmpegNativeHelper.runCommand("ffmpeg -i " + tempVideoPath + " -vcodec h264 -s 720*480 " + editedVideoPath);

                                    FileUtils.deleteFile(new File(tempVideoPath));

                                    Log.d("zwh", "合成OK");

                                    // Message 7 shows a toast, dismisses the dialog and finishes
                                    // the screen.
                                    handler.sendEmptyMessage(7);

                                }
                            }).start();
                        }
                    });
                } else {
                    // The same job as the confirm branch, run directly when no file has this name.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //获取当前剪切开始的帧
                            //获取时间，转换成秒
                            handler.sendEmptyMessage(9);

                            FileUtils.makeDir(Constant.z_constant.Mp4_Cut_path);

                            String thumbJpg = Constant.SDPath.PATH_VIDEO_THUMBNAILS + filename;

                            Log.d("zwh", "保存的这张图片是：" + thumbJpg);
                            BitmapUtil.saveBitmapToSDCard(previewBitmap,
                                    Constant.SDPath.PATH_VIDEO_THUMBNAILS + StringUtil.getFileNameFromMp4FilePath(thumbJpg));

                            double cutTime2 = cutTime;
                            double se = cutTime2 / 1000;
                            double totaltime = Double.parseDouble(time) / 1000;
                            double enTime;
                            if ((totaltime - se) > 10) {
                                enTime = cutTime2 / 1000 + 10;
                            } else {
                                enTime = (totaltime - se);
                            }

                            String tempVideoPath = Constant.z_constant.Mp4_Cut_path + "/temp.mp4";
                            Log.d("zwh", "截取时间" + DateUtil.getTimeHHmmss(cutTime + "") + "秒到" + DateUtil.getTimeHHmmss((int) (1000 * enTime) + "") + "秒");

                            FFUtil.cutVideo(path, tempVideoPath,
                                    DateUtil.getTimeHHmmss(cutTime + ""), "00:00:10");//10s=10000ms

                            FFmpegNativeHelper.runCommand("ffmpeg -i " + tempVideoPath + " -vcodec h264 -s 720*480 " + editedVideoPath);

                            FileUtils.deleteFile(new File(tempVideoPath));

                            Log.d("zwh", "合成OK");

                            handler.sendEmptyMessage(7);

                        }
                    }).start();
                }
                // Runs as soon as the thread or dialog has started, not when saving ends; the
                // progress dialog from message 9 covers the wait.
                progress.setVisibility(View.GONE);
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        play_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("zwh","seekto="+cutTime);

                // A tap covers three cases. Playing pauses, and paused (2) resumes at the current
                // position, starting the segment timer via message 1 the first time. Stopped (0)
                // seeks back to cutTime and starts, after which the render-start callback sends
                // message 1.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play_icon.setImageResource(R.drawable.gplaybtn_big);
                    playStatus = 2;
                } else {
                    if (playStatus == 2) {
                        // status 1 means the only pause so far was the automatic one after the
                        // first frame, so no timer is running yet.
                        if (status == 1) {
                            handler.sendEmptyMessage(1);
                            status = 2;
                        }
                        playStatus = 1;
                        videoView.start();
                        play_icon.setImageResource(R.drawable.video_pause_big);
                    }

                    // Checked after the branch above, which has already set playStatus to 1, so
                    // only one branch runs per tap.
                    if (playStatus == 0) {
                        secSeekbar.setMax(100);
                        videoView.resume();
                        videoView.seekTo(cutTime);
                        videoView.start();
                        playStatus = 1;
                    }
                }
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        Log.d("zwh", "播放开始");

                        // Later render starts, such as after a seek-and-start from the stopped
                        // state, launch the segment timer via message 1.
                        if (status != 0) {
                            handler.sendEmptyMessage(1);
                        } else {
                            //第一次播放
                            status = 1;
                            // The first frame after initData's start is shown and then paused, so
                            // the screen opens on a still frame.
                            if (videoView.isPlaying()) {
                                videoView.pause();
                                play_icon.setImageResource(R.drawable.gplaybtn_big);
                                playStatus = 2;
                            }
                        }
                        break;
                }
                return false;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Reached when the whole video ends; it resets to stopped so that the next tap
                // seeks back to cutTime.
                playStatus = 0;
                play_icon.setImageResource(R.drawable.gplaybtn_big);
                play_icon.setVisibility(View.VISIBLE);
                preview.setVisibility(View.VISIBLE);
                seekbar.setProgress(0);
                secSeekbar.setProgress(0);
            }
        });

        adapter = new ThumbAdapter(this, imsgs);
        listView.setAdapter(adapter);
        // The thumbnail strip is display-only.
        listView.setEnabled(false);//不能点！！！

        // The source path and type come from the starting intent, and path is also the input for
        // the cut job.
        path = getIntent().getStringExtra("videourl");
        type = getIntent().getIntExtra("type", 0);

        videoView.setVideoPath(path);
        // Starts playback so that onInfo can catch the first render and pause on it.
        videoView.start();
        Log.d("zwh", "播放地址" + path);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Frame extraction and JPEG writing block, so they run off the UI thread. Message
                // 2 is sent only after both finish, so time and imsgs are ready when it arrives.
                getKeyFrame(path, 1 * 1000);
                getKeyFramesTosdCard(path);
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            // Posted by the timer thread on each tick. It reads the shared fields when it runs and
            // stops sending once message 6 has set secProgress to -1.
            if (secProgress != -1) {
                Message msg = new Message();
                msg.arg1 = secProgress;
                msg.arg2 = mainProgress;
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    public void setRootView() {
        // The layout holds every view bound by @BindView above.
        setContentView(R.layout.activity_video_process);
    }
}
