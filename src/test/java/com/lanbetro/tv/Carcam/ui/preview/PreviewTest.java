/*
 * Checks the three preview screens, each started with a Data item in the "item" extra built by
 * with(). VendorServer runs per test with its store in a temporary folder, so a file written
 * there, such as road.gif, is served to the GIF screen. SquareServer.until waits for the loads to
 * finish. The image test also saves the picture and checks the toast. The video test gets past the
 * warning dialog and checks the path the player was given.
 */
package com.lanbetro.tv.Carcam.ui.preview;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.ui.share.SquareServer;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifDrawable;
import standin.server.VendorServer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The image, GIF and video previews show the file or URL they are given. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File store;

    @Before
    public void startServer() throws Exception {
        // TemporaryFolder deletes this store after each test, so no file carries over.
        store = tmp.newFolder("store");
        VendorServer.start(new File("stubs/server-data"), store);
    }

    @After
    public void stopServer() {
        VendorServer.stop();
    }

    /**
     * The name "x" becomes the file name when the image test saves the picture.
     */
    private static Intent with(String url, String type) {
        Data item = new Data();
        item.setUrl(url);
        item.setType(type);
        item.setName("x");
        return new Intent().putExtra("item", item);
    }

    private static void png(File f) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        // Writes a 6×4 PNG, so a shown drawable with an intrinsic width of 6 proves this file was
        // decoded.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void imagePreviewShowsTheGivenFileAndSavesIt() throws Exception {
        File f = tmp.newFile("photo.png");
        png(f);
        // Only the image screen also gets the "type" extra, set to 1.
        activity_img_preview a = Robolectric.buildActivity(activity_img_preview.class,
                with("file://" + f.getPath(), "image").putExtra("type", 1)).setup().get();
        final ImageView img = (ImageView) a.findViewById(R.id.img_schedule);
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return img.getDrawable() != null;
            }
        });
        assertEquals(6, img.getDrawable().getIntrinsicWidth());

        a.findViewById(R.id.rightTvBtn).performClick();
        ShadowLooper.idleMainLooper();
        // Saving writes a file named after the item into the fixed image folder, and the toast
        // names that folder with a trailing slash.
        assertTrue(new File(Constant.z_constant.Image_New_sd_path, "x").length() > 0);
        assertEquals(a.getString(R.string.save_file_to) + Constant.z_constant.Image_New_sd_path + "/",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gifPreviewDownloadsAndShowsTheGivenUrl() throws Exception {
        // PNG bytes are stored under a .gif name, and the screen must still end up with a
        // GifDrawable that is 6 wide.
        png(new File(store, "road.gif"));
        activity_gif_preview a = Robolectric.buildActivity(activity_gif_preview.class,
                with("http://files.example/road.gif", "gif")).setup().get();
        final ImageView gif = (ImageView) a.findViewById(R.id.giv_demo);
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return gif.getDrawable() instanceof GifDrawable;
            }
        });
        assertEquals(6, gif.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void videoPreviewPlaysTheGivenUrlAfterTheMobileDataWarning() throws Exception {
        activity_video_preview a = Robolectric.buildActivity(activity_video_preview.class,
                with("http://media.example/clip.mp4", "video")).setup().get();
        a.findViewById(R.id.play_icon).performClick();
        // The play tap first raises a dialog, which is cast to ErrorDialog; clicking its second
        // button goes on to play.
        Dialog warning = ShadowDialog.getLatestDialog();
        ((ErrorDialog) warning).getBtn_2().performClick();
        IjkVideoView video = (IjkVideoView) a.findViewById(R.id.video_view);
        // Succeeds only if the player view was given exactly the item's URL.
        assertEquals("http://media.example/clip.mp4", video.getVideoPath());
    }
}
