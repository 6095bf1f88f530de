/*
 * Runs FFUtil.cutVideo and FFUtil.mergeFromFile on a six-second video with sound, made by the
 * system ffmpeg in a temporary folder. Two clips are cut by start time and length, listed in a
 * concat file, and joined. ffprobe then compares the lengths and confirms the joined file has no
 * audio stream. run is the shared process helper and returns all output, error text included.
 */
package com.lanbetro.tv.Carcam.ui.video.process.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Scanner;

/**
 * FFUtil's cut and join commands run through the ffmpeg stand-in (Debian's ffmpeg program) on a
 * tiny video made here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FFUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cutsTwoClipsAndJoinsThemIntoOneFile() throws Exception {
        File src = makeVideo("20240101120000_6.MP4", 6);
        File a = new File(tmp.getRoot(), "EDT20240101120000_1000.MP4");
        File b = new File(tmp.getRoot(), "EDT20240101120001_3000.MP4");
        // The third argument is the start and the fourth the length, so clip a covers seconds 1 to
        // 3 and clip b covers seconds 3 to 5.
        FFUtil.cutVideo(src.getAbsolutePath(), a.getAbsolutePath(), "00:00:01", "00:00:02");
        FFUtil.cutVideo(src.getAbsolutePath(), b.getAbsolutePath(), "00:00:03", "00:00:02");
        assertEquals(2.0, duration(a), 0.6); // stream copy starts at a key frame
        assertEquals(2.0, duration(b), 0.6);

        // The list holds bare file names, which ffmpeg's concat reader resolves against the list
        // file's folder, so the clips sit beside it.
        File list = new File(tmp.getRoot(), "list.txt");
        FileWriter w = new FileWriter(list);
        w.write("file '" + a.getName() + "'\nfile '" + b.getName() + "'\n");
        w.close();
        File out = new File(tmp.getRoot(), "EDT20240101120002_merge.MP4");
        FFUtil.mergeFromFile(list.getAbsolutePath(), out.getAbsolutePath());
        assertTrue(out.length() > 0);
        // This tolerance is tighter than the clips' own: joining must add or lose no more than 0.3
        // seconds.
        assertEquals(duration(a) + duration(b), duration(out), 0.3);
        // "-an" drops the sound
        assertFalse(probe(out, "a").contains("audio"));
    }

    private File makeVideo(String name, int seconds) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // -g 10 puts a key frame every second at 10 fps, so stream-copy cuts start near the
        // requested time. sine adds the audio track that the no-sound check needs, and -shortest
        // ends the file with the shorter stream.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=10:duration=" + seconds, "-f", "lavfi", "-i",
                "sine=duration=" + seconds, "-c:v", "libx264", "-g", "10", "-c:a", "aac", "-shortest",
                "-f", "mp4", f.getAbsolutePath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        return f;
    }

    private static double duration(File f) throws Exception {
        String s = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getAbsolutePath());
        // trim removes the trailing newline. Output that is not a number, such as merged error
        // text, throws NumberFormatException.
        return Double.parseDouble(s.trim());
    }

    private static String probe(File f, String stream) throws Exception {
        // Prints one codec_type line per stream of the chosen kind ("a" picks audio), so empty
        // output means there is no such stream.
        return run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", f.getAbsolutePath());
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        Scanner sc = new Scanner(in).useDelimiter("\\A");
        // Returns an empty string when the process printed nothing.
        String out = sc.hasNext() ? sc.next() : "";
        p.waitFor();
        return out;
    }
}
