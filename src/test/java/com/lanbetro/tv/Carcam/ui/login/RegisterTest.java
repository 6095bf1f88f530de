/*
 * Fills in the registration screen and submits it against the VendorServer started by
 * AccountTests, checking local validation first and then the server's answers. The steps of the
 * first test depend on their order: the taken-number case reuses the number that the successful
 * case registered just before. The second test stops the server to see the network error, and
 * starts it again in finally so the class-level stop still has a server to shut down.
 */
package com.lanbetro.tv.Carcam.ui.login;

import static com.lanbetro.tv.Carcam.ui.login.AccountTests.type;
import static com.lanbetro.tv.Carcam.ui.login.AccountTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

import standin.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RegisterTest {

    @BeforeClass
    public static void start() throws Exception {
        AccountTests.startServer();
    }

    @AfterClass
    public static void stop() {
        VendorServer.stop();
    }

    private static activity_rewrite_register submit(String nick, String phone, String pwd) {
        // A new screen for every submission, so an error left on one screen cannot be read by the
        // next case.
        activity_rewrite_register screen = Robolectric.buildActivity(activity_rewrite_register.class).setup().get();
        type(screen, R.id.et_nickname, nick);
        type(screen, R.id.et_phone, phone);
        type(screen, R.id.et_pwd, pwd);
        // Only clicks; each caller waits for the outcome itself, either by idling the looper once
        // or by polling.
        screen.findViewById(R.id.certain).performClick();
        return screen;
    }

    @Test
    public void registersAndLogsInRefusingEmptyFieldsBadNumbersAndTakenNumbers() throws Exception {
        final activity_rewrite_register empty = submit("Driver", "", "pw1");
        TextView error = (TextView) empty.findViewById(R.id.TV_Error);
        // A single idle of the main looper is used here instead of polling, so this error must
        // appear without waiting on the network.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(empty.getString(R.string.ERROR_NO_INPUT), error.getText().toString());

        // Five digits must fail the phone format check.
        activity_rewrite_register bad = submit("Driver", "12345", "pw1");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(bad.getString(R.string.phone_formate_wrong),
                ((TextView) bad.findViewById(R.id.TV_Error)).getText().toString());

        final activity_rewrite_register ok = submit("Driver", "13900000001", "pw1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The screen finishes itself once registration and login succeed.
                return ok.isFinishing();
            }
        });
        PreferencesUtil prefs = new PreferencesUtil(ok);
        // Success also leaves the user logged in, with the nickname and number stored.
        assertTrue(prefs.ifUserIsLogined());
        assertEquals("Driver", prefs.getUserName());
        assertEquals("13900000001", prefs.getPhone());

        final activity_rewrite_register taken = submit("Other", "13900000001", "pw2");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AccountTests.visible(taken, R.id.TV_Error);
            }
        });
        // The server's own message is shown as it came.
        assertEquals("phone already registered", ((TextView) taken.findViewById(R.id.TV_Error)).getText().toString());
    }

    @Test
    public void anUnreachableServerIsSaid() throws Exception {
        VendorServer.stop();
        try {
            // With no server listening, the screen must show the generic network error rather than
            // a server message.
            final activity_rewrite_register screen = submit("Driver", "13900000009", "pw1");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return AccountTests.visible(screen, R.id.TV_Error);
                }
            });
            assertEquals(screen.getString(R.string.error_internet),
                    ((TextView) screen.findViewById(R.id.TV_Error)).getText().toString());
        } finally {
            AccountTests.startServer();
        }
    }
}
