/*
 * Starts PlayLocalFileActivity with a temporary file's path in the "filePath" extra and lays its
 * window out at a fixed phone size. It then checks three things: the VideoView received that path,
 * the VideoView was started, and it is as tall as its parent.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.lanbetro.tv.Carcam.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A local file given to PlayLocalFileActivity plays over the whole screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayLocalFileActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsTheGivenFileFullScreen() throws Exception {
        File clip = tmp.newFile("clip.MP4");
        // The content does not matter, because the assertions look only at the path and state that
        // ShadowVideoView records.
        Files.write(clip.toPath(), "video bytes".getBytes("UTF-8"));
        PlayLocalFileActivity a = Robolectric.buildActivity(PlayLocalFileActivity.class,
                new Intent().putExtra("filePath", clip.getPath())).setup().get();
        View root = a.getWindow().getDecorView();
        // An exact 1080x1920 measure and layout gives the views real heights, so the final height
        // comparison has sizes to compare.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Drains work posted to the main looper so the video state is final when it is read.
        ShadowLooper.idleMainLooper();

        VideoView vv = (VideoView) a.findViewById(R.id.vv);
        assertEquals(clip.getPath(), shadowOf(vv).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
        // Full screen is checked here as the VideoView having the same height as its parent view.
        assertEquals(((View) vv.getParent()).getHeight(), vv.getHeight());
    }
}
