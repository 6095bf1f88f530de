package com.lanbetro.tv.Carcam.ui.share;

import android.widget.ExpandableListView;
import android.widget.GridView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The violation video chooser groups an edited clip with the recordings of its day. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoChooserTest {

    @Test
    public void anEditedClipIsListedUnderItsDay() throws Exception {
        // Both names carry the same day, 20240101, so the cut clip and the loop recording should
        // land in one group.
        File cut = new File(Constant.z_constant.Mp4_Cut_path, "EDT20240101120000_0.MP4");
        File loop = new File(Constant.z_constant.Mp4_New_Loop_path, "20240101090000_N.MP4");
        for (File f : new File[]{cut, loop}) {
            // The folders may not exist yet in the test sandbox, and Files.write fails without its
            // parent folder.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), "video bytes".getBytes("UTF-8"));
        }
        activity_local_video chooser = Robolectric.buildActivity(activity_local_video.class).setup().get();
        final ExpandableListView list = (ExpandableListView) chooser.findViewById(R.id.expandList);
        // The adapter is set only when loading has finished. Reading it before then would give
        // null.
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });

        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Builds the first group's only child with no view to reuse. That child's grid is the
        // day's video list, and it should hold both files.
        GridView day = (GridView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.gridview);
        assertEquals(2, day.getAdapter().getCount());
    }

    @Test
    public void aFolderThatCannotBeListedIsSkipped() throws Exception {
        File loop = new File(Constant.z_constant.Mp4_New_Loop_path, "20240101090000_N.MP4");
        loop.getParentFile().mkdirs();
        Files.write(loop.toPath(), "video bytes".getBytes("UTF-8"));
        // a plain file where the monitor folder belongs: listFiles returns null for it
        File monitor = new File(Constant.z_constant.Mp4_New_Monitor_path);
        // Removes whatever sits at that path, such as an empty folder, so the write below can
        // create a plain file there.
        monitor.delete();
        Files.write(monitor.toPath(), new byte[0]);
        activity_local_video chooser = Robolectric.buildActivity(activity_local_video.class).setup().get();
        final ExpandableListView list = (ExpandableListView) chooser.findViewById(R.id.expandList);
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        // The stray file is removed before the assertion, so it is gone even if the check fails.
        monitor.delete();
        // The loop folder's day still shows, so listing went on past the unreadable folder instead
        // of stopping.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }
}
