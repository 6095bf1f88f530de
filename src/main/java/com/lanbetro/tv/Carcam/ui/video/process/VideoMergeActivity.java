/*
 * Runs the join off the main thread and reports back through a Handler. initData checks the
 * "items" extra; a worker thread then posts START, calls merge, and posts OK or FAIL according to
 * its result. merge and commonDir find the deepest folder holding every clip, write an ffmpeg
 * concat list there, and check the output file afterwards. On OK the handler opens
 * ProcessShareActivity with outFile as "path" and closes this screen. On FAIL the screen stays
 * open and shows the error.
 */
package com.lanbetro.tv.Carcam.ui.video.process;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.video.process.util.FFUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Joins the videos chosen in SelectMergeVideoActivity ("items", in the order they were picked)
 * into one clip in the cut folder through FFUtil, then hands the result on to the share screen.
 */
public class VideoMergeActivity extends BaseActivity {
    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.progress)
    ProgressBar progress;
    @BindView(id = R.id.tv_merge_state)
    TextView tvState;

    private List<MachineBitmap> items;
    /** Path of the joined clip, once made. */
    String outFile;

    private final int MESSAGE_MERGE_START = 1;
    private final int MESSAGE_MERGE_OK = 2;
    private final int MESSAGE_MERGE_FAIL = 3;

    /**
     * The Handler is built on the main thread along with the activity, so its messages are handled
     * there. The worker thread never touches views itself.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The worker can finish after the user has left, so the update is dropped instead of
            // touching a closing screen.
            if (isFinishing()) return;
            switch (msg.what) {
                case MESSAGE_MERGE_START:
                    progress.setVisibility(View.VISIBLE);
                    tvState.setText("视频生成中...");
                    break;
                case MESSAGE_MERGE_OK:
                    // merge assigns outFile before the OK message is sent, so it is already set
                    // when this case reads it.
                    progress.setVisibility(View.GONE);
                    tvState.setText(outFile);
                    Toast.makeText(VideoMergeActivity.this, "合成完成", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(VideoMergeActivity.this, ProcessShareActivity.class);
                    i.putExtra("path", outFile);
                    startActivity(i);
                    finish();
                    break;
                case MESSAGE_MERGE_FAIL:
                    progress.setVisibility(View.GONE);
                    tvState.setText("合成失败");
                    Toast.makeText(VideoMergeActivity.this, "合成失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_video_merge);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData() {
        super.initData();
        titleTv.setText("视频合成");
        items = (List<MachineBitmap>) getIntent().getSerializableExtra("items");
        // With fewer than two clips there is nothing to join, so the screen closes without
        // starting the worker.
        if (items == null || items.size() < 2) {
            Toast.makeText(this, "请至少选中2个视频", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MESSAGE_MERGE_START);
                // merge runs on this worker thread. START is queued first, so the progress bar
                // shows before the result arrives.
                handler.sendEmptyMessage(merge() ? MESSAGE_MERGE_OK : MESSAGE_MERGE_FAIL);
            }
        }).start();
    }

    /**
     * Writes an ffmpeg concat list in the folder holding all the clips (names relative to it, as
     * the concat reader accepts them) and joins the clips into a new "EDT" clip.
     */
    boolean merge() {
        File dir = null;
        // Folds each clip's folder into the running common ancestor; for example, /sdcard/A/x.mp4
        // and /sdcard/B/y.mp4 give /sdcard.
        for (MachineBitmap item : items) {
            File parent = new File(item.getFilePath()).getAbsoluteFile().getParentFile();
            dir = dir == null ? parent : commonDir(dir, parent);
        }
        // dir is null only when a clip has no parent folder or the clips have no common ancestor.
        if (dir == null) return false;
        FileUtils.makeDir(Constant.z_constant.Mp4_Cut_path);
        String name = "EDT" + DateUtil.getTimeByLong(System.currentTimeMillis() + "", "yyyyMMddHHmmss") + "_merge.MP4";
        File out = new File(Constant.z_constant.Mp4_Cut_path, name);
        File list = new File(dir, "merge_list.txt");
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(list), "UTF-8");
            try {
                String base = dir.getAbsolutePath() + File.separator;
                for (MachineBitmap item : items) {
                    String path = new File(item.getFilePath()).getAbsolutePath();
                    // Stripping the base prefix keeps only the part below dir, so the example
                    // above writes file 'A/x.mp4' and then file 'B/y.mp4', in pick order.
                    w.write("file '" + path.substring(base.length()) + "'\n");
                }
            } finally {
                w.close();
            }
            FFUtil.mergeFromFile(list.getAbsolutePath(), out.getAbsolutePath());
        } catch (IOException e) {
            Log.e("VideoMergeActivity", e.toString());
        } finally {
            // The list file is removed whether or not the join worked.
            list.delete();
        }
        if (out.exists() && out.length() > 0) {
            outFile = out.getAbsolutePath();
            return true;
        }
        // An empty output file is removed so that a failed join leaves nothing in the cut folder.
        out.delete();
        return false;
    }

    /**
     * Walks up from a until it reaches a folder that contains b. Adding a trailing separator on
     * both sides stops /sdcard/A from matching /sdcard/AB. A root path that already ends in the
     * separator does not get a second one.
     */
    private static File commonDir(File a, File b) {
        for (File d = a; d != null; d = d.getParentFile()) {
            String prefix = d.getAbsolutePath().endsWith(File.separator) ? d.getAbsolutePath() : d.getAbsolutePath() + File.separator;
            if ((b.getAbsolutePath() + File.separator).startsWith(prefix)) return d;
        }
        return null;
    }
}
