/*
 * Exercises the TabMedia fragment's local album. The fragment scans the photo and loop-video
 * folders, records each file in an album database table and shows one list row per day. It also
 * deletes a selected day, and on refresh copies pictures from CameraStandIn, skipping any already
 * recorded as downloaded. Each test wipes the media folders, hosts the fragment in a small
 * activity and calls settle before reading views or counting rows. Shared static state is put back
 * in finally blocks or teardown.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.NoteAlbum;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumDataBaseImpl;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.ui.tab.tab3ex.TabAlbumBase;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshViewState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import standin.camera.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TabMediaTest {
    static {
        // Runs once when the class loads, ahead of every test, so the camera address is loopback
        // from the start.
        System.setProperty("carcam.camera.ip", "127.0.0.1");
    }


    /**
     * TabMedia is hosted by an activity that implements TabAlbumBase.BackHandlerInterface. The
     * selection callback is not needed by these tests, so it does nothing.
     */
    public static class Host extends FragmentActivity implements TabAlbumBase.BackHandlerInterface {
        @Override
        public void setSelectedFragment(TabAlbumBase tabmediaFolder) {
        }
    }

    /**
     * Deletes a file or a whole tree, children first, because File.delete fails on a directory
     * that is not empty. A missing path gives null children and a delete that does nothing.
     */
    private static void wipe(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                wipe(c);
            }
        }
        f.delete();
    }

    @org.junit.Before
    public void clean() {
        // Every test starts with empty photo, capture and loop-video folders, because files left
        // by an earlier test would change the list and row counts.
        org.videolan.libvlc.VLCApplication.getInstrance().ip = "127.0.0.1";
        wipe(new File(Constant.z_constant.Image_New_sd_path));
        wipe(new File(Constant.SDPath.IMAGE_CAPTURE_SD_FILE));
        wipe(new File(Constant.z_constant.Mp4_New_Loop_path));
    }

    @After
    public void tearDown() {
        CameraStandIn.stop();
        // EventBus is shared by the tests: its main-thread deliveries must run before the looper is reset.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Creates the folder if needed and writes a short fixed byte sequence under the given name.
     * The tests depend on the day-prefixed name, not on the content.
     */
    private static File jpg(String dir, String name) throws Exception {
        File d = new File(dir);
        d.mkdirs();
        File f = new File(d, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        out.close();
        return f;
    }

    private static TabMedia start() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TabMedia tab = new TabMedia();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    /** Lets the tab's worker threads finish and its handler messages run, then lays the views out. */
    private static void settle(TabMedia tab, int rounds) throws Exception {
        // Each round gives the fragment's worker threads 100 ms and then drains the main looper,
        // so 20 rounds allow about two seconds.
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = tab.getView();
        // An exact 1080 by 1920 measure and layout makes the ListView create its visible row
        // views, which the delete test reaches through getChildAt.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static int rows(String table) {
        // Opens a fresh readable handle on the album database, counts every row of the named
        // table, and closes both the cursor and the database each time.
        SQLiteDatabase db = new AlbumDataBaseImpl(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.query(table, null, null, null, null, null, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void listsLocalPhotosByDayAndDeletesTheSelectedDay() throws Exception {
        File a = jpg(Constant.z_constant.Image_New_sd_path, "20240101120000.JPG");
        File b = jpg(Constant.z_constant.Image_New_sd_path, "20240101130000.JPG");
        File c = jpg(Constant.z_constant.Image_New_sd_path, "20240102090000.JPG");
        TabMedia tab = start();
        settle(tab, 20);

        ListView lv = (ListView) tab.getView().findViewById(R.id.lv_localImage);
        // Three files over two day prefixes give two list rows, one per day, but three iTable
        // rows, one per file.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(3, rows("iTable"));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.container_no_media_tip).getVisibility());

        tab.getView().findViewById(R.id.share_container).performClick();
        settle(tab, 1);
        // select every photo of the first row (one day), then delete
        ViewGroup firstRow = (ViewGroup) lv.getChildAt(0);
        firstRow.findViewById(R.id.muti_select).performClick();
        tab.getView().findViewById(R.id.back).performClick();
        settle(tab, 20);

        // The test does not fix which day comes first. Deleting the two-file day leaves 1 file and
        // deleting the one-file day leaves 2. Either passes, as long as disk and iTable agree and
        // one day row remains.
        int left = (a.exists() ? 1 : 0) + (b.exists() ? 1 : 0) + (c.exists() ? 1 : 0);
        assertEquals(rows("iTable"), left);
        assertTrue(left == 1 || left == 2);
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void listsLocalLoopVideosByDay() throws Exception {
        jpg(Constant.z_constant.Mp4_New_Loop_path, "20240101120000_N.MP4");
        jpg(Constant.z_constant.Mp4_New_Loop_path, "20240101123000_N.MP4");
        jpg(Constant.z_constant.Mp4_New_Loop_path, "20240102090000_N.MP4");
        TabMedia tab = start();
        // the running app handles onResume's rescan message at once, while the first scan still counts
        ShadowLooper.idleMainLooper();
        settle(tab, 20);

        assertEquals(3, rows("cTable"));
        assertEquals(2, ((ListView) tab.getView().findViewById(R.id.lv_localVideo)).getAdapter().getCount());
    }

    @Test
    public void emptyFolderShowsTheEmptyState() throws Exception {
        TabMedia tab = start();
        settle(tab, 10);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.container_no_media_tip).getVisibility());
        assertEquals(0, ((ListView) tab.getView().findViewById(R.id.lv_localImage)).getAdapter().getCount());
    }

    @Test
    public void pullToRefreshSyncsTheCamerasAlarmPictures() throws Exception {
        File media = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "camera");
        jpg(new File(media, "photo").getPath(), "20240103080000.JPG");
        CameraStandIn.start(media);
        TabMedia tab = start();
        settle(tab, 5);

        XRefreshView xrv = (XRefreshView) tab.getView().findViewById(R.id.xrefreshview);
        // The refresh listener is private, so it is read by reflection and its onRefresh is called
        // directly, skipping the pull gesture.
        Field f = XRefreshView.class.getDeclaredField("listener");
        f.setAccessible(true);
        ((XRefreshView.XRefreshViewListener) f.get(xrv)).onRefresh();
        File synced = new File(Constant.z_constant.Image_New_sd_path, "20240103080000.JPG");
        // Polls for up to 100 settle rounds, about ten seconds, until the file is copied and
        // diTable has a row for it.
        for (int i = 0; i < 100 && (!synced.exists() || rows("diTable") == 0); i++) {
            settle(tab, 1);
        }
        settle(tab, 5);

        // The picture must end up in the local photo folder with no .tmp sibling left behind. It
        // must also be recorded once in diTable and once in iTable and appear as one day row.
        assertTrue(synced.exists());
        assertFalse(new File(synced.getPath() + ".tmp").exists());
        assertEquals(1, rows("diTable"));
        assertEquals(1, rows("iTable"));
        assertEquals(1, ((ListView) tab.getView().findViewById(R.id.lv_localImage)).getAdapter().getCount());
    }

    @Test
    public void aFailedPictureListRequestStopsThePullToRefresh() throws Exception {
        // linked to the camera, but no camera answers the picture list request
        Constant.CarRecordContant.bConnected = true;
        try {
            TabMedia tab = start();
            settle(tab, 5);
            XRefreshView xrv = (XRefreshView) tab.getView().findViewById(R.id.xrefreshview);
            // A down at y 0, a move to y 500 and an up at the same spot form a pull long enough to
            // enter the refreshing state, which the next assertion requires.
            xrv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            xrv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 500, 0));
            xrv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 500, 0));
            assertEquals(XRefreshViewState.STATE_REFRESHING, xrv.getHeaderState());
            // Polls for up to 50 rounds for the header to leave the refreshing state after the
            // unanswered request fails.
            for (int i = 0; i < 50 && xrv.getHeaderState() == XRefreshViewState.STATE_REFRESHING; i++) {
                settle(tab, 1);
            }
            assertEquals(XRefreshViewState.STATE_NORMAL, xrv.getHeaderState());
        } finally {
            // bConnected is static and shared by every test, so it is reset here even if an
            // assertion above failed.
            Constant.CarRecordContant.bConnected = false;
        }
    }

    /** Counts down when the sync thread reports that it is done. */
    public static class SyncDone {
        /**
         * Reaches zero on the first NoteAlbum event whose tag is Complete in any letter case;
         * later events leave it there.
         */
        final CountDownLatch done = new CountDownLatch(1);

        public void onEvent(NoteAlbum event) {
            if ("Complete".equalsIgnoreCase(event.getTag())) {
                done.countDown();
            }
        }
    }

    @Test
    public void aPictureSyncedBeforeIsNotFetchedAgain() throws Exception {
        File media = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "camera");
        jpg(new File(media, "photo").getPath(), "20240103080000.JPG");
        // Marks the camera's only picture as downloaded before the sync starts, so the refresh has
        // to skip it.
        new AlbumMatchingDataHelper(org.robolectric.RuntimeEnvironment.getApplication()).recordImageDownloaded("20240103080000.JPG");
        CameraStandIn.start(media);
        TabMedia tab = start();
        settle(tab, 2);
        SyncDone sync = new SyncDone();
        EventBus.getDefault().register(sync);
        try {
            XRefreshView xrv = (XRefreshView) tab.getView().findViewById(R.id.xrefreshview);
            Field f = XRefreshView.class.getDeclaredField("listener");
            f.setAccessible(true);
            ((XRefreshView.XRefreshViewListener) f.get(xrv)).onRefresh();
            // Waits up to 50 times 100 ms for the Complete event and drains the main looper
            // between waits, because the events may be delivered on the main thread.
            for (int i = 0; i < 50 && !sync.done.await(100, TimeUnit.MILLISECONDS); i++) {
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // EventBus.getDefault is shared across tests, so the subscriber is removed even when
            // the wait fails.
            EventBus.getDefault().unregister(sync);
        }
        settle(tab, 3);

        // The sync ran to completion yet copied nothing, and diTable still holds only the record
        // made before the refresh.
        assertEquals(0, sync.done.getCount());
        assertFalse(new File(Constant.z_constant.Image_New_sd_path, "20240103080000.JPG").exists());
        assertEquals(1, rows("diTable"));
    }
}
