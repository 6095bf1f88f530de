package com.lanbetro.tv.Carcam.ui.traffic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.ui.preview.activity_img_preview;
import com.lanbetro.tv.Carcam.ui.share.SquareServer;
import com.lanbetro.tv.Carcam.ui.traffic.entity.Traffic;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A traffic report posted with its type and plate city, then listed, opened and commented on. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TrafficReportTest {
    /**
     * The folder backs both the server store and the test videos, so each test starts from empty
     * directories.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        // The server reads its seed data from stubs/server-data and writes into a new store folder
        // for this test; the login follows so it reaches the running server.
        VendorServer.start(new File("stubs/server-data"), tmp.newFolder("store"));
        SquareServer.login("13900000002", "Reporter");
    }

    @After
    public void stopServer() {
        // Stopping after each test lets the next @Before start the server again on its own store.
        VendorServer.stop();
    }

    @Test
    public void reportIsPostedListedAndCommented() throws Exception {
        // The bytes are arbitrary: only the path matters, because the duration and frames come
        // from the shadow retriever keyed by that path.
        File video = tmp.newFile("clip.mp4");
        Files.write(video.toPath(), "video bytes".getBytes("UTF-8"));
        // The cut directory must exist up front, since the activity writes its stills there and
        // the wait below polls it.
        new File(Constant.z_constant.Mp4_Cut_path).mkdirs();
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
        // addFrame takes microseconds, so t * 1000 turns the 1000 ms entry into 1,000,000; the
        // four frames sit at 1, 2, 4 and 8 seconds of the 9000 ms clip.
        for (long t : new long[]{1000, 2000, 4000, 8000}) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), t * 1000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        final Traffic_Activity post = Robolectric.buildActivity(Traffic_Activity.class,
                new Intent().putExtra("videourl", video.getPath())).setup().get();
        // The third still appearing marks the cutting as done; the report later carries three
        // picture urls.
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return new File(Constant.z_constant.Mp4_Cut_path + "/3.jpg").exists();
            }
        });

        ((EditText) post.findViewById(R.id.numEdt)).setText("A1234");
        // Tapping the plate button opens the city dialog, fetched as the latest shown dialog.
        post.findViewById(R.id.selBtn).performClick();
        Dialog city = ShadowDialog.getLatestDialog();
        ((GridView) city.findViewById(R.id.city_gv)).performItemClick(null, 0, 0);
        AdapterView<?> letters = (AdapterView<?>) city.findViewById(R.id.listview);
        letters.getOnItemSelectedListener().onItemSelected(letters, null, 1, 1);
        String plate = ((TextView) post.findViewById(R.id.selBtn)).getText().toString();
        // The button now holds city and letter, two characters, which serve as the plate prefix in
        // the later checks.
        assertEquals(2, plate.length());

        post.findViewById(R.id.cartype1).performClick();
        // The car-type picker is not run; its started intent is answered with a result carrying
        // the chosen type and name.
        Intent carPicker = shadowOf(post).getNextStartedActivity();
        shadowOf(post).receiveResult(carPicker, Activity.RESULT_OK,
                new Intent().putExtra("carType", "1").putExtra("carName", "Car"));
        post.findViewById(R.id.selTypeTv).performClick();
        Intent typePicker = shadowOf(post).getNextStartedActivity();
        // The violation type "3" returned here is what the listed report must show as ctype.
        shadowOf(post).receiveResult(typePicker, Activity.RESULT_OK,
                new Intent().putExtra("trafficType", "3").putExtra("trafficName", "Illegal parking"));
        // Posting uploads the report; the activity finishing is the sign the post went through.
        post.findViewById(R.id.rightTvBtn).performClick();
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return post.isFinishing();
            }
        });

        final Traffic_List_Activity list = Robolectric.buildActivity(Traffic_List_Activity.class).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.listview);
        // The new list loads from the server; once it has more than two rows, row 1 is opened and
        // expected to be the new report.
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() > 2;
            }
        });
        lv.performItemClick(null, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        // The detail intent carries the Traffic under "obj": plate prefix plus typed number, the
        // type, and three comma-separated picture urls.
        Traffic t = (Traffic) open.getSerializableExtra("obj");
        assertEquals(plate + "A1234", t.cnum);
        assertEquals("3", t.ctype);
        assertEquals(3, t.cimg.split(",").length);

        // The detail screen is built from the same intent; the plate shows at once from the passed
        // object, while the comment total of "0" arrives from the server.
        final Traffic_Detail_Activity detail = Robolectric.buildActivity(Traffic_Detail_Activity.class, open).setup().get();
        assertEquals(plate + "A1234", ((TextView) detail.findViewById(R.id.chepai)).getText().toString());
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(((TextView) detail.findViewById(R.id.commentTotaltv)).getText().toString());
            }
        });
        ((EditText) detail.findViewById(R.id.commentEdt)).setText("Seen it too");
        // Sending waits for the success toast, after which the comment list holds exactly one row.
        detail.findViewById(R.id.commentSendBtn).performClick();
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("评论成功");
            }
        });
        assertEquals(1, ((ListView) detail.findViewById(R.id.commentList)).getAdapter().getCount());

        // The share id from the report fetches the stored share directly, confirming the comment
        // text reached the server.
        JSONObject info = SquareServer.call("http://api.vendor.example/app/shareinfo?sid=" + t.shareid);
        assertEquals("Seen it too", info.getJSONObject("data").getJSONArray("comment").getJSONObject(0).getString("content"));
    }

    @Test
    public void captureScreenShowsItsFramesAndOpensTheCapturedPicture() throws Exception {
        // A real 64x48, 10 fps, 10 s clip is encoded so the preview below can decode an actual
        // picture; the test fails here if ffmpeg exits non-zero.
        File video = tmp.newFile("clip.MP4");
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=10:duration=10", "-c:v", "libx264", "-f", "mp4",
                video.getPath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        new File(Constant.z_constant.Mp4_Cut_path).mkdirs();
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // Ten shadow frames at 1 to 10 seconds (1,000,000 to 10,000,000 µs) give the strip one
        // entry per second of the 10000 ms duration.
        for (long t = 1; t <= 10; t++) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), t * 1000 * 1000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        Traffic_Activity post = Robolectric.buildActivity(Traffic_Activity.class,
                new Intent().putExtra("videourl", video.getPath())).setup().get();
        post.findViewById(R.id.myvideo1).performClick();
        // Tapping the video starts CaptureActivity, which is built from that started intent.
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(post).getNextStartedActivity()).setup().get();
        final ListView strip = (ListView) capture.findViewById(R.id.imagsList);
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return strip.getAdapter().getCount() == 10;
            }
        });
        // Each strip entry is a file path, and every file must be non-empty.
        for (int i = 0; i < 10; i++) {
            assertTrue(new File((String) strip.getAdapter().getItem(i)).length() > 0);
        }

        SeekBar seek = (SeekBar) capture.findViewById(R.id.secSeekbar);
        // The seek bar is set to 50 and the looper idled so the change is handled, then the
        // stop-tracking callback is called as a finished drag would.
        seek.setProgress(50);
        ShadowLooper.idleMainLooper();
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        final ImageView preview = (ImageView) capture.findViewById(R.id.preview);
        // The looper is idled 100 ms per poll; a tag on the preview marks the capture as done.
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return preview.getTag() != null;
            }
        });
        preview.performClick();
        Intent open = shadowOf(capture).getNextStartedActivity();
        File shot = new File(Constant.z_constant.Mp4_Cut_path, "1.jpg");
        assertEquals("file://" + shot.getPath(), ((Data) open.getSerializableExtra("item")).getUrl());
        final ImageView shown = (ImageView) Robolectric.buildActivity(activity_img_preview.class, open).setup().get()
                .findViewById(R.id.img_schedule);
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getDrawable() != null;
            }
        });
        // A width of 64 matches the ffmpeg clip, not the 8x8 shadow bitmaps, so the shown picture
        // came from the real video.
        assertEquals(64, shown.getDrawable().getIntrinsicWidth());
    }
}
