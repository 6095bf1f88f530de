/*
 * Checks MainActivity's four tabs and its centre menu. setUp points the camera ip at loopback,
 * sets firstShowWeipaike, maps bindService for TCPCommService to that service's binder, builds the
 * activity and idles the looper. click performs a click and then idles, so fragment transactions
 * and posted work finish before any assertion. The tests check which fragment is shown or hidden
 * after each tab, which screens the menu buttons start, and that with Identi_Code_Need set and the
 * camera connected, the album and me tabs start activity_connect_auth_identycode instead of
 * switching.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.activity_connect_auth_identycode;
import com.lanbetro.tv.Carcam.ui.share.activity_new_youji;
import com.lanbetro.tv.Carcam.ui.share.activity_traval;
import com.lanbetro.tv.Carcam.ui.video.process.SelectMergeVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.VLCApplication;

/** The four tabs and the radial menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static {
        // The static block runs when the class loads, so the property is already set before any
        // test builds a screen.
        System.setProperty("carcam.camera.ip", "127.0.0.1");
    }

    private MainActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        VLCApplication.getInstrance().ip = "127.0.0.1";
        new PreferencesUtil(app).setBoolean("firstShowWeipaike", true);
        // bindService hands a null binder to unknown services under Robolectric: give the screens
        // the link service's binder (not created, so it does not dial the camera).
        TCPCommService link = Robolectric.buildService(TCPCommService.class).get();
        // bindService calls with the explicit TCPCommService intent now get this binder; the
        // service was only built with get(), so its onCreate never ran.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TCPCommService.class),
                new ComponentName(app, TCPCommService.class), link.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted while the activity was being created before any test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // bConnected is static; the test that sets it must not leave it set for the next test.
        Constant.CarRecordContant.bConnected = false;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsFourTabsAndSwitchesBetweenThem() {
        assertEquals(4, activity.fragments.size());
        assertTrue(activity.fragments.get(0) instanceof TabRecordDevice);
        assertTrue(activity.fragments.get(1) instanceof activity_new_youji);
        assertTrue(activity.fragments.get(2) instanceof TabMedia);
        assertTrue(activity.fragments.get(3) instanceof TabPersion);
        assertTrue(activity.fragments.get(0).isVisible());

        click(R.id.tabRl2);
        assertTrue(activity.fragments.get(1).isVisible());
        // Switching tabs hides the previous fragment rather than removing it.
        assertTrue(activity.fragments.get(0).isHidden());

        click(R.id.tabRl3);
        assertTrue(activity.fragments.get(2).isVisible());
        assertTrue(activity.fragments.get(1).isHidden());

        click(R.id.tabRl4);
        assertTrue(activity.fragments.get(3).isVisible());

        click(R.id.tabRl1);
        assertTrue(activity.fragments.get(0).isVisible());
        assertTrue(activity.fragments.get(3).isHidden());
    }

    @Test
    public void radialMenuOpensTravelAndMergeScreens() {
        View overlay = activity.findViewById(R.id.maintoolLy);
        click(R.id.centerBtn);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        click(R.id.travalBtn);
        assertEquals(activity_traval.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting a screen from the menu also closes the overlay.
        assertEquals(View.GONE, overlay.getVisibility());

        click(R.id.centerBtn);
        click(R.id.mergaBtn);
        assertEquals(SelectMergeVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // isShown is false if the overlay or any of its parents is not visible.
        assertFalse(overlay.isShown());
    }

    @Test
    public void albumAndMeTabsWaitWhileTheCameraAsksForItsCode() {
        new PreferencesUtil(activity).setBoolean("Identi_Code_Need", true);
        Constant.CarRecordContant.bConnected = true;

        click(R.id.tabRl3);
        assertEquals(activity_connect_auth_identycode.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.tabRl4);
        assertEquals(activity_connect_auth_identycode.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.fragments.get(0).isVisible());
        // isAdded false shows that tabs 2 and 3 were never added, not just hidden.
        assertFalse(activity.fragments.get(2).isAdded());
        assertFalse(activity.fragments.get(3).isAdded());
    }
}
