/*
 * Drives MainActivity's fourth tab under Robolectric and checks where its two entry points lead.
 * Tapping the profile image inside the tab's list must open the login screen, and tapping list
 * item 2 must open the about screen. Launched intents are read back from the activity shadow in
 * the order they were started.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.ListView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.about.activity_about_mehome;
import com.lanbetro.tv.Carcam.ui.login.activity_rewrite_login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Test
    public void theFourthTabOpensLoginFromTheHeadAndAboutFromTheList() {
        // MainActivity binds the camera link on resume; it gets a link that is not started (no camera here)
        TCPCommService link = Robolectric.buildService(TCPCommService.class).get();
        // Registers the binder of a service that was built but never created for this component,
        // so MainActivity's bindService receives it rather than a live camera link.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), TCPCommService.class), link.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabRl4).performClick();
        // Runs the work posted by the tab click, so the tab's views, including the list, exist
        // before they are looked up.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(R.id.lv);

        list.findViewById(R.id.profile_image).performClick();
        assertEquals(activity_rewrite_login.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        list.performItemClick(null, 2, 2);
        assertEquals(activity_about_mehome.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
