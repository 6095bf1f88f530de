/*
 * Builds a date-grouped, selectable list of local MP4 recordings. A worker thread scans five
 * recording folders into bitmapList, sorts it, and derives an eight-character key from each
 * entry's file name. It then fills the parallel lists groups and child and writes a JPEG thumbnail
 * beside each video that lacks one. Only after all of that does it send message 1, on which the
 * main-thread handler builds the adapter and expands each group. The right button forwards the
 * selected items to the merge screen, but only when at least two are selected.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.AlbumUtils;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.video.process.VideoMergeActivity;
import com.lanbetro.tv.Carcam.ui.video.process.adapter.ExpandableAdapter;
import com.lanbetro.tv.Carcam.ui.video.process.util.MergaFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 选择违章视频的本地视频列表界面
 */
public class activity_local_video extends BaseActivity {

    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.rightTvBtn)
    RelativeLayout rightTvBtn;
    @BindView(id = R.id.expandList)
    private ExpandableListView expandListView;
    @BindView(id = R.id.progress)
    private ProgressBar progressBar;
    @BindView(id = R.id.right_text)
    TextView right_text;
    private ExpandableAdapter expandableAdapter;

    /**
     * Distinct grouping keys, ordered by sortList so that the largest numeric value comes first;
     * read by the handler only after message 1.
     */
    private List<String> groups;
    /**
     * Parallel to groups: child.get(i) holds every entry whose key equals groups.get(i), in
     * bitmapList's sorted order.
     */
    private List<List<MachineBitmap>> child;
    /**
     * Every scanned entry from all five folders; filled and read on the worker thread.
     */
    private List<MachineBitmap> bitmapList;
    /**
     * Passed on to the adapter. Bundle.getInt returns 0 when extras exist but carry no "type"
     * entry, so the default of 3 survives only when the intent has no extras at all.
     */
    int type = 3;

    @Override
    public void setRootView() {
        setContentView(R.layout.select_merge_activity);
    }

    @Override
    public void initData() {
        // Returning true below consumes the group click, so a group expanded by the handler cannot
        // be collapsed by tapping it.
        super.initData();
        //屏蔽分组条目点击事件，避免分组被收起
        expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        if(getIntent().getExtras()!=null)
        type = getIntent().getExtras().getInt("type");

        titleTv.setText("选择违章视频");
        rightTvBtn.setVisibility(View.GONE);
        // A fresh list on each initData, so scans never append to entries from an earlier run.
        bitmapList = new ArrayList<>();

        // Disk scans and frame extraction run off the main thread; the UI is touched only through
        // the handler, first message 2 and then message 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
                SearchMergaVideo();//搜索已剪切视频
                SearchCommonVideo();
                SearchVideo();//手势视频
                SearchWorrnVideo();//异常视频
                SearchMonitorVideo();//监控视频

                // Sorting happens before grouping, so each child list inherits this order.
                // Collections.sort is stable, so entries that compare equal keep scan order: cut,
                // loop, gesture, exception, monitor.
                sequenceMediaList(bitmapList);
                groups = new ArrayList<>();
                child = new ArrayList<>();
                // Used as a set to drop duplicate keys, with each value equal to its key. HashMap
                // iteration order is unspecified, which is why sortList runs afterwards.
                Map<String, String> groupMap = new HashMap<>();

                for (MachineBitmap machineBitmap : bitmapList) {
                    String date = machineBitmap.getFileName();
                    // Names carrying the three-letter "EDT" prefix take their key from the eight
                    // characters after that prefix; others use the first eight characters.
                    if (date.contains("EDT")) {
                        // Names must be at least eight characters long, or eleven with the prefix,
                        // or substring throws on the worker thread and message 1 is never sent.
                        groupMap.put(date.substring(3, 11), date.substring(3, 11));
                    } else
                        groupMap.put(date.substring(0, 8), date.substring(0, 8));
                }
                for (Map.Entry<String, String> entry : groupMap.entrySet()) {
                    System.out.println(entry.getKey() + "--->" + entry.getValue());
                    groups.add(entry.getKey());
                }
                sortList(groups);
                for (String s : groups) {
                    List<MachineBitmap> bs = new ArrayList<>();
                    // Scans all entries once per group, so the cost is groups times entries.
                    // Deleting "EDT" before taking the first eight characters gives the same key
                    // as the first pass when the prefix leads the name, e.g. "EDT12345678x" and
                    // "12345678y" both land in group "12345678".
                    for (MachineBitmap b : bitmapList) {
                        String date = b.getFileName();
                        if (date.contains("EDT"))
                            date = date.replace("EDT", "");
                        if (s.equals(date.substring(0, 8)))
                            bs.add(b);
                    }
                    child.add(bs);
                }
                // Every thumbnail file is written before the handler is told to build the list.
                getThumb();
                handler.sendEmptyMessage(1);
            }
        }).start();


        rightTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(activity_local_video.this, VideoMergeActivity.class);
                // The Intent is built on every click but started only when two or more items are
                // selected; a null selection counts as too few.
                if (expandableAdapter.getSelItem() == null || expandableAdapter.getSelItem().size() < 2) {
                    Toast.makeText(activity_local_video.this,"请至少选中2个视频",Toast.LENGTH_LONG).show();
                } else {
                    // The cast throws unless the list returned by getSelItem implements
                    // Serializable.
                    i.putExtra("items", (Serializable) expandableAdapter.getSelItem());
                    startActivity(i);
                }


            }
        });
    }

    /**
     * Bubble sort into descending numeric order. Comparing parsed ints puts "10" before "9", which
     * a string comparison would not; for example, ["3","10","7"] becomes ["10","7","3"]. A key
     * that is not a plain integer makes parseInt throw on the worker thread. Eight-digit keys stay
     * below Integer.MAX_VALUE.
     */
    public void sortList(List<String> groups) {
        for (int i = 0; i < groups.size() - 1; i++) {
            for (int j = 0; j < groups.size() - i - 1; j++) {
                if (Integer.parseInt(groups.get(j)) < Integer.parseInt(groups.get(j + 1))) {
                    String temp = groups.get(j);
                    groups.set(j, groups.get(j + 1));
                    groups.set(j + 1, temp);
                }
            }
        }
    }

    /**
     * Entries from the cut folder get video type 5, and their key is the name up to the first
     * underscore, e.g. "abc_def.mp4" gives "abc". A name without an underscore makes indexOf
     * return -1 and substring throw.
     */
    public void SearchMergaVideo() {
        //获取剪切后的数据
        String mp4FilePath = Constant.z_constant.Mp4_Cut_path;
        File file = new File(mp4FilePath);
        // A newly created folder is empty, so listFiles yields an empty array and nothing is
        // added.
        if (!file.exists()) {//文件夹不存在，就创建一下
            file.mkdirs();
            Log.e(TAG, "file is not exist");
        }
        // listFiles returns null when the path is not a readable directory; nothing is added then.
        File[] videos = file.listFiles(new MergaFilter());
        if (videos == null) return;
        for (File f : videos) {
            MachineBitmap bean = new MachineBitmap();
            Log.d("LocalVideo", f.getAbsolutePath());
            bean.setFilePath(f.getAbsolutePath());
            bean.setIfMp4(true);
            bean.setIfDataSepater(false);
            bean.setFilePath(f.getAbsolutePath());
            bean.setRelatedPath(f.getAbsolutePath());
            bean.setVideoType(5);
            bean.setFileName(f.getName().substring(0, f.getName().indexOf("_")));
            Log.d("LocalVideo","循环文件名"+f.getName().substring(0, f.getName().indexOf("_")));
            bitmapList.add(bean);
        }
    }
    /**
     * Loop-folder entries get video type 0. The string from AlbumUtils.turnPathToMonthDayOnly
     * becomes the file name and therefore the grouping key, so it must be at least eight
     * characters long.
     */
    public void SearchCommonVideo() {
        //获取循环录制的数据
        String mp4FilePath = Constant.z_constant.Mp4_New_Loop_path;
        File file = new File(mp4FilePath);
        if (!file.exists()) {
            file.mkdirs();
            Log.e(TAG, "file is not exist");
        }
        File[] videos = file.listFiles(new MergaFilter());
        if (videos == null) return;
        for (File f : videos) {
            MachineBitmap bean = new MachineBitmap();
            Log.d("LocalVideo", f.getAbsolutePath());
            bean.setFilePath(f.getAbsolutePath());
            bean.setIfMp4(true);
            bean.setIfDataSepater(false);
            bean.setFilePath(f.getAbsolutePath());
            bean.setRelatedPath(f.getAbsolutePath());
            bean.setVideoType(0);
            String name = f.getName();
            String dateStr = AlbumUtils.turnPathToMonthDayOnly(f.getAbsolutePath(),false);
            bean.setFileName(dateStr);
            bitmapList.add(bean);
        }
    }
    /**
     * Same steps as the loop scan, reading Mp4_New_Exception_path and tagging entries with video
     * type 2.
     */
    public void SearchWorrnVideo() {
        //获取异常视频的数据
        String mp4FilePath = Constant.z_constant.Mp4_New_Exception_path;
        File file = new File(mp4FilePath);
        if (!file.exists()) {
            file.mkdirs();
            Log.e(TAG, "file is not exist");
        }
        File[] videos = file.listFiles(new MergaFilter());
        if (videos == null) return;
        for (File f : videos) {
            MachineBitmap bean = new MachineBitmap();
            Log.d("LocalVideo", f.getAbsolutePath());
            bean.setFilePath(f.getAbsolutePath());
            bean.setIfMp4(true);
            bean.setIfDataSepater(false);
            bean.setFilePath(f.getAbsolutePath());
            bean.setRelatedPath(f.getAbsolutePath());
            bean.setVideoType(2);
            String name = f.getName();
            String dateStr = AlbumUtils.turnPathToMonthDayOnly(f.getAbsolutePath(),false);
            bean.setFileName(dateStr);
            bitmapList.add(bean);
        }
    }
    /**
     * Same steps as the loop scan, reading Mp4_New_Gesture_path and tagging entries with video
     * type 1.
     */
    public void SearchVideo() {
        //获取手势拍摄后的数据
        String mp4FilePath = Constant.z_constant.Mp4_New_Gesture_path;
        File file = new File(mp4FilePath);
        if (!file.exists()) {
            file.mkdirs();
            Log.e(TAG, "file is not exist");
        }
        File[] videos = file.listFiles(new MergaFilter());
        if (videos == null) return;
        for (File f : videos) {
            MachineBitmap bean = new MachineBitmap();
            Log.d("LocalVideo", f.getAbsolutePath());
            bean.setFilePath(f.getAbsolutePath());
            bean.setIfMp4(true);
            bean.setIfDataSepater(false);
            bean.setFilePath(f.getAbsolutePath());
            bean.setRelatedPath(f.getAbsolutePath());
            bean.setVideoType(1);
            String name = f.getName();
            String dateStr = AlbumUtils.turnPathToMonthDayOnly(f.getAbsolutePath(),false);
            bean.setFileName(dateStr);
            bitmapList.add(bean);
        }
    }
    /**
     * Same steps as the loop scan, reading Mp4_New_Monitor_path and tagging entries with video
     * type 3.
     */
    public void SearchMonitorVideo() {
        //获取监控拍摄后的数据
        String mp4FilePath = Constant.z_constant.Mp4_New_Monitor_path;
        File file = new File(mp4FilePath);
        if (!file.exists()) {
            file.mkdirs();
            Log.e(TAG, "file is not exist");
        }
        File[] videos = file.listFiles(new MergaFilter());
        if (videos == null) return;
        for (File f : videos) {
            MachineBitmap bean = new MachineBitmap();
            Log.d("LocalVideo", f.getAbsolutePath());
            bean.setFilePath(f.getAbsolutePath());
            bean.setIfMp4(true);
            bean.setIfDataSepater(false);
            bean.setFilePath(f.getAbsolutePath());
            bean.setRelatedPath(f.getAbsolutePath());
            bean.setVideoType(3);
            String name = f.getName();
            String dateStr = AlbumUtils.turnPathToMonthDayOnly(f.getAbsolutePath(),false);
            bean.setFileName(dateStr);
            bitmapList.add(bean);
        }
    }

    /**
     * Makes a thumbnail only for non-empty videos without an existing ".tmp" sidecar, so later
     * visits reuse earlier thumbnails. An exception on one entry is logged and the loop moves on
     * to the next.
     */
    public void getThumb() {
        for (MachineBitmap bean : bitmapList) {
            try {
                if (new File(bean.getFilePath()).length() > 0) {
                    if (!new File(bean.getFilePath() + ".tmp").exists()) {
                        // getFrameAtTime takes microseconds, so 1000 * 1 asks for a frame near the
                        // first millisecond of the video.
                        getKeyFrame(bean.getFilePath(), bean.getFilePath() + ".tmp", 1000 * 1);
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Writes the extracted frame as a JPEG at quality 30 to thumbPath. Failures from setDataSource
     * or frame extraction are swallowed without logging, and the finally block releases the
     * retriever on every path.
     */
    public void getKeyFrame(String videoPath, String thumbPath, long timeus) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime(timeus);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(thumbPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Orders entries by MachineBitmap.compareTo. An exception during sorting is logged and
     * swallowed, and the list is then used in whatever order it is left in.
     */
    public static void sequenceMediaList(List<MachineBitmap> list) {//预览列表排序
        if (list.size() == 0) {
            return;
        } else {
            try {
                Collections.sort(list, new Comparator<MachineBitmap>() {
                    @Override
                    public int compare(MachineBitmap lhs, MachineBitmap rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
            } catch (Exception e) {
                Log.e("LocalVideo", "多媒体集合的排序的异常");
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it; this field is
     * initialised with the activity, so messages are handled on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://展开所有组
                    progressBar.setVisibility(View.GONE);
                    // Safe to read groups and child here because message 1 is sent only after the
                    // worker has finished filling them.
                    expandableAdapter = new ExpandableAdapter(activity_local_video.this, groups, child);
                    expandableAdapter.setType(type);
                    expandListView.setAdapter(expandableAdapter);
                    // Every group is opened at once; the group-click listener keeps them from
                    // being collapsed afterwards.
                    for (int i = 0; i < groups.size(); i++) {
                        expandListView.expandGroup(i);
                    }
                    break;
                case 2:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
