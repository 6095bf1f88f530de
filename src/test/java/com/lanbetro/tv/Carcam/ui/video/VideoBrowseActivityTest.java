/*
 * Drives VideoBrowseActivity against CameraStandIn, which serves a temporary folder of zero-filled
 * recordings and thumbnails from the local host. setUp builds the folder, starts the camera, marks
 * the app as connected, and binds a Robolectric-built TCPCommService, then waits until that
 * service reports its socket connected. tearDown destroys the service and waits until its socket
 * and every TCPCommService inner-class thread are gone, so the next test starts clean. Each test
 * finds grids inside the ViewPager's pages with page and polls with waitFor, which keeps draining
 * the main looper while background network work completes. Files added to the folder mid-test
 * appear only after pull refreshes a list.
 */
package com.lanbetro.tv.Carcam.ui.video;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.SocketEx;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshViewState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.camera.CameraStandIn;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/** The camera file browser against the camera stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowseActivityTest {
    static {
        // This is set in a static block when the class loads, before any setUp or test runs, so
        // the property already holds the local address when it is read.
        System.setProperty("carcam.camera.ip", "127.0.0.1");
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File media;
    private ServiceController<TCPCommService> tcp;

    @Before
    public void setUp() throws Exception {
        // The app also reads the camera address from VLCApplication's instance, so that is pointed
        // at the local host too.
        VLCApplication.getInstrance().ip = "127.0.0.1";
        // The subfolder decides the page. Files in common go to the loop grid, or to monitoring
        // when the name ends in P.MP4; files in alarm go to exception; files in back go to the
        // rear page.
        media = tmp.newFolder("camera");
        // Each video is zero-filled to the given length, because the tests check only names,
        // counts and downloaded sizes.
        video("common/20240101120000_60.MP4", 2000);
        video("common/20240101121000_60P.MP4", 2000);     // ends in P.MP4: monitoring page
        video("alarm/20240101120130_30A.MP4", 2000);      // trigger A: exception page
        video("back/20240101120000_60.MP4", 2000);
        video("back/20240101120100_60.MP4", 2000);
        // There is one thumbnail per distinct file stem. Both back files share stems with the
        // others, so four thumbnails cover all five videos.
        for (String name : new String[]{"20240101120000_60", "20240101121000_60P", "20240101120130_30A", "20240101120100_60"}) {
            write(new File(media, "thumb/" + name + ".jpg"), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // CameraStandIn must be serving before the TCP service below connects, or the wait at the
        // end of setUp times out.
        CameraStandIn.start(media);
        // on the camera's Wi-Fi: the app's TCP link connects, bound the way the screen binds it
        Constant.CarRecordContant.bConnected = true;
        // This is cleared so the wait below only passes once the service sets the flag itself, not
        // on a value left by an earlier test.
        Constant.CarRecordContant.bTCPCommSocketConnected = false;
        Application app = RuntimeEnvironment.getApplication();
        // The service is only created here, not started, and it is built outside the activity so
        // the test holds the controller it later destroys.
        tcp = Robolectric.buildService(TCPCommService.class).create();
        // Registering the service's binder makes the activity's bindService for this component
        // reach this same instance, the connection the test waits on.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TCPCommService.class), tcp.get().onBind(null));
        // Waits up to 8 seconds for the service's own thread to set the connected flag.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Constant.CarRecordContant.bTCPCommSocketConnected;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        try {
            // tcp stays null if setUp failed before building the service.
            if (tcp != null) tcp.destroy();
            // the link's own thread closes the socket as it ends; the next test must not share it
            // (its reader thread closes the shared socket once more as it ends: wait for it too)
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Teardown is not done while the shared SocketEx singleton still holds a
                    // socket.
                    if (SocketEx.getInstance().getSocket() != null) return false;
                    // Teardown is also not done while any thread's stack holds a frame from a
                    // TCPCommService inner or anonymous class, recognised by the '$' after the
                    // class name.
                    for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                        for (StackTraceElement e : stack) {
                            if (e.getClassName().startsWith(TCPCommService.class.getName() + "$")) return false;
                        }
                    }
                    return true;
                }
            });
        } finally {
            // The finally block resets the shared flags and stops CameraStandIn even when the wait
            // times out, so a failed teardown does not leave the camera running into the next
            // test.
            Constant.CarRecordContant.bConnected = false;
            Constant.CarRecordContant.bTCPCommSocketConnected = false;
            CameraStandIn.stop();
        }
    }

    @Test
    public void listsLoopEventAndRearVideosAndRefreshesOnPull() throws Exception {
        // setup() creates, starts and resumes the activity, and the lists then load from the
        // camera in the background.
        final VideoBrowseActivity activity = Robolectric.buildActivity(VideoBrowseActivity.class).setup().get();
        final GridView loop = (GridView) page(activity, R.id.gv_loop);
        final GridView monitoring = (GridView) page(activity, R.id.gv_monitoring);
        final GridView exception = (GridView) page(activity, R.id.gv_exception);
        // Only the exception count is awaited, so the loop and monitoring grids must already be
        // filled when they are asserted right after.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return exception.getAdapter().getCount() == 1;
            }
        });
        // Each grid shows one item: common holds one plain loop file and one file ending in P.MP4.
        assertEquals(1, loop.getAdapter().getCount());
        assertEquals(1, monitoring.getAdapter().getCount());
        // no relate videos: the empty state shows
        assertEquals(View.VISIBLE, page(activity, R.id.gv_relate_no_tip).getVisibility());
        assertEquals(View.GONE, page(activity, R.id.gv_loop_no_tip).getVisibility());
        // a thumbnail cell is drawn for the camera's video
        View cell = loop.getAdapter().getView(0, null, loop);
        // The cell is built directly from the adapter, and a non-empty time label shows that the
        // item's data was bound into the view.
        assertTrue(((android.widget.TextView) cell.findViewById(R.id.tv_time)).getText().length() > 0);

        // the camera says it has a rear camera: a fifth page with the rear videos
        rearVideos(activity, 2);

        // a new loop video on the camera shows after pulling the list down
        video("common/20240101123000_60.MP4", 2000);
        // A file added to the camera appears in the loop grid only after this pull triggers a
        // reload.
        pull((XRefreshView) page(activity, R.id.XrefreshLoop));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loop.getAdapter().getCount() == 2;
            }
        });
        assertEquals(2, loop.getAdapter().getCount());
    }

    @Test
    public void showsASingleRearVideoAndAPullOnTheRearPageEnds() throws Exception {
        // Deleting one back file before the activity starts leaves exactly one rear video in the
        // first listing.
        new File(media, "back/20240101120100_60.MP4").delete();
        final VideoBrowseActivity activity = Robolectric.buildActivity(VideoBrowseActivity.class).setup().get();
        final GridView rear = rearVideos(activity, 1);

        // a second rear video shows after pulling the rear page down, and the pull ends
        video("back/20240101120100_60.MP4", 2000);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_video)).setCurrentItem(4);
        // Page index 4, the fifth page, is the rear page. It is made the current item before this
        // pull.
        final XRefreshView pull = (XRefreshView) page(activity, R.id.XrefreshSecondaryCamera);
        pull(pull);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions must hold at once: the second rear video is listed and the
                // header has left the refreshing state. A pull that never ends therefore fails by
                // time-out.
                return rear.getAdapter().getCount() == 2
                        && pull.getHeaderState() != XRefreshViewState.STATE_REFRESHING;
            }
        });
    }

    @Test
    public void downloadsTheChosenVideoAndCancelKeepsNoFinishedFile() throws Exception {
        VideoBrowseActivity activity = Robolectric.buildActivity(VideoBrowseActivity.class).setup().get();
        final GridView loop = (GridView) page(activity, R.id.gv_loop);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loop.getAdapter().getCount() == 1;
            }
        });
        // choose mode, pick the loop video, press the download arrow
        activity.findViewById(R.id.share_container).performClick();
        // In choose mode the item click selects the video; outside choose mode, as in the playing
        // test, the same click opens the player.
        loop.performItemClick(null, 0, 0);
        activity.back(activity.findViewById(R.id.backArrow));
        // The download keeps the camera's file name and lands in the app's loop folder.
        final File done = new File(Constant.z_constant.Mp4_New_Loop_path, "20240101120000_60.MP4");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done.exists();
            }
        });
        // 2000 bytes matches the source length, so the whole file arrived, and no .tmp file is
        // left beside it.
        assertEquals(2000, done.length());
        assertFalse(new File(done.getPath() + ".tmp").exists());
        // after the download the camera deletes its copy (delete type 2)
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the camera's folder directly, because the delete happens on the
                // CameraStandIn side once the download is done.
                return !new File(media, "common/20240101120000_60.MP4").exists();
            }
        });

        // the dialog closes and the lists reload: the downloaded video has left the grid
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loop.getAdapter().getCount() == 0;
            }
        });

        // a big video (shown after pulling the list): cancel while it downloads
        video("common/20240101124000_60.MP4", 64 * 1024 * 1024);
        // The loop grid was empty before this refresh, so a count of 1 means the new 64 MiB file
        // is listed.
        pull((XRefreshView) page(activity, R.id.XrefreshLoop));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loop.getAdapter().getCount() == 1;
            }
        });
        activity.findViewById(R.id.share_container).performClick();
        loop.performItemClick(null, 0, 0);
        activity.back(activity.findViewById(R.id.backArrow));
        // Draining the looper lets the download dialog appear so its button can be found.
        shadowOf(Looper.getMainLooper()).idle();
        // While a download runs, the dialog's R.id.certain button acts as the cancel button.
        Button cancel = (Button) activity.dialog.getView().findViewById(R.id.certain);
        cancel.performClick();
        // A fixed pause gives the download thread time to react to the cancel before the files are
        // checked.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // After the cancel there is no finished file in the loop folder, and the camera's copy is
        // still present.
        assertFalse(new File(Constant.z_constant.Mp4_New_Loop_path, "20240101124000_60.MP4").exists());
        assertTrue(new File(media, "common/20240101124000_60.MP4").exists());
    }

    @Test
    public void playsATappedVideoInThePlayerAndSwitchesToFullScreen() throws Exception {
        // a real one-second recording as the loop video
        Files.copy(Paths.get("src/test/resources/camera-media/common/20240101120000_60.MP4"),
                new File(media, "common/20240101120000_60.MP4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        VideoBrowseActivity browser = Robolectric.buildActivity(VideoBrowseActivity.class).setup().get();
        final GridView loop = (GridView) page(browser, R.id.gv_loop);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loop.getAdapter().getCount() == 1;
            }
        });
        // Choose mode is off here, so the tap opens the player and does not select the video.
        loop.performItemClick(null, 0, 0);
        // Robolectric only records the started intent, so the player is built from it by hand.
        Intent play = shadowOf(browser).getNextStartedActivity();
        assertEquals(IjkVideoLocalActivity.class.getName(), play.getComponent().getClassName());
        IjkVideoLocalActivity player = Robolectric.buildActivity(IjkVideoLocalActivity.class, play).setup().get();
        // Android starts a screen in the orientation its manifest entry declares
        player.setRequestedOrientation(player.getPackageManager().getActivityInfo(player.getComponentName(), 0).screenOrientation);

        // play_iconLy starts playback. The duration is known only once the player has opened the
        // file, which is why the wait follows.
        player.findViewById(R.id.play_iconLy).performClick();
        final IjkVideoView video = (IjkVideoView) player.findViewById(R.id.video_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video.getDuration() > 0;
            }
        });
        // 1000 ms matches the one-second recording copied in at the start of this test.
        assertEquals(1000, video.getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the player reads its position each second
        assertTrue(video.isPlaying());

        // rescan switches the player to landscape. back then returns it to portrait without
        // closing the screen, which the isFinishing check confirms.
        player.findViewById(R.id.rescan).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static View page(VideoBrowseActivity a, int id) {
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) a.findViewById(R.id.vp_video);
        vp.setOffscreenPageLimit(vp.getAdapter().getCount());   // every page attached, not only the neighbours
        // ViewPager creates its page views while measuring, so a 480x800 measure makes every page
        // a child before the search.
        vp.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        for (int i = 0; i < vp.getChildCount(); i++) {
            View v = vp.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        // A missing id fails the test at once and never returns null.
        throw new AssertionError("no view " + id);
    }

    private static void pull(XRefreshView v) {
        // Every event shares one down time, and each move's event time is offset by its y value so
        // the times keep rising.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Sends 15 moves, y from 20 to 580 in steps of 40, then lifts at 600: a downward drag of
        // 590 pixels from the press at 10.
        for (int y = 20; y <= 600; y += 40) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    /**
     * setLength makes a file of the requested size without a write loop, so even 64 MiB is quick;
     * the parent folders are created first.
     */
    private void video(String path, int bytes) throws Exception {
        File f = new File(media, path);
        f.getParentFile().mkdirs();
        RandomAccessFile r = new RandomAccessFile(f, "rw");
        r.setLength(bytes);
        r.close();
    }

    private static void write(File f, byte[] b) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream o = new FileOutputStream(f);
        o.write(b);
        o.close();
    }

    /**
     * Polls c every 20 ms for up to 8 seconds and drains the main looper before each check, so UI
     * updates posted by background threads are applied. An exception thrown by c propagates at
     * once, and a time-out throws AssertionError.
     */
    private static void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the rear camera's page and its count videos. */
    private GridView rearVideos(final VideoBrowseActivity activity, final int count) throws Exception {
        // The rear tab turns visible once the camera reports a rear camera. The rear grid is
        // looked up only after that, because page searches the pager's existing children.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.container_navi_secondCamera).getVisibility() == View.VISIBLE;
            }
        });
        final GridView rear = (GridView) page(activity, R.id.gv_secondary_camera);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter can still be null just after the page appears, so it is checked
                // before the count.
                return rear.getAdapter() != null && rear.getAdapter().getCount() == count;
            }
        });
        return rear;
    }
}
