/*
 * Feeds ParseVideoList a camera list against two files written into the loop-video folder and
 * checks the shared list it fills. Escaping names are dropped, full local copies are finished,
 * shorter ones are paused, and absent ones are not local.
 */
package com.lanbetro.tv.Carcam.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The camera's video list: names leaving the local folder are skipped, local copies are marked. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void videoListSkipsNamesOutsideTheFolderAndMarksLocalCopies() throws Exception {
        File dir = new File(Constant.z_constant.Mp4_New_Loop_path);
        dir.mkdirs();
        // Both files are 3 bytes; the list gives a.MP4 as 3 and b.MP4 as 10, so only a.MP4 matches
        // its size.
        write(new File(dir, "a.MP4"), 3);   // whole copy
        write(new File(dir, "b.MP4"), 3);   // broken-off download
        String json = "{\"mp4folder\":\"common\",\"titlefolder\":\"thumb\",\"mp4data\":["
                + "{\"filename\":\"../escape.MP4\",\"title\":\"x.jpg\",\"filesize\":\"5\"},"
                + "{\"filename\":\"a.MP4\",\"title\":\"a.jpg\",\"filesize\":\"3\"},"
                + "{\"filename\":\"b.MP4\",\"title\":\"b.jpg\",\"filesize\":\"10\"},"
                + "{\"filename\":\"c.MP4\",\"title\":\"c.jpg\",\"filesize\":\"4\"}]}";

        assertTrue(JsonUtils.ParseVideoList(json, true));

        List<VideoInfo> list = Constant.CarRecordContant.mVideoInfo;
        // Four entries minus the ../ name leave three, in list order.
        assertEquals(3, list.size());
        assertEquals("a.MP4", list.get(0).getFileShortName());
        // The full name joins the camera host, the mp4folder value and the file name.
        assertEquals("http://127.0.0.1/common/a.MP4", list.get(0).getfilename());
        assertEquals(VideoInfo.STATE_FINISH, list.get(0).getstate());
        assertEquals(VideoInfo.STATE_PAUSE, list.get(1).getstate());
        assertFalse(list.get(2).getbExistLocal());
        // A list with no mp4data array is rejected.
        assertFalse(JsonUtils.ParseVideoList("{\"mp4folder\":\"common\"}", true));
    }

    private static void write(File f, int bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
    }
}
