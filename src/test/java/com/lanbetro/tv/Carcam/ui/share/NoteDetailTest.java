/*
 * Robolectric tests that drive the note detail screen and the trip screen against VendorServer,
 * which is started fresh for each test over a new temporary store folder. Each test first posts a
 * share through SquareServer, then reads the square list back, so the screens get the same entity
 * the list gives them. Clicks on the screens are followed by SquareServer.until waits on toasts,
 * counters or finishing. Afterwards the server's recorded requests and its own answers are
 * checked, so a result must reach the server as well as the screen. A test that waits too long
 * fails on its 60 s timeout.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.server.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A note's detail shows its text and comments; a like and a comment are kept by the server (a second like is refused); the owner deletes it, and a refused delete keeps it; a shared trip shows its figures. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NoteDetailTest {
    /**
     * JUnit gives each test a new folder here, so shares from one test never show up in another
     * test's list.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Login preferences for the test user, set by startServer; the userid and token sent in calls
     * are read from here.
     */
    private PreferencesUtil prefs;
    private File store;

    @Before
    public void startServer() throws Exception {
        // The per-test store is handed to VendorServer next to the read-only stub data, and
        // openTrip writes trip files into it.
        store = tmp.newFolder("store");
        VendorServer.start(new File("stubs/server-data"), store);
        // Login must come after the server start, since it talks to that server.
        prefs = SquareServer.login("13900000003", "Walker");
    }

    @After
    public void stopServer() {
        // Stops the server even when a test failed, so the next test can start its own.
        VendorServer.stop();
    }

    @Test(timeout = 60000)
    public void likeAndCommentAreKept() throws Exception {
        // With a fresh store, this share is the only entry in category 2, so entry 0 of page 1
        // below is this note.
        SquareServer.call("http://api.example/app/sharesub", "uid", prefs.getString("userid", ""), "desc", "Coast road",
                "url", "http://files.example/a.jpg", "thumb", "http://files.example/a.jpg", "cid", "2", "type", "image");
        JSONObject first = SquareServer.call("http://api.vendor.example/app/sharelist?cid=2&p=1")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // fastjson maps the list entry onto SquareEntity, the object the detail screen takes from
        // the "object" extra.
        final SquareEntity note = JSON.parseObject(first.toString(), SquareEntity.class);
        final activity_vlook_detail a = Robolectric.buildActivity(activity_vlook_detail.class,
                new Intent().putExtra("object", note)).setup().get();
        assertEquals("Coast road", ((TextView) a.findViewById(R.id.content)).getText().toString());
        // The like counter is filled in after setup, so the test waits for "0" before it clicks.
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(((TextView) a.findViewById(R.id.zanSizetv)).getText().toString());
            }
        });
        // The like and the comment run one after the other: each click waits for its own toast
        // before the next step starts.
        a.findViewById(R.id.goZanBtn).performClick();
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("点赞成功");
            }
        });
        ((EditText) a.findViewById(R.id.commentEdt)).setText("Lovely view");
        a.findViewById(R.id.commentSendBtn).performClick();
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("评论成功");
            }
        });
        // The counter went from 0 to 1 on one accepted like.
        assertEquals("1", ((TextView) a.findViewById(R.id.zanSizetv)).getText().toString());
        // a second like is refused and the count kept
        a.findViewById(R.id.goZanBtn).performClick();
        // The refusal is shown as a toast, and the assertions below check that neither the counter
        // nor the comment list changed.
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("已点赞");
            }
        });
        assertEquals("1", ((TextView) a.findViewById(R.id.zanSizetv)).getText().toString());
        assertEquals(1, a.commentList.getAdapter().getCount());
        // the user's token went over https
        assertTrue(VendorServer.get().requests.contains("https://api.vendor.example/app/sharelike"));
        assertTrue(VendorServer.get().requests.contains("https://api.vendor.example/app/sharecomt"));
        // Reads the note back from the server with the user's token, so the like and the comment
        // are checked where they are stored, apart from what the screen shows.
        JSONObject info = SquareServer.call("http://api.vendor.example/app/shareinfo?tk=" + prefs.getToken()
                + "&sid=" + note.getId()).getJSONObject("data");
        assertEquals(1, info.getInt("islike"));
        assertEquals("Lovely view", info.getJSONArray("comment").getJSONObject(0).getString("content"));
    }

    /** The user shares a note and finds it in the square's list, as the detail screen gets it. */
    private SquareEntity shareOldPass() throws Exception {
        SquareServer.call("http://api.example/app/sharesub", "uid", prefs.getString("userid", ""), "desc", "Old pass",
                "url", "http://files.example/a.jpg", "thumb", "http://files.example/a.jpg", "cid", "2", "type", "image");
        JSONObject first = SquareServer.call("http://api.vendor.example/app/sharelist?cid=2&p=1")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // Returns entry 0 of category 2, which the fresh store makes this note.
        return JSON.parseObject(first.toString(), SquareEntity.class);
    }

    @Test(timeout = 60000)
    public void ownerDeletesNote() throws Exception {
        SquareEntity note = shareOldPass();
        // The extra type 1 opens the screen in the mode that has the rightBtn menu with the delete
        // entry.
        final activity_vlook_detail a = Robolectric.buildActivity(activity_vlook_detail.class,
                new Intent().putExtra("object", note).putExtra("type", 1)).setup().get();
        a.findViewById(R.id.rightBtn).performClick();
        // The menu is a PopupWindow, so it is found through the application shadow and not through
        // the activity's views.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.pop_local_del).performClick();
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        // The category list is empty afterwards, since the deleted note was the only share in it.
        assertEquals(0, SquareServer.call("http://api.vendor.example/app/sharelist?cid=2&p=1")
                .getJSONObject("data").getJSONArray("list").length());
    }

    @Test(timeout = 60000)
    public void aDeleteTheServerRefusesKeepsTheNoteOpen() throws Exception {
        SquareEntity note = shareOldPass();
        final activity_vlook_detail a = Robolectric.buildActivity(activity_vlook_detail.class,
                new Intent().putExtra("object", note).putExtra("type", 1)).setup().get();
        // deleted meanwhile from elsewhere: the server answers "no such share"
        SquareServer.call("http://api.vendor.example/app/sharedel", "uid", prefs.getString("userid", ""), "sid", note.getId());
        a.findViewById(R.id.rightBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_local_del).performClick();
        // The wait ends when two deletes for this share are recorded at this URL: the test's own
        // call above and the one the screen sends.
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return java.util.Collections.frequency(VendorServer.get().requests,
                        "http://api.vendor.example/app/sharedel") == 2;
            }
        });
        // About half a second of idling the main looper, 50 rounds of 10 ms, lets any finish
        // posted after the refused answer run before the assertion below.
        for (int i = 0; i < 50; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse(a.isFinishing());
    }

    /** A shared trip: its GPS rows as the share screen uploads them, and the note that points at them, opened from the trips list. */
    private activity_vlook_youji openTrip(String rows) throws Exception {
        // Written into the store folder given to VendorServer, under the file name the note's url
        // ends with. Each row is quoted and the rows are joined inside the brackets.
        java.nio.file.Files.write(new File(store, "trip.dat").toPath(), ("APP.GPSDATA=[" + rows + "]").getBytes("UTF-8"));
        SquareServer.call("http://api.example/app/sharesub", "uid", prefs.getString("userid", ""), "desc", "Night drive",
                "url", "http://files.example/trip.dat", "image", "http://files.example/a.jpg", "cid", "7", "type", "gps");
        // Set up before the trips list is built, since the list rows are built with it.
        SquareServer.initImageLoader();
        activity_vlook_theme_list theme = Robolectric.buildActivity(activity_vlook_theme_list.class,
                new Intent().putExtra("name", "Trips").putExtra("type", 7)).setup().get();
        final android.widget.ListView list = (android.widget.ListView) theme.findViewById(R.id.squareList);
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the list to load: exactly one row, the trip shared above.
                return list.getAdapter().getCount() == 1;
            }
        });
        // getView builds row 0 outside any layout pass, and clicking its itemLy starts the trip
        // screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemLy).performClick();
        // The trip screen is built from the intent the list started, so it gets exactly the extras
        // the list gives it.
        return Robolectric.buildActivity(activity_vlook_youji.class, shadowOf(theme).getNextStartedActivity()).setup().get();
    }

    @Test(timeout = 60000)
    public void aTripWithoutAFixStillShowsItsTime() throws Exception {
        // Both rows leave the latitude and longitude fields empty; the time from 12:00:00 to
        // 12:01:00 must still give 60 s, shown as 00:01:00.
        final activity_vlook_youji a = openTrip("\"20240101120000,,N,,E,20.0,10\",\"20240101120100,,N,,E,40.0,25\"");
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return "00:01:00".equals(((TextView) a.findViewById(R.id.total_time)).getText().toString());
            }
        });
    }

    @Test(timeout = 60000)
    public void travelNoteShowsItsTripAndTakesALike() throws Exception {
        // The two fixes are one minute apart, at 20 and 40 knots and at 10 m and 25 m.
        final activity_vlook_youji a = openTrip("\"20240101120000,2231.1000,N,11356.5000,E,20.0,10\","
                + "\"20240101120100,2232.1000,N,11356.5000,E,40.0,25\"");
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return "00:01:00".equals(((TextView) a.findViewById(R.id.total_time)).getText().toString())
                        && "0".equals(((TextView) a.findViewById(R.id.tv_like_numbers)).getText().toString());
            }
        });
        // knots to km/h: 40 * 1.852; the climb from 10 m to 25 m
        assertEquals("74.1km/h", ((TextView) a.findViewById(R.id.table_highest_speed)).getText().toString());
        // 40 knots gives 40 * 1.852 = 74.08 km/h, shown with one decimal as 74.1. The climb of 25
        // - 10 = 15 m is shown as 15.0m.
        assertEquals("15.0m", ((TextView) a.findViewById(R.id.table_plus_altitude)).getText().toString());
        a.findViewById(R.id.likeit).performClick();
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                // The like is counted on the screen once the server accepts it, so the test waits
                // for the counter to change from 0 to 1.
                return "1".equals(((TextView) a.findViewById(R.id.tv_like_numbers)).getText().toString());
            }
        });
        // the user's token went over https
        assertTrue(VendorServer.get().requests.contains("https://api.vendor.example/app/shareinfo"));
        assertTrue(VendorServer.get().requests.contains("https://api.vendor.example/app/sharelike"));
        // the trip's delete dialog: Delete, and Cancel that only closes it
        a.findViewById(R.id.HideShow).performClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first line of the dialog carries the Delete label, and the delete view holds Cancel
        // as its first child.
        assertEquals(a.getString(R.string.delete), ((TextView) menu.findViewById(R.id.mainFun)).getText().toString());
        android.view.ViewGroup cancel = (android.view.ViewGroup) menu.findViewById(R.id.delete);
        assertEquals(a.getString(R.string.Cancel), ((TextView) cancel.getChildAt(0)).getText().toString());
        cancel.performClick();
        // Cancel closes the dialog at once without any server round trip, so no wait is needed
        // before this check.
        assertEquals(false, menu.isShowing());

        // deleted meanwhile from elsewhere: the server refuses, the screen says so and stays
        String sid = SquareServer.call("http://api.vendor.example/app/sharelist?cid=7&p=1")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id");
        // The test deletes the share at the server directly, so the screen's own delete below is
        // answered with a refusal.
        SquareServer.call("http://api.vendor.example/app/sharedel", "uid", prefs.getString("userid", ""), "sid", sid);
        a.findViewById(R.id.HideShow).performClick();
        // The dialog's share view is the one clicked here to send the delete.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                // The screen shows the server's refusal text as its latest toast.
                return "no such share".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused delete must leave the screen open.
        assertFalse(a.isFinishing());
    }
}
