/*
 * Robolectric tests for the activity_web page screen. The first test passes a URL in the intent
 * and checks that the WebView loads it and that the title view shows it. The second starts a local
 * VendorServer and follows every row of the About screen's official list, then the second row of
 * the main screen's fourth tab. Each intent those clicks start goes through assertShowsPage, which
 * reads the URL the WebView last loaded and fetches that page over real HTTP. The server must be
 * running before any row is clicked, so it is stopped in a finally block.
 */
package com.lanbetro.tv.Carcam.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ActivityWebTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheUrlItIsGiven() {
        String url = "http://127.0.0.1:9/ad/page.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_web.class)
                .putExtra("url", url).putExtra("type", 3);
        activity_web activity = Robolectric.buildActivity(activity_web.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // The shadow only records the argument of the last loadUrl call, so nothing is fetched
        // here.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The intent carries no page title, so until onReceivedTitle fires, the title view is
        // expected to show the URL itself.
        assertEquals(url, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Help, About us, Custom (About screen) and Common questions (me tab): the vendor's page of each, its title shown. */
    @Test
    public void theHelpPagesShowTheVendorsPages() throws Exception {
        // Each run gets a new, empty store folder from the TemporaryFolder rule, and the rule
        // deletes it after the test.
        VendorServer.start(new File("stubs/server-data"), tmp.newFolder("store"));
        try {
            activity_about_mehome about = Robolectric.buildActivity(activity_about_mehome.class).setup().get();
            String[] rows = about.getResources().getStringArray(R.array.about_offical_data);
            // Clicking row i must open a page whose title equals rows[i], so the order of the
            // string array must match the pages the server hands out.
            for (int row = 0; row < rows.length; row++) {
                ((ListView) about.findViewById(R.id.lv_offical_data)).performItemClick(null, row, row);
                assertShowsPage(shadowOf(about).getNextStartedActivity(), rows[row]);
            }
            // MainActivity binds TCPCommService; registering this instance's binder with the
            // application shadow makes that bind succeed without a real service.
            TCPCommService link = Robolectric.buildService(TCPCommService.class).get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), TCPCommService.class), link.onBind(null));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.tabRl4).performClick();
            // Runs the work posted by the tab switch, so the tab's list exists before it is
            // clicked.
            ShadowLooper.idleMainLooper();
            ((ListView) main.findViewById(R.id.lv)).performItemClick(null, 1, 1);
            assertShowsPage(shadowOf(main).getNextStartedActivity(),
                    main.getResources().getStringArray(R.array.personal_index)[0]);
        } finally {
            VendorServer.stop();
        }
    }

    /** Opens the page screen, fetches what its WebView loads and hands the page's title to it as the WebView does. */
    private static void assertShowsPage(Intent intent, String title) throws Exception {
        activity_web web = Robolectric.buildActivity(activity_web.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        String url = shadowOf(view).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole stream a single token; an empty response would make
            // next() throw NoSuchElementException.
            page = s.useDelimiter("\\A").next();
        }
        // The title group is greedy but stays on one line, and [\s\S]* crosses line breaks to a
        // non-empty paragraph, so a page without body text fails at find().
        Matcher m = Pattern.compile("<title>(.*)</title>[\\s\\S]*<p>.+</p>").matcher(page);
        assertTrue(url + ": " + page, m.find());
        assertEquals(title, m.group(1));
        // A Robolectric WebView never renders, so the chrome client's title callback is called by
        // hand with the parsed title.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, m.group(1));
        assertEquals(title, ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
    }
}
