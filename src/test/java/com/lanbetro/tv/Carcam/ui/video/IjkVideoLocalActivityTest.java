/*
 * Tests the local player IjkVideoLocalActivity on files in the loop-video folder. A GPS track from
 * the test resources is first fed to GpsUtils so the video's minute has points. A real clip then
 * plays, the map appears, and the share and cut buttons start ShareActivity and
 * VideoProcessActivity with the file path. Further tests check that deleting a file absent from
 * the camera list keeps the listed file, and that one garbled latitude does not keep the map
 * hidden.
 */
package com.lanbetro.tv.Carcam.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.video.process.VideoProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/** The local player: a downloaded loop video, its GPS track, and its share and edit buttons. */
@RunWith(RobolectricTestRunner.class)
public class IjkVideoLocalActivityTest {

    /** The camera's GPS file of that day, handed to GpsUtils line by line as zzService does. */
    private StringBuilder cameraTrack() throws Exception {
        // Lines of "#" separate groups; the line after a "#" is appended as is, any later data
        // line gets a "!" prefix, and the file's first line and the "#" lines are dropped. For
        // lines "#", "a", "b", "#", "c" the result is "a!bc".
        StringBuilder track = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("camera-media/gps/20240101.dat"), "UTF-8"));
        String line, previous = null;
        while ((line = r.readLine()) != null) {
            if (!line.equals("#") && previous != null) {
                track.append(previous.equals("#") ? line : "!" + line);
            }
            previous = line;
        }
        r.close();
        return track;
    }

    @Test
    public void playsADownloadedVideoShowsItsTrackAndOpensSharingAndEditing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The track is processed before the activity opens, so the player has points to look up
        // for the video.
        GpsUtils.newProcessYIduanLuCheng(new PreferencesUtil(app), cameraTrack(), new NotesDataHelper(app));

        // a loop video downloaded from the camera
        File video = new File(Constant.z_constant.Mp4_New_Loop_path, "20240101120000_60.MP4");
        video.getParentFile().mkdirs();
        // A real 60 s, 64x48, 5 fps clip lets the player actually play; the test fails here if
        // ffmpeg exits non-zero.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=5:duration=60", "-c:v", "libx264", "-f", "mp4",
                video.getAbsolutePath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());

        final IjkVideoLocalActivity activity = Robolectric.buildActivity(IjkVideoLocalActivity.class,
                new Intent(app, IjkVideoLocalActivity.class).putExtra("videourl", video.getAbsolutePath()))
                .setup().get();
        // The play icon is tapped, then the test waits for playback and for the map to come up.
        activity.findViewById(R.id.play_iconLy).performClick();
        final IjkVideoView player = (IjkVideoView) activity.findViewById(R.id.video_view);
        final View map = activity.findViewById(R.id.container_map);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player.isPlaying();
            }
        });
        // the track of the video's minute: the map comes up
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("file://" + video.getAbsolutePath(), player.getVideoPath());
        assertEquals(60000, player.getDuration(), 500);

        activity.findViewById(R.id.share_btn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), share.getStringExtra("path"));
        assertEquals("video", share.getStringExtra("sentType"));

        activity.findViewById(R.id.cut_btn).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoProcessActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), edit.getStringExtra("videourl"));
    }

    @Test
    public void deleteOfAVideoMissingFromTheCameraListKeepsTheListsFirstFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first file is listed in mVideoInfo as a finished download; the second is not listed
        // and is the one deleted.
        File dir = new File(Constant.z_constant.Mp4_New_Loop_path);
        dir.mkdirs();
        File first = new File(dir, "20240102120000_60.MP4");
        new java.io.FileOutputStream(first).close();
        VideoInfo info = new VideoInfo();
        info.setstrLocalPath(first.getAbsolutePath());
        info.setfilename("http://127.0.0.1/common/20240102120000_60.MP4");
        info.setstate("finish");
        Constant.CarRecordContant.mVideoInfo = new java.util.ArrayList<VideoInfo>();
        Constant.CarRecordContant.mVideoInfo.add(info);
        File other = new File(dir, "20240102121000_60.MP4");
        new java.io.FileOutputStream(other).close();

        ActivityController<IjkVideoLocalActivity> c = Robolectric.buildActivity(IjkVideoLocalActivity.class,
                new Intent(app, IjkVideoLocalActivity.class).putExtra("videourl", other.getAbsolutePath())).setup();
        // The activity gets window focus, as it would on screen, before the delete tap.
        c.windowFocusChanged(true);
        try {
            c.get().findViewById(R.id.del_localfile).performClick();

            assertTrue(first.exists());
            assertEquals("finish", info.getstate());
        } finally {
            // The static list is cleared and both files removed even if an assertion fails.
            Constant.CarRecordContant.mVideoInfo = null;
            first.delete();
            other.delete();
        }
    }

    @Test
    public void aTrackWhoseFirstPointHasAGarbledLatitudeStillShowsTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder track = cameraTrack();
        // the video's first point has an unreadable latitude of the same length
        int at = track.indexOf("20240101120005,2231.1100");
        track.replace(at, at + 24, "20240101120005,22A1.1100");
        GpsUtils.newProcessYIduanLuCheng(new PreferencesUtil(app), track, new NotesDataHelper(app));

        // The file name carries the garbled point's timestamp, so that point is the video's first;
        // an empty file is enough for the map check.
        File video = new File(Constant.z_constant.Mp4_New_Loop_path, "20240101120005_60.MP4");
        video.getParentFile().mkdirs();
        new java.io.FileOutputStream(video).close();
        try {
            IjkVideoLocalActivity activity = Robolectric.buildActivity(IjkVideoLocalActivity.class,
                    new Intent(app, IjkVideoLocalActivity.class).putExtra("videourl", video.getAbsolutePath()))
                    .setup().get();
            final View map = activity.findViewById(R.id.container_map);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return map.getVisibility() == View.VISIBLE;
                }
            });
        } finally {
            video.delete();
        }
    }

    /**
     * Polls every 20 ms for up to 8 seconds, idling the main looper before each check, and throws
     * AssertionError on timeout; an exception from the check ends the wait at once.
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
}
