package com.lanbetro.tv.Carcam.ui.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.service.zzService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.nio.file.Files;

import standin.camera.CameraStandIn;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * The live preview plays the camera's stream and sends the snapshot, sound-recording and
 * camera-switch commands to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class IjkVideoActivityTest {

    static {
        // Set in a static block, so it is in place before any test method runs.
        System.setProperty("carcam.camera.ip", "127.0.0.1");
    }

    @Before
    public void pointAtTheCameraStandIn() {
        VLCApplication.getInstrance().ip = "127.0.0.1";
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The camera link service a test started; stopped after it so its thread does not outlive the test. */
    private ServiceController<TCPCommService> link;
    /**
     * The picture-fetch service started by the main test, destroyed in tearDown before the link.
     */
    private ServiceController<zzService> sync;

    @After
    public void tearDown() throws Exception {
        if (sync != null) {
            sync.destroy();
        }
        if (link != null) {
            link.destroy();
            // its state thread closes the socket once it sees the stop flag
            long end = System.currentTimeMillis() + 3000;
            while (com.lanbetro.tv.Carcam.framework.net.tcp.SocketEx.getInstance().getSocket() != null
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        CameraStandIn.stop();
        // The flag is static, so it is cleared for the following tests.
        Constant.CarRecordContant.bConnected = false;
    }

    @Test
    public void playsTheCameraStreamAndSendsItsCommands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File media = tmp.newFolder("camera");
        for (String f : new String[]{"live.h264", "system.ini", "device.properties"}) {
            Files.copy(new File("src/test/resources/camera-media", f).toPath(), new File(media, f).toPath());
        }
        new File(media, "photo").mkdirs();
        Files.copy(new File("src/test/resources/camera-media/photo/20240101120130.jpg").toPath(),
                new File(media, "photo/20240101120130.jpg").toPath());
        CameraStandIn camera = com.lanbetro.tv.Carcam.ui.tab.TabRecordDeviceTest.startCamera(media);
        Constant.CarRecordContant.bConnected = true;
        link = Robolectric.buildService(TCPCommService.class).create();
        TCPCommService service = link.get();
        // Binding does not start a service here, so the created instance's binder is registered
        // for the TCPCommService intent and the activity's bind receives it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TCPCommService.class),
                new ComponentName(app, TCPCommService.class), service.onBind(null));
        long end = System.currentTimeMillis() + 10000;
        while (camera.clientCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        // the background service that fetches the pictures the camera announces
        File photo = new File(Constant.z_constant.Image_New_sd_path, "20240101120130.jpg");
        // Removing any earlier copy makes the wait below see only a fresh download.
        photo.delete();
        sync = Robolectric.buildService(zzService.class).create();

        IjkVideoActivity activity = Robolectric.buildActivity(IjkVideoActivity.class).setup().get();
        IjkVideoView video = (IjkVideoView) activity.findViewById(R.id.video_view);
        View progress = activity.findViewById(R.id.progress);
        waitUntilGone(progress);
        // With the spinner gone, the player source must be the front substream on the camera
        // address.
        assertEquals("http://127.0.0.1/livesubstream.h264", video.getmMediaPlayer().getDataSource());
        assertEquals(View.GONE, progress.getVisibility());

        activity.findViewById(R.id.snapShot).performClick();
        // awaitCommand returns null on timeout, and the message names the command that was
        // expected.
        assertNotNull("snapshot", camera.awaitCommand(0x4003, 5000));
        end = System.currentTimeMillis() + 10000;
        // The main looper keeps idling while zzService fetches the announced picture, for up to 10
        // seconds; the bytes must then equal the source photo.
        while (!photo.isFile() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertArrayEquals(Files.readAllBytes(new File("src/test/resources/camera-media/photo/20240101120130.jpg").toPath()),
                Files.readAllBytes(photo.toPath()));

        activity.findViewById(R.id.no_voiceRl).performClick();
        assertNotNull("sound recording off", camera.awaitCommand(0x7007, 5000));

        // The switch changes the data source at once to the back stream, which must be playing
        // once the spinner hides.
        activity.findViewById(R.id.qiehuanBtn).performClick();
        assertEquals("http://127.0.0.1/livesubstreamback.h264", video.getmMediaPlayer().getDataSource());
        waitUntilGone(progress);
        assertTrue(video.isPlaying());
    }

    @Test
    public void rearCameraStreamThatFailsIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.lanbetro.tv.Carcam.ui.tab.TabRecordDeviceTest.startCamera(tmp.newFolder("no-stream"));
        Constant.CarRecordContant.bConnected = true;
        // The service is built but not created, so only its binder is registered and no connection
        // runs.
        TCPCommService idle = Robolectric.buildService(TCPCommService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TCPCommService.class),
                new ComponentName(app, TCPCommService.class), idle.onBind(null));

        IjkVideoActivity activity = Robolectric.buildActivity(IjkVideoActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress);
        // Only 2 seconds are waited here: the front failure leaves the spinner visible and shows
        // no toast.
        waitUntilGone(progress, 2000);
        assertEquals(View.VISIBLE, progress.getVisibility()); // the front stream failed quietly
        assertEquals(null, ShadowToast.getLatestToast());

        activity.findViewById(R.id.qiehuanBtn).performClick();
        // After switching, the failing back stream hides the spinner and shows the failure toast
        // checked below.
        waitUntilGone(progress);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("播放失败，请检查后拉摄像头", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void muteTappedBeforeTheCameraLinkIsBoundDoesNotCrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declaring the service unbindable makes the bind fail, so mute is tapped with no link;
        // the test only checks the activity survives.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, TCPCommService.class));

        IjkVideoActivity activity = Robolectric.buildActivity(IjkVideoActivity.class).setup().get();
        activity.findViewById(R.id.no_voiceRl).performClick();
        assertFalse(activity.isFinishing());
    }

    private static void waitUntilGone(View progress) throws InterruptedException {
        waitUntilGone(progress, 10000);
    }

    /**
     * Idles the main looper at least once, then polls every 50 ms until the view is no longer
     * visible or time runs out; a timeout does not fail, so callers assert the visibility
     * themselves.
     */
    private static void waitUntilGone(View progress, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
    }
}
