/*
 * Checks VideoPlayerSelActivity against a local camera serving the camera-media test folder.
 * loadTheCamerasVideos asks MeHomeService for the camera's video list and waits for it to appear
 * in the static Constant.CarRecordContant.mVideoInfo. open starts the player for one video
 * address, and tearDown clears the connected flag and stops the camera.
 */
package com.lanbetro.tv.Carcam.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.service.MeHomeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.VLCApplication;

import java.io.File;

import standin.camera.CameraStandIn;

/** The camera video player's title shows the date of the video from the camera's list; a download the camera refuses stops. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerSelActivityTest {

    @After
    public void tearDown() {
        Constant.CarRecordContant.bConnected = false;
        CameraStandIn.stop();
    }

    /** The camera's video list, as the app reads it. */
    private static void loadTheCamerasVideos() throws Exception {
        VLCApplication.getInstrance().ip = "127.0.0.1";
        CameraStandIn.start(new File("src/test/resources/camera-media"));
        Constant.CarRecordContant.bConnected = true;
        // The list is cleared, so the wait below only sees the list fetched now.
        Constant.CarRecordContant.mVideoInfo = null;
        MeHomeService.GetVideoListFormUrl("http://127.0.0.1/ini.htm?cmd=commonvideolist", true);
        long end = System.currentTimeMillis() + 8000;
        // Polls up to 8 s, every 20 ms, for at least two videos, because both tests use the
        // second.
        while ((Constant.CarRecordContant.mVideoInfo == null || Constant.CarRecordContant.mVideoInfo.size() < 2)
                && System.currentTimeMillis() < end) {
            // Idling the main looper lets the fetched list be delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static ActivityController<VideoPlayerSelActivity> open(String url) {
        return Robolectric.buildActivity(VideoPlayerSelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayerSelActivity.class).putExtra("videourl", url))
                .setup().windowFocusChanged(true);
    }

    @Test
    public void titleShowsTheVideosDate() throws Exception {
        loadTheCamerasVideos();
        String url = Constant.CarRecordContant.mVideoInfo.get(1).getfilename();
        assertEquals("http://127.0.0.1/common/20240101120100_60.MP4", url);

        ActivityController<VideoPlayerSelActivity> c = open(url);
        // The title comes from the 14 digits of the file name: 20240101120100 becomes 2024-01-01
        // 12:01:00.
        assertEquals("2024-01-01 12:01:00", ((TextView) c.get().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aDownloadTheCameraAnswersWithAnErrorStopsRunning() throws Exception {
        loadTheCamerasVideos();
        // the camera no longer has this video: it answers 404
        VideoInfo gone = Constant.CarRecordContant.mVideoInfo.get(1);
        // The entry stays in the shared list; only its address changes.
        gone.setfilename("http://127.0.0.1/common/20240101000000_60.MP4");
        // Clicking snapShot starts the download of the shown video.
        open(gone.getfilename()).get().findViewById(R.id.snapShot).performClick();
        long end = System.currentTimeMillis() + 8000;
        // Polls up to 8 s for the entry's isRunning flag to drop.
        while (gone.isRunning && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(gone.isRunning);
        // A refused download leaves the entry in the paused state.
        assertEquals(VideoInfo.STATE_PAUSE, gone.getstate());
    }
}
