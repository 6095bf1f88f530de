/*
 * Checks that ShareActivity uploads a shared photo and a shared video to VendorServer, that both
 * are listed among the user's shares, and that each chosen platform ends in a failure toast.
 * Before each test, startServer starts VendorServer over an empty store folder, sets up the image
 * loader and logs a user in; stopServer stops it afterwards. share drives one activity through the
 * text, platform and share button, then waits with SquareServer.until for the activity to finish.
 * fetch reads stored files back so they can be compared with the bytes written.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.server.VendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A photo and a video shared from ShareActivity are uploaded, kept and listed; platforms fail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShareActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Preferences of the logged-in user; its "userid" is what the myshare query asks for.
     */
    private PreferencesUtil prefs;

    @Before
    public void startServer() throws Exception {
        // The store folder comes from TemporaryFolder, so each test starts with nothing uploaded.
        VendorServer.start(new File("stubs/server-data"), tmp.newFolder("store"));
        SquareServer.initImageLoader();
        prefs = SquareServer.login("13900000001", "Sharer");
    }

    @After
    public void stopServer() {
        VendorServer.stop();
    }

    /**
     * The platform view is clicked before shareBtn so the choice is in place when sharing starts;
     * the wait ends only once the activity is finishing, and SquareServer.until fails with "timed
     * out" after about 10 s otherwise.
     */
    private ShareActivity share(final Intent start, String text, int platform) throws Exception {
        final ShareActivity a = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        ((EditText) a.findViewById(R.id.descEdt)).setText(text);
        a.findViewById(platform).performClick();
        a.findViewById(R.id.shareBtn).performClick();
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        return a;
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // n > 0 stops the loop on end of stream (-1); the finally block closes the stream even
            // if a read throws.
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Test
    public void photoAndVideoAreUploadedKeptAndListedWhilePlatformsFail() throws Exception {
        File photo = tmp.newFile("road.jpg");
        byte[] photoBytes = "photo bytes".getBytes("UTF-8");
        Files.write(photo.toPath(), photoBytes);
        // The photo intent carries only "path" and no "sentType"; for the weixin platform the
        // expected toast is share_failed followed by a fixed suffix.
        share(new Intent().putExtra("path", photo.getPath()), "Sunset road", R.id.weixinLy);
        assertTrue(ShadowToast.showedToast(
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.share_failed) + ",请检测是否安装微信客户端"));

        File video = tmp.newFile("clip.mp4");
        byte[] videoBytes = "video bytes".getBytes("UTF-8");
        Files.write(video.toPath(), videoBytes);
        // Gives the retriever an 8x8 frame at time 1000 for this path, so the activity has a key
        // frame to extract and upload.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Adding "sentType" "video" makes this a video share; for the qq platform the toast is
        // share_failed alone, with no suffix.
        share(new Intent().putExtra("path", video.getPath()).putExtra("sentType", "video"), "Night drive", R.id.qqLy);
        assertTrue(ShadowToast.showedToast(
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.share_failed)));

        JSONArray mine = SquareServer.call("http://api.vendor.example/app/myshare?uid=" + prefs.getString("userid", ""))
                .getJSONObject("data").getJSONArray("list");
        // The list is asserted newest first: index 0 is the video shared second, index 1 the
        // photo.
        assertEquals(2, mine.length());
        JSONObject v = mine.getJSONObject(0);
        assertEquals("Night drive", v.getString("desc"));
        assertEquals("video", v.getString("type"));
        // the video's URL goes in "thumb", its key frame in "url" (as ShareActivity sends them)
        assertArrayEquals(videoBytes, fetch(v.getString("thumb")));
        // The frame is an encoded bitmap whose bytes are not known here, so only a non-empty body
        // is required.
        assertTrue(fetch(v.getString("url")).length > 0);
        JSONObject p = mine.getJSONObject(1);
        assertEquals("Sunset road", p.getString("desc"));
        assertEquals("image", p.getString("type"));
        assertArrayEquals(photoBytes, fetch(p.getString("url")));
    }
}
