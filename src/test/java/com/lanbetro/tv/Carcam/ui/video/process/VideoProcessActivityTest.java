/*
 * Makes a 20-second video in the app's loop folder with ffmpeg and gives its duration, plus one
 * bitmap per second, to Robolectric's ShadowMediaMetadataRetriever. It then opens
 * IjkVideoLocalActivity on the video, presses cut, and builds VideoProcessActivity from the
 * started intent. The cut screen fills its ListView strip in the background. The test polls the
 * strip and checks ten frame files in the thumbnails folder, one every two seconds, each named by
 * its second.
 */
package com.lanbetro.tv.Carcam.ui.video.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoLocalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/** The cut screen, opened from the local player: its strip of frames taken from the video. */
@RunWith(RobolectricTestRunner.class)
public class VideoProcessActivityTest {

    @Test
    public void cutScreenShowsTenFramesOfATwentySecondVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(Constant.z_constant.Mp4_New_Loop_path, "20240101120000_20.MP4");
        video.getParentFile().mkdirs();
        // -y overwrites a file left by an earlier run, since the loop folder is not temporary.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=5:duration=20", "-c:v", "libx264", "-f", "mp4",
                video.getAbsolutePath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        // Robolectric's retriever reads no file: the video's length and frames are handed to it
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        // Frames are keyed in microseconds at every whole second from 1 to 20, so every one-second
        // position the screen may request has a bitmap.
        for (long s = 1; s <= 20; s++) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), s * 1000 * 1000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }

        IjkVideoLocalActivity player = Robolectric.buildActivity(IjkVideoLocalActivity.class,
                new Intent(app, IjkVideoLocalActivity.class).putExtra("videourl", video.getAbsolutePath()))
                .setup().get();
        player.findViewById(R.id.cut_btn).performClick();
        // The cut button's intent is taken from what Robolectric recorded and used to build the
        // cut screen.
        Intent cut = shadowOf(player).getNextStartedActivity();
        VideoProcessActivity activity = Robolectric.buildActivity(VideoProcessActivity.class, cut).setup().get();

        ListAdapter strip = ((ListView) activity.findViewById(R.id.imagsList)).getAdapter();
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the strip to fill, draining the main looper every 20 ms.
        while (strip.getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(10, strip.getCount());
        for (int i = 0; i < 10; i++) {
            File frame = new File((String) strip.getItem(i));
            // Frame i sits at second 2i+2: i=0 gives 2.JPG and i=9 gives 20.JPG, so the ten frames
            // span all 20 seconds.
            assertEquals(Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER + (2 * i + 2) + ".JPG", frame.getPath());
            // Each frame file must have content, not just a name, and its path serves as the
            // failure message.
            assertTrue(frame.getPath(), frame.length() > 0);
        }
    }
}
