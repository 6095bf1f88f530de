/*
 * Covers both login paths against VendorServer. The password test hosts the TabPersion fragment in
 * a bare FragmentActivity. It fails one login and passes another on separate login screens, and
 * uses pause and resume of the host to make the tab show the name again. It then logs out from the
 * profile screen and checks that the name is cleared. The SMS test sends a code through the slider
 * dialog, enters a wrong code and then the recorded one, and checks that MainActivity starts and
 * the phone is stored. Login state lives in PreferencesUtil and is shared between steps, so their
 * order matters.
 */
package com.lanbetro.tv.Carcam.ui.login;

import static com.lanbetro.tv.Carcam.ui.login.AccountTests.type;
import static com.lanbetro.tv.Carcam.ui.login.AccountTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;
import com.lanbetro.tv.Carcam.ui.tab.TabPersion;
import com.lanbetro.tv.Carcam.ui.tab.TabPersionSpecificEx;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        AccountTests.startServer();
    }

    @AfterClass
    public static void stop() {
        VendorServer.stop();
    }

    @Test
    public void passwordLoginShowsTheUserOnTheMeTabUntilLogout() throws Exception {
        AccountTests.registerOnServer("13900000011", "pw1");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        TabPersion me = new TabPersion();
        // commitNow adds the fragment synchronously, so its view exists for the lookup below.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        final TextView name = (TextView) me.getView().findViewById(R.id.user_name);
        // With no user logged in, the name field starts empty.
        assertEquals("", name.getText().toString());

        activity_rewrite_login wrong = Robolectric.buildActivity(activity_rewrite_login.class).setup().get();
        type(wrong, R.id.telephone, "13900000011");
        type(wrong, R.id.pwd, "nope");
        wrong.findViewById(R.id.login).performClick();
        // A wrong password is signalled only by a toast carrying the server's text, and the
        // preferences must still report no user.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "wrong password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(new PreferencesUtil(wrong).ifUserIsLogined());

        final activity_rewrite_login right = Robolectric.buildActivity(activity_rewrite_login.class).setup().get();
        type(right, R.id.telephone, "13900000011");
        type(right, R.id.pwd, "pw1");
        right.findViewById(R.id.login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return right.isFinishing();
            }
        });
        assertTrue(new PreferencesUtil(right).ifUserIsLogined());

        // The tab shows the login only after the host resumes. "Driver" is the nickname that
        // registerOnServer sends.
        host.pause().resume();
        assertEquals("Driver", name.getText().toString());

        TabPersionSpecificEx profile = Robolectric.buildActivity(TabPersionSpecificEx.class).setup().get();
        profile.findViewById(R.id.logout).performClick();
        // Logout finishes the profile screen at once, without any looper idle.
        assertTrue(profile.isFinishing());
        host.pause().resume();
        assertEquals("", name.getText().toString());
    }

    @Test
    public void smsCodeLoginRefusesAWrongCodeAndAcceptsTheSentOne() throws Exception {
        AccountTests.registerOnServer("13900000012", "pw1");
        final activity_rewrite_login_with_code screen =
                Robolectric.buildActivity(activity_rewrite_login_with_code.class).setup().get();
        type(screen, R.id.ET_Telephone, "13900000012");
        screen.findViewById(R.id.sendCodeBtn).performClick();
        AccountTests.solveSlider(screen);
        String code = AccountTests.smsCode("13900000012");

        // Enters a code that cannot match: "111111" if the sent code happens to be "000000", and
        // otherwise "000000".
        type(screen, R.id.code, "000000".equals(code) ? "111111" : "000000");
        screen.findViewById(R.id.certain).performClick();
        final TextView error = (TextView) screen.findViewById(R.id.TV_Error);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "wrong verification code".equals(error.getText().toString());
            }
        });

        type(screen, R.id.code, code);
        screen.findViewById(R.id.certain).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Peeks instead of taking, so the started intent stays queued for the assertion
                // below.
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new PreferencesUtil(screen).ifUserIsLogined());
        assertEquals("13900000012", new PreferencesUtil(screen).getPhone());
    }
}
