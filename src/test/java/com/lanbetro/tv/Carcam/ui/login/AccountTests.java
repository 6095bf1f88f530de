/*
 * Gathers the steps the account tests share. startServer points the camera address property at the
 * local host and starts VendorServer on the stub data with an empty temporary store.
 * registerOnServer posts a registration through KJHttp and blocks until the callback answers.
 * waitFor drives the main looper while it polls a condition, and every other helper that waits
 * goes through it. solveSlider and smsCode carry a flow past the slider dialog and the SMS step.
 * Callers start the server before using the others and stop it with VendorServer.stop afterwards.
 */
package com.lanbetro.tv.Carcam.ui.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.VendorServer;

/** Shared steps of the account tests: the vendor stand-in, waiting for answers, the slider check. */
public final class AccountTests {

    private AccountTests() {
    }

    public static void startServer() throws Exception {
        System.setProperty("carcam.camera.ip", "127.0.0.1");
        File store = Files.createTempDirectory("vendor-store").toFile();
        VendorServer.start(new File("stubs/server-data"), store);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 1000 rounds with a 10 ms sleep each, so it waits at least 10 s before giving
        // up. The condition is checked right after each looper idle, so work posted to the main
        // thread is seen in the same round.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Checks once more after the last round: a condition that has just turned true still
        // passes, and otherwise the test fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers a user on the vendor stand-in through the app's login call path (ApiUtils). */
    public static void registerOnServer(final String phone, String password) throws Exception {
        // The callback's result is kept in an atomic reference that waitFor polls, so the wait
        // ends whichever thread delivers the answer.
        final AtomicReference<String> answer = new AtomicReference<String>();
        org.kymjs.kjframe.http.HttpParams params = new org.kymjs.kjframe.http.HttpParams();
        params.put("nn", "Driver");
        params.put("ut", phone);
        params.put("pw", password);
        new org.kymjs.kjframe.KJHttp().post("http://api.dashcam.example/user/reg", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                answer.set(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Storing a non-null text on failure also ends the wait. Parsing that text as JSON
                // below then throws, which fails the test.
                answer.set("failure " + strMsg);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer.get() != null;
            }
        });
        // Passes only when the reply's "ok" field is "1", and the raw reply serves as the
        // assertion message.
        assertTrue(answer.get(), new JSONObject(answer.get()).getString("ok").equals("1"));
    }

    /** Slides the verification piece as a user would, position by position, until the dialog accepts. */
    public static void solveSlider(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull("no slider dialog", dialog);
        SeekBar bar = (SeekBar) dialog.getView().findViewById(R.id.sb_dy);
        SeekBar.OnSeekBarChangeListener listener = org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        // Tries every position from 0 up to the bar's maximum, calling the stop-tracking method as
        // a finger lift would. The loop ends as soon as the dialog is no longer added, so it makes
        // at most max + 1 attempts.
        for (int p = 0; p <= bar.getMax() && dialog.isAdded(); p++) {
            bar.setProgress(p);
            listener.onStopTrackingTouch(bar);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("slider never accepted", !dialog.isAdded());
    }

    /**
     * Polls until VendorServer has recorded a code for the number, so the SMS request must already
     * have been sent.
     */
    public static String smsCode(final String phone) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return VendorServer.get().lastSmsCode(phone) != null;
            }
        });
        return VendorServer.get().lastSmsCode(phone);
    }

    public static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
