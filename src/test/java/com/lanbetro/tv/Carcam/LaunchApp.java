/*
 * Drives a full app start under Robolectric with CameraStandIn and VendorServer running. It joins
 * the camera Wi-Fi and grants permissions through AppStartTest, then builds the splash and lets
 * its delayed work run. It follows the intent the splash starts into MainActivity and prints the
 * visible texts of each screen. Both servers are stopped in finally, so a failure mid-launch still
 * frees them.
 */
package com.lanbetro.tv.Carcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.ui.AppStartTest;
import com.lanbetro.tv.Carcam.ui.activity_splash;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.camera.CameraStandIn;
import standin.server.VendorServer;

/**
 * Starts the app on this machine (README): the camera stand-in and the vendor server from stubs/,
 * then the app from its manifest under Robolectric, through the splash to the main screen, and
 * prints the screen that is showing with its texts. Not a test of its own: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        CameraStandIn.start(new File("src/test/resources/camera-media"));
        VendorServer.start(new File("stubs/server-data"), new File("target/server-store"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppStartTest.joinCameraWifi(app);
            shadowOf(app).grantPermissions(AppStartTest.PERMISSIONS);
            // setup takes the splash through create, start and resume before its texts are
            // printed.
            Activity splash = Robolectric.buildActivity(activity_splash.class).setup().get();
            print(splash);
            // Moves the paused main looper's clock two seconds ahead so anything the splash
            // scheduled within that time runs, then reads the intent it started.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            AppStartTest.runTcpService(app);
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Twenty rounds of a real 100 ms sleep plus an idle give background threads about two
            // seconds to post work that the main looper then runs.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            print(main);
        } finally {
            VendorServer.stop();
            CameraStandIn.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== Screen: " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // Returning before the recursion means an invisible group hides its whole subtree; buttons
        // and edit fields are TextViews, so they print too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
