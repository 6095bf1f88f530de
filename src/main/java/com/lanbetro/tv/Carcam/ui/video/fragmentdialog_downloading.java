/*
 * Downloads a set of online videos, each with its cover image, one after another on a background
 * thread. While it runs, a non-cancelable dialog shows "current/total" text and a per-file
 * percentage bar. setVideoList must be called before the dialog is created, because onCreate
 * starts the loop over that set at once. For each item the cover goes to the thumbnail folder, and
 * the video is written as a ".tmp" file that is renamed when complete, before OnDownLoadSuccess is
 * reported. The Stop flag, set by the dialog's button, is read between items and after every
 * chunk.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class fragmentdialog_downloading extends DialogFragment {
    private final String TAG = "fragmentdialog_downloading";
    private SeekBar SeekBar_progress;
    private String targetFileDirectorPath;
    private TextView tv_progress; //进度文字

    public void setTargetFileDirectorPath(String targetFileDirectorPath) {
        this.targetFileDirectorPath = targetFileDirectorPath;
    }

    /**
     * Must be set before onCreate, because the download loop iterates this set directly.
     */
    public void setVideoList(Set<OnlineVideoBean> videoList) {
        VideoList = videoList;
    }

    private Set<OnlineVideoBean> VideoList;

    public interface FragmentCallback {
        void OnDownLoadSuccess(final String urlFileName,final String videoType);

        void OnDismiss();
    }

    private FragmentCallback fragmentCallback;

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    /**
     * Written by the button on the UI thread and read by the background download loop.
     */
    private boolean Stop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The work is emitted on the io scheduler and observed on the main thread, so only the
        // subscriber below touches views.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                int i = 0;
                for (OnlineVideoBean item : VideoList) {
                    if (Stop) break;
                    i++;
                    // Computed before the item's downloads start, so the third of five items shows
                    // "3/5" while it is downloading.
                    String progress = String.valueOf(i) + "/" + VideoList.size();
                    subscriber.onNext(progress);
                    boolean iconresult = false;
                    //使用文件名来保存视频封面图
                    iconresult = downloadFile(item.getCover_url(), Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER, StringUtil.getNameWithoutMP4(item.getFilename()));
                    Log.e(TAG, "下载" + item.getFilename() + "封面图结果 : " + iconresult);
                    boolean result = false;
                    // The ".tmp" suffix keeps an unfinished video from carrying its final name;
                    // downloadFile strips it only after the stream ends.
                    result = downloadFile(item.getMp4_url(), item.getSetTargetFileDirectorPath(), item.getFilename() + ".tmp");
                    Log.e(TAG, "下载" + item.getFilename() + "视频结果 :" + result);
                    if (result == true) {
                        // Called on the io thread, not the main thread.
                        fragmentCallback.OnDownLoadSuccess(item.getFilename(), item.getVideoType());
                    }
                }
                // Reached after the last item or after a Stop break.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        if (fragmentCallback != null) fragmentCallback.OnDismiss();
                        // The button may already have dismissed the dialog, so dismiss is only
                        // called while it is still visible.
                        if (fragmentdialog_downloading.this.isVisible()) dismiss();

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(String o) {
                        tv_progress.setText(o);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and outside touches cannot close the dialog; only the button below ends it.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialogfragment_downloadvideo, null);
        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        SeekBar_progress = (SeekBar) view.findViewById(R.id.SeekBar_progress);

        Button certain = (Button) view.findViewById(R.id.certain);
        certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running loop halts at its next chunk or item check. When the loop then
                // completes, onCompleted calls OnDismiss again, so the callback can receive it
                // twice.
                Stop = true;
                if (fragmentCallback != null)
                    fragmentCallback.OnDismiss();
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued progress messages so none reaches the SeekBar after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private final int MESSAGE_REFRESH_PROGRESS = 1;

    /**
     * Created with the constructing thread's looper; it receives whole percentages from
     * downloadFile and moves the SeekBar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_PROGRESS:
                    int index = (int) msg.obj;
                    SeekBar_progress.setProgress(index);
                    break;
            }
        }
    };


    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops a sibling such as "/a/videos2/x" from matching the base "/a/videos". Any IOException
     * counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when the whole response body was written and, for ".tmp" names, the rename
     * was attempted. Names containing "(" are skipped, and the target directory is created when
     * absent.
     */
    private boolean downloadFile(String targetUrl, String targetFilePath, String fileName) {

        Log.e(TAG, "正在下载:" + targetUrl);
        if (fileName.contains("(")) {
            Log.e(TAG, "视频名字有括号，跳过不下");
            return false;
        } else {
            File targetFileDirectory = new File(targetFilePath);
            if (!targetFileDirectory.exists()) targetFileDirectory.mkdirs();
            File targetFile = new File(targetFilePath, fileName);
            if (!isInsideDirectory(targetFileDirectory, targetFile)) {
                Log.e(TAG, "视频名字不在目标目录内，跳过不下");
                return false;
            }
            // A directory occupying the target name is deleted, which only works when it is empty,
            // and then replaced by an empty file.
            if (targetFile.isDirectory()) {
                targetFile.delete();
                try {
                    targetFile.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
            RandomAccessFile randomFile = null;
            InputStream is = null;
            try {
                // Opens for writing from offset 0; if this fails, false is returned before any
                // network access.
                randomFile = new RandomAccessFile(targetFilePath + File.separator + fileName, "rw");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "RandomFile : " + e.toString());
                return false;
            }


            try {
                URL url = new URL(targetUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Connect timeout is 2 seconds and each read may block up to 5 seconds.
                con.setConnectTimeout(2 * 1000);
                con.setReadTimeout(5 * 1000);
                // getResponseCode opens the connection; error statuses make getInputStream throw,
                // which goes to the catch and deletes the file.
                Log.e(TAG, con.getResponseCode() + "状态码");
                is = con.getInputStream();
                int len = 0;
                byte[] b = new byte[1024 * 5];
                int countLength = 0;
                // The default of 1 avoids dividing by zero when no length header is found. The
                // percentage then grows past 100, for example 5120 bytes gives 512000.
                int contentLength = 1;
                Map<String, List<String>> headerFields = con.getHeaderFields();
                List<String> stringList = headerFields.get("content-Length");
                if (stringList == null || stringList.isEmpty()) {
                    // 没有长度信息时保持默认值 1
                } else {
                    String s = stringList.get(0);
                    // A length above Integer.MAX_VALUE makes parseInt throw, so the download fails
                    // and the file is deleted.
                    contentLength = Integer.parseInt(s);
                }
                while ((len = is.read(b)) != -1) {
                    randomFile.write(b, 0, len);
                    countLength += len;
                    float restLength = countLength;
                    // With a length of 1,000,000, after 500,000 bytes f is 50, and the cast
                    // truncates 0.512 to 0.
                    float f = (restLength / (float) contentLength * 100.00F);
                    Message message = Message.obtain();
                    message.what = MESSAGE_REFRESH_PROGRESS;
                    message.obj = (int) f;
                    // One message is sent per chunk of up to 5120 bytes.
                    handler.sendMessage(message);

                    if (Stop) {
                        // Returns before the rename, leaving the partial ".tmp" file on disk;
                        // finally still closes both streams.
                        return false;
                    }
                }
                if (fileName.endsWith(".tmp")) {
                    String absolutePath = targetFile.getAbsolutePath();
                    // Cuts at the first ".tmp", so "clip.mp4.tmp" becomes "clip.mp4"; cover files
                    // have no suffix and are written in place.
                    FileUtils.renameToNewFile(absolutePath, absolutePath.substring(0, absolutePath.indexOf(".tmp")));
                }
                Log.d("zwh", "视频下载成功？？？？？");
                return true;
            } catch (Exception e1) {
                Log.d("zwh", "url错误" + e1.toString());
                // Removes the partial file on any failure. An out-of-space message is broadcast on
                // EventBus as a BusEvent.
                SomeUtils.deleteFile(targetFile.getAbsolutePath());
                e1.printStackTrace();
                if (e1.toString().contains("ENOSPC")) {
                    //FileSystem has no space
                    EventBus.getDefault().post(new BusEvent("ENOSPC"));
                }
                return false;
            } finally {
                Log.e(TAG, fileName + "__ok");
                try {
                    // randomFile is non-null here, because an open failure returned before this
                    // try.
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (is != null) try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
