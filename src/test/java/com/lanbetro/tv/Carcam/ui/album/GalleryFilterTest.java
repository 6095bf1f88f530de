/*
 * Exercises the album gallery and the two filter screens using small JPEG files written into the
 * app's image folder. The first case checks that day separator entries in the album list are not
 * pages, and that the page on show maps back to the right file when the filter screen opens. It
 * also checks that choosing a filter and saving writes the shared temporary image. The second case
 * deletes the last photo and expects the filter to open the one before it. The third taps a share
 * platform and looks for the failure message in the log.
 */
package com.lanbetro.tv.Carcam.ui.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.view.ViewPagerCatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * NATIVE graphics lets Bitmap.compress produce real JPEG data for the gallery and filter screens
 * to decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFilterTest {

    /**
     * Writes a 40 by 30 JPEG at quality 90 under the given name in Image_New_sd_path, creating the
     * folder if needed and overwriting a file of the same name, then wraps its absolute path in a
     * MachineBitmap.
     */
    private static MachineBitmap photo(String name) throws Exception {
        File dir = new File(Constant.z_constant.Image_New_sd_path);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(f);
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        MachineBitmap b = new MachineBitmap();
        b.setFilePath(f.getAbsolutePath());
        return b;
    }

    @Test
    public void galleryOpensAPhotoPagesAndAFilterWritesTheImage() throws Exception {
        List<MachineBitmap> album = new ArrayList<MachineBitmap>();
        MachineBitmap day = new MachineBitmap();
        // A separator entry marks a day in the album list and carries no file path.
        day.setIfDataSepater(true);
        album.add(day);
        album.add(photo("20240101120000.JPG"));
        album.add(photo("20240101130000.JPG"));
        album.add(photo("20240101140000.JPG"));
        VLCApplication app = (VLCApplication) RuntimeEnvironment.getApplication();
        app.setImageList(album);
        // The default is album index 2, the second photo.
        app.setGallery_default_bean(album.get(2));

        activity_album_gallery gallery = Robolectric.buildActivity(activity_album_gallery.class).setup().get();
        ViewPagerCatch pager = (ViewPagerCatch) gallery.findViewById(R.id.viewpager_gallery);
        assertEquals(3, pager.getAdapter().getCount());     // the day separator is not a page
        // Page numbers drop the one separator in front, so album index 2 becomes page 1.
        assertEquals(1, pager.getCurrentItem());
        // Page 2 maps back to album index 3, the third photo, whose path the filter screen must
        // receive.
        pager.setCurrentItem(2);

        gallery.Filter(null);
        Intent next = Shadows.shadowOf(gallery).getNextStartedActivity();
        assertEquals(activity_camerasdk_filter_len.class.getName(), next.getComponent().getClassName());
        assertEquals(album.get(3).getFilePath(), next.getStringExtra("path"));

        File out = new File(Constant.SDPath.PATH_SHARE_TEMP);
        // Removed first, so the check below proves that this save wrote the file.
        out.delete();
        activity_camerasdk_filter_len filter = Robolectric.buildActivity(activity_camerasdk_filter_len.class, next).setup().get();
        LinearLayout filters = (LinearLayout) filter.findViewById(R.id.ll_filters_containers);
        assertEquals(10, filters.getChildCount());
        filters.getChildAt(7).performClick();                 // C1: grayscale
        filter.findViewById(R.id.StepTips).performClick();     // to the text step
        filter.findViewById(R.id.StepTips).performClick();     // save
        // Idles the main looper so anything the save posted has run before the file is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(out.exists() && out.length() > 0);
    }

    @Test
    public void deletingTheLastPhotoLeavesThePreviousOneToEdit() throws Exception {
        List<MachineBitmap> album = new ArrayList<MachineBitmap>();
        album.add(photo("20240102120000.JPG"));
        album.add(photo("20240102130000.JPG"));
        VLCApplication app = (VLCApplication) RuntimeEnvironment.getApplication();
        app.setImageList(album);
        // The last of the two photos is the one shown when the gallery opens.
        app.setGallery_default_bean(album.get(1));

        activity_album_gallery gallery = Robolectric.buildActivity(activity_album_gallery.class).setup().get();
        // Deleting the shown last photo leaves only the first, so Filter must pass its path; when
        // no intent is started, null is compared and the assertion fails instead of throwing.
        gallery.Delete(null);
        gallery.Filter(null);
        Intent next = Shadows.shadowOf(gallery).getNextStartedActivity();
        assertEquals(album.get(0).getFilePath(), next == null ? null : next.getStringExtra("path"));
    }

    @Test
    public void aSharePlatformTappedOnTheTracePhotoIsAskedToShare() throws Exception {
        MachineBitmap shot = photo("20240103120000.JPG");
        activity_gpuimage_filter_len screen = Robolectric.buildActivity(activity_gpuimage_filter_len.class,
                new Intent().putExtra("path", shot.getFilePath())).setup().get();
        screen.findViewById(R.id.share_container).performClick();
        GridView platforms = (GridView) screen.findViewById(R.id.gd_share_list);
        assertEquals(android.view.View.VISIBLE, platforms.getVisibility());
        // The platform grid's row 0 is tapped by position only, with no view.
        platforms.performItemClick(null, 0, 0);
        // the share SDK stand-in has no client installed: the screen's listener hears its error
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("activity_gpuimage_filter_len")) {
            // Any log line under the screen's tag that starts with this prefix counts; |= keeps
            // the flag set once a match is found.
            asked |= item.msg.startsWith("分享失败");
        }
        assertTrue(asked);
    }
}
