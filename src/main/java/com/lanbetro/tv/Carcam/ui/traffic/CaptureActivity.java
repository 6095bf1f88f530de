/*
 * Lets the user pick a still frame from a video and keep it as a capture image. initData starts
 * two jobs. The first is a background thread that reads a preview frame, the video length and
 * about ten thumbnails. The second is a seek bar whose release seeks the player and runs an ffmpeg
 * command on another thread to write one frame as num.jpg. Worker threads never touch views; they
 * post to handler, whose codes 2, 3 and 4 update the list, the preview and the saved frame on the
 * main thread. The preview view's tag carries the written file path to onClick, which opens it
 * full screen.
 */
package com.lanbetro.tv.Carcam.ui.traffic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.brameno.ffmpeg.library.FFmpegNativeHelper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.ui.preview.activity_img_preview;
import com.lanbetro.tv.Carcam.ui.video.ThumbAdapter;
import com.lanbetro.tv.Carcam.ui.view.NoScrollListView;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

public class CaptureActivity extends BaseActivity {

    @BindView(id = R.id.imagsList)
    NoScrollListView listView;
    @BindView(id = R.id.preview)
    ImageView preview;
    @BindView(id = R.id.secSeekbar)
    SeekBar secSeekbar;
    @BindView(id = R.id.titleTv)
    TextView title;
    @BindView(id = R.id.rightTvBtn)
    RelativeLayout rightTvBtn;
    @BindView(id = R.id.right_text)
    TextView rightTv;
    @BindView(id = R.id.video_view)
    IjkVideoView video_view;
    @BindView(id = R.id.time)
    TextView timetv;
    private GoogleApiClient client;

    /**
     * Index from the "num" extra, -1 when absent; it names the output file num.jpg, so each
     * capture for one index overwrites the same file.
     */
    public int num;
    String videourl;
    /**
     * Duration in milliseconds as the retriever's metadata string; it stays null until
     * getKeyFramesTosdCard sets it on the loader thread.
     */
    String totalTime;
    Bitmap previewBitmap;
    ThumbAdapter adapter;
    ProgressDialg progressDialg;

    @Override
    public void setRootView() {
        setContentView(R.layout.capture_activity);
    }

