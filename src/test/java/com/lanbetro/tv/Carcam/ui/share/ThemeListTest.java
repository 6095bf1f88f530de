/*
 * Checks activity_vlook_theme_list against VendorServer. Twelve notes posted to category 3 show as
 * ten on the first page and as all twelve after a pull-up. A category with no notes shows noDataLy
 * and an empty list. Setup starts the server and logs in the user whose userid the notes are
 * posted under. Unlike SquareServer.until, this file's until moves the paused main looper's clock
 * forward 100 ms each round, so delayed posts also run.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discover tab (activity_new_youji, type 0) lists the camera's GPS trips by design
 * (loadSquare is empty; see TravelTripsTest), so the server's shared notes are listed by the theme
 * list: one category's notes, the next page on pull-up, the empty state when there are none.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ThemeListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PreferencesUtil prefs;

    @Before
    public void startServer() throws Exception {
        VendorServer.start(new File("stubs/server-data"), tmp.newFolder("store"));
        prefs = SquareServer.login("13900000004", "Rider");
        SquareServer.initImageLoader();
    }

    @After
    public void stopServer() {
        VendorServer.stop();
    }

    private static void until(Callable<Boolean> cond) throws Exception {
        // idleFor runs tasks that fall due within the 100 ms it advances. 500 rounds allow up to
        // 50 s of looper time, and the test's 60 s timeout bounds the real time.
        for (int i = 0; i < 500 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", cond.call());
    }

    @Test(timeout = 60000)
    public void listsOneThemePageByPageAndShowsEmptyState() throws Exception {
        // Twelve notes with cid "3" give a full first page of 10 and a second page of 2: 10 + 2 =
        // 12.
        for (int i = 0; i < 12; i++) {
            SquareServer.call("http://api.example/app/sharesub", "uid", prefs.getString("userid", ""), "desc", "Note " + i,
                    "url", "http://files.example/a.jpg", "thumb", "http://files.example/a.jpg", "image", "http://files.example/a.jpg", "cid", "3", "type", "image");
        }
        // The "type" extra 3 matches the cid used above; "name" is the list's title.
        activity_vlook_theme_list a = Robolectric.buildActivity(activity_vlook_theme_list.class,
                new Intent().putExtra("name", "Roads").putExtra("type", 3)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.squareList);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 10;
            }
        });
        assertEquals(View.GONE, a.findViewById(R.id.noDataLy).getVisibility());

        // pull-up at the list's bottom: XRefreshView reports onLoadMore to the screen's listener
        XRefreshView refresh = (XRefreshView) a.findViewById(R.id.squareRefreshView);
        // listener is a private field of XRefreshView and is read by reflection; if the field is
        // renamed, getDeclaredField throws NoSuchFieldException.
        Field f = XRefreshView.class.getDeclaredField("listener");
        f.setAccessible(true);
        ((XRefreshView.XRefreshViewListener) f.get(refresh)).onLoadMore(false);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 12;
            }
        });

        // Nothing was posted with cid 5, so this list has to end in its empty state.
        final activity_vlook_theme_list empty = Robolectric.buildActivity(activity_vlook_theme_list.class,
                new Intent().putExtra("name", "Empty").putExtra("type", 5)).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return empty.findViewById(R.id.noDataLy).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, ((ListView) empty.findViewById(R.id.squareList)).getAdapter().getCount());
    }
}
