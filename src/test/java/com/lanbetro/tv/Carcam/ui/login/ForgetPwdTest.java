/*
 * Drives the forgot-password screen through its flipper pages: number and slider on page 0, SMS
 * code on page 1, new password on page 2, and page 3 once the change is done. The first test
 * registers a user, resets the password with the code VendorServer recorded, and then proves the
 * change by logging in with the new password. The second test checks that an unregistered number
 * stays on page 0 with an error dialog. VendorServer runs once for the whole class, and each test
 * uses its own number.
 */
package com.lanbetro.tv.Carcam.ui.login;

import static com.lanbetro.tv.Carcam.ui.login.AccountTests.type;
import static com.lanbetro.tv.Carcam.ui.login.AccountTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
public class ForgetPwdTest {

    @BeforeClass
    public static void start() throws Exception {
        AccountTests.startServer();
    }

    @AfterClass
    public static void stop() {
        VendorServer.stop();
    }

    /**
     * Waits until the flipper shows the given page. waitFor fails the test if that takes more than
     * about 10 s.
     */
    private static void waitForStep(final ViewFlipper flipper, final int step) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return flipper.getDisplayedChild() == step;
            }
        });
    }

    @Test
    public void resetsThePasswordWithTheSmsCodeAndLogsInWithTheNewOne() throws Exception {
        AccountTests.registerOnServer("13900000021", "old");
        activity_forget_pwd screen = Robolectric.buildActivity(activity_forget_pwd.class).setup().get();
        ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.vf);

        type(screen, R.id.telephone, "13900000021");
        // The layout's click handlers are called directly with a null view. The slider dialog must
        // be solved before the flow moves on to page 1.
        screen.onNextStep(null);
        AccountTests.solveSlider(screen);
        waitForStep(flipper, 1);

        screen.SendSMS(null);
        // Reads the code VendorServer stored for this number in place of a delivered SMS.
        String code = AccountTests.smsCode("13900000021");
        type(screen, R.id.pwd2, code);
        screen.VerifySMSCode(null);
        waitForStep(flipper, 2);

        type(screen, R.id.newpwd1, "new");
        type(screen, R.id.newpwd2, "new");
        screen.ChangePwd(null);
        waitForStep(flipper, 3);

        // A fresh login screen takes the new password. Its finishing, together with the
        // preferences reporting a logged-in user, shows the server accepted the change.
        final activity_rewrite_login login = Robolectric.buildActivity(activity_rewrite_login.class).setup().get();
        type(login, R.id.telephone, "13900000021");
        type(login, R.id.pwd, "new");
        login.findViewById(R.id.login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertTrue(new PreferencesUtil(login).ifUserIsLogined());
    }

    @Test
    public void anUnknownNumberIsRefused() throws Exception {
        final activity_forget_pwd screen = Robolectric.buildActivity(activity_forget_pwd.class).setup().get();
        type(screen, R.id.telephone, "13900000029");
        screen.onNextStep(null);
        AccountTests.solveSlider(screen);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The "dialog" tag is held by the slider dialog first, so the wait lasts until
                // that tag points to the error alert fragment.
                return screen.getFragmentManager().findFragmentByTag("dialog") instanceof
                        com.lanbetro.tv.Carcam.ui.login.DialogFragment.fragment_error_alert;
            }
        });
        DialogFragment alert = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        assertEquals(screen.getString(R.string.phone_not_exist),
                ((TextView) alert.getView().findViewById(R.id.tv_findpwd_error)).getText().toString());
        // After the refusal the flipper must still be on its first page.
        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.vf)).getDisplayedChild());
    }
}