    @Override
    public void initData() {
        super.initData();
        // The native helper is set up here and released in onDestroy, so runCommand calls happen
        // between the two.
        FFmpegNativeHelper.init();
        // Reuses the dialog if one exists; it stays up until handler message 2 dismisses it after
        // the thumbnails load.
        if (progressDialg != null) {
            progressDialg.setTitle("加载中...");
            progressDialg.show();
        } else {
            progressDialg = new ProgressDialg(this, "加载中...");
            progressDialg.show();
        }
        num = getIntent().getIntExtra("num", -1);
        videourl = getIntent().getStringExtra("videourl");
        title.setText("选择违章截图");
        rightTv.setText("保存");
        rightTv.setTextColor(getResources().getColor(R.color.taobao_black));
        rightTvBtn.setVisibility(View.VISIBLE);
        preview.setOnClickListener(this);
        rightTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CaptureActivity.this, "保存成功", 0).show();
                // The caller receives result code 3; the frame was already written to disk by the
                // seek bar path, so this only closes the screen.
                setResult(3);
                finish();
            }
        });


        secSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps progress to milliseconds as a percentage of totalTime, e.g. progress 50
                // with totalTime "60000" gives 30000. The value goes through message 0, so ctime
                // is only written on the main thread.
                double p = (double) progress;
                double mu = p / (double) 100 * Double.parseDouble(totalTime);
                int ctime = (int) mu;
                Message msg = new Message();
                msg.arg1 = ctime;
                msg.arg2 = (int) p;
                msg.what = 0;
                handler.sendMessage(msg);

            }

            //开始滑动
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //停止滑动
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressDialg != null) {
                    progressDialg.setTitle("截图中...");
                    progressDialg.show();
                } else {
                    progressDialg = new ProgressDialg(CaptureActivity.this, "截图中...");
                    progressDialg.show();
                }

                // Scales the bar position to the player's duration, e.g. progress 25 of max 100 on
                // a 200000 ms video seeks to 50000.
                long dest = seekBar.getProgress();
                long mMax = video_view.getDuration();
                long sMax = secSeekbar.getMax();
                video_view.seekTo((int) (mMax * dest / sMax));


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The Runnable reads the ctime field when it runs, which is the latest
                        // value the handler stored from message 0.
                        String outFile = Constant.z_constant.Mp4_Cut_path + "/" + num + ".jpg";
                        Log.d("zwh", "获取的时间" + DateUtil.getTimeHHmmss("" + ctime));
                        String time = DateUtil.getTimeHHmmss("" + ctime);
                        String result = "";
                        // ffmpeg runs only for a non-null, whitespace-free path. Otherwise result
                        // stays empty, but message 4 is still posted and the preview reloads
                        // whatever num.jpg already exists.
                        if (isSingleArgument(videourl)) {
                            result = FFmpegNativeHelper.runCommand(
                                    "ffmpeg -ss " + time + " -i " +
                                            videourl + " -f image2 -y " +
                                            outFile);
                        }
                        Log.d("zwh", result);
                        // The 500 ms delay starts after runCommand returns, so message 4 arrives
                        // after the command has finished.
                        handler.sendEmptyMessageDelayed(4, 500);
                        Log.d("zwh", "更新ui-----------------------------------------");
                    }
                }).start();


            }
        });


        // The adapter is built on the initial empty imsgs. getKeyFramesTosdCard replaces that
        // list, so message 2 hands the new one over with setSquareEntities.
        adapter = new ThumbAdapter(this, imsgs);

        listView.setAdapter(adapter);
        listView.setEnabled(false);


        new Thread(new Runnable() {
            @Override
            public void run() {

                // getFrameAtTime takes microseconds, so 1000 means one millisecond into the video;
                // this frame fills the preview through message 3.
                getKeyFrame(videourl, 1 * 1000);

                // A video shorter than 10 seconds makes the step in getKeyFramesTosdCard 0, and
                // the modulo throws ArithmeticException, caught below. RuntimeException covers
                // other failures such as a bad data source. In both cases message 2 is still sent,
                // so the dialog closes.
                try {

                    getKeyFramesTosdCard(videourl);
                } catch (ArithmeticException e) {
                    Log.d("zwh", "被0除，会挂掉");
                } catch (RuntimeException e) {
                    Log.d("zwh", "读取视频失败", e);
                }
                handler.sendEmptyMessage(2);

            }
        }).start();


    }


    /**
     * True only for a non-null string of one or more non-whitespace characters; an empty string or
     * any space makes it false.
     */
    private static boolean isSingleArgument(String value) {
        return value != null && value.matches("\\S+");
    }

    /**
     * Reads one frame into previewBitmap and signals message 3. Any failure in setDataSource or
     * decoding is swallowed, leaving the preview unchanged, and release runs either way.
     */
    public void getKeyFrame(String filePath, long time) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);

            previewBitmap = retriever.getFrameAtTime(time);
            handler.sendEmptyMessage(3);

        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    List<String> imsgs = new ArrayList<>();

    /**
     * Splits the video into ten steps by whole seconds and writes the closest sync frame at each
     * step as a quality-30 JPEG, collecting the paths in a fresh imsgs list. For example, 65000 ms
     * gives total 65 and step 6, so frames are taken at 6, 12, …, 60 seconds: ten files.
     */
    public void getKeyFramesTosdCard(String dataPath) throws ArithmeticException {
        imsgs = new ArrayList<>();
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(dataPath);
        totalTime = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.d("zwh", "视频时间毫秒数=" + totalTime + "转换之后=" + DateUtil.getTimemmss(totalTime));
        int ssum = Integer.valueOf(totalTime);
        int total = ssum / 1000;
        // Integer division, so any video under 10 seconds gives 0 here.
        int meige = total / 10;
        FileUtils.makeDir(Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER);

        for (int i = 1; i <= total; i++) {
            if (i % meige == 0) {//每隔几秒取

                // Seconds are converted to microseconds for getFrameAtTime.
                Bitmap bitmap = media.getFrameAtTime(i * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                String path = (Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER + i + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The path is added even when the write failed, because the add sits outside the
                // try.
                imsgs.add(path);
            }
        }


    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main looper; every view update from the worker threads goes through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Stores the time derived from the bar position, which the next screenshot
                    // thread reads.
                    ctime = msg.arg1;

                    break;
                case 2:
                    if (totalTime != null) {
                        timetv.setText(DateUtil.getTimemmss(totalTime));
                    }
                    // Passes in the list built by the loader thread, which replaced the one given
                    // to the constructor.
                    adapter.setSquareEntities(imsgs);
                    adapter.notifyDataSetChanged();
                    if (progressDialg != null && progressDialg.isShowing()) {
                        progressDialg.dismiss();//关闭ProgressDialog
                    }
                    break;
                case 3:

                    if (previewBitmap != null) {
                        preview.setImageBitmap(previewBitmap);
                    }
                    break;
                case 4:
                    // Skips view work once the activity is finishing, since this message can
                    // arrive 500 ms after the command ends.
                    if (!isFinishing()) {
                        if (progressDialg.isShowing()) {
                            progressDialg.dismiss();//关闭ProgressDialog
                        }
                        String outFile = Constant.z_constant.Mp4_Cut_path + "/" + num + ".jpg";
                        // The output path is the same for every capture, so both caches are
                        // cleared to make ImageLoader read the newly written file rather than an
                        // earlier cached frame.
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        // onClick reads this tag to build the preview URL.
                        preview.setTag(outFile);
                        ImageLoader.getInstance().displayImage("file://" + outFile, preview, ImageOptionUtils.getf1OptionNoLoadandOril(R.color.black));
                    }

                    break;
                default:
                    break;
            }
        }
    };
    private int ctime;


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.preview:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                Data item = new Data();
                // Sends the captured file to activity_img_preview as a serializable Data item
                // under the key "item".
                item.setUrl("file://" + preview.getTag());
                bundle.putSerializable("item", item);
                intent.putExtras(bundle);
                intent.setClass(this, activity_img_preview.class);
                this.startActivity(intent);

                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();


    }

    public void onStop() {
        super.onStop();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the init call at the start of initData.
        FFmpegNativeHelper.uninit();


    }

}
