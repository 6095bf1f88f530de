/*
 * Makes two short H.264 clips in the app's cut folder with the system ffmpeg and selects them in
 * SelectMergeVideoActivity. Selecting one clip is refused with a toast; selecting two starts
 * VideoMergeActivity, which writes a joined file of about the summed length and then starts
 * another screen carrying its path. A second test checks that clips are still listed when a
 * non-EDT MP4 sits in the same folder. makeVideo and duration shell out to ffmpeg and ffprobe, and
 * waitFor here allows 20 seconds for the join.
 */
package com.lanbetro.tv.Carcam.ui.video.process;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Choosing cut clips and joining them through FFUtil and the ffmpeg stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoMergeTest {

    @Test
    public void joinsTheChosenClipsAndRefusesFewerThanTwo() throws Exception {
        // Mp4_Cut_path is the app's own cut folder, not a temporary one, so the directory created
        // here is kept.
        File dir = new File(Constant.z_constant.Mp4_Cut_path);
        dir.mkdirs();
        // Clips of 2 and 3 seconds should join into about 5 seconds.
        makeVideo(new File(dir, "EDT20240101120000_0.MP4"), 2);
        makeVideo(new File(dir, "EDT20240101120500_0.MP4"), 3);

        final SelectMergeVideoActivity select = Robolectric.buildActivity(SelectMergeVideoActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) select.findViewById(R.id.expandList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        // The first group's child view holds a GridView of the clips, and the same grid is used
        // for both clicks.
        GridView grid = (GridView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        // With one clip selected, the right button shows the warning toast and starts no activity.
        select.findViewById(R.id.rightTvBtn).performClick();
        assertEquals("请至少选中2个视频", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        // The first selection is kept, so this second click leaves two clips chosen.
        grid.performItemClick(null, 1, 1);
        select.findViewById(R.id.rightTvBtn).performClick();
        Intent merge = shadowOf(select).getNextStartedActivity();
        assertNotNull(merge);
        assertEquals(VideoMergeActivity.class.getName(), merge.getComponent().getClassName());

        final VideoMergeActivity activity = Robolectric.buildActivity(VideoMergeActivity.class, merge).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // outFile stays null until the join finishes, so it serves as the completion
                // signal.
                return activity.outFile != null;
            }
        });
        File out = new File(activity.outFile);
        assertTrue(out.length() > 0);
        // The expected 5.0 is 2 + 3 seconds of input, allowed within half a second.
        assertEquals(5.0, duration(out), 0.5);
        // After joining, the activity starts another screen with the output's absolute path in the
        // "path" extra.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(out.getAbsolutePath(), share.getStringExtra("path"));
    }

    @Test
    public void listsTheCutClipsBesideAnMp4WithoutTheEditMark() throws Exception {
        File dir = new File(Constant.z_constant.Mp4_Cut_path);
        dir.mkdirs();
        File clip = new File(dir, "EDT20240102120000_0.MP4");
        makeVideo(clip, 1);
        File other = new File(dir, "20240102130000_60.MP4");
        // This is an empty MP4 without the EDT prefix, and the list must still build while it is
        // present.
        new java.io.FileOutputStream(other).close();
        // The folder is shared, so finally removes both files and any .tmp file left beside the
        // clip.
        try {
            SelectMergeVideoActivity select = Robolectric.buildActivity(SelectMergeVideoActivity.class).setup().get();
            final ExpandableListView list = (ExpandableListView) select.findViewById(R.id.expandList);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getExpandableListAdapter() != null;
                }
            });
            assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
        } finally {
            other.delete();
            clip.delete();
            new File(clip.getPath() + ".tmp").delete();
        }
    }

    private static void makeVideo(File f, int seconds) throws Exception {
        // testsrc at 10 frames a second makes a silent H.264 video of the given length. -v error
        // keeps ffmpeg's output small, since it is never read.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=10:duration=" + seconds, "-c:v", "libx264", "-f", "mp4",
                f.getAbsolutePath()).redirectErrorStream(true).start();
        // Exit code 0 means ffmpeg wrote the file.
        assertEquals(0, p.waitFor());
    }

    private static double duration(File f) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                f.getAbsolutePath()).start();
        InputStream in = p.getInputStream();
        // The \A delimiter makes next() return the whole output at once, and csv=p=0 prints just
        // the number of seconds.
        Scanner sc = new Scanner(in).useDelimiter("\\A");
        // No output reads as "0" seconds instead of failing in the Scanner.
        String s = sc.hasNext() ? sc.next() : "0";
        p.waitFor();
        return Double.parseDouble(s.trim());
    }

    private static void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
