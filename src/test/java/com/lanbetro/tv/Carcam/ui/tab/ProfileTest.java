/*
 * Checks, against a running account server, that a logged-in user's sex and head image are stored
 * remotely and come back on the next login. The login helper fills in the form and waits for that
 * screen to finish. The test then edits the profile screen twice, once through the sex picker's
 * result and once through a camera capture result, and reads the outcome from PreferencesUtil. The
 * server starts once for the class and is stopped after all its tests.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import static com.lanbetro.tv.Carcam.ui.login.AccountTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.login.AccountTests;
import com.lanbetro.tv.Carcam.ui.login.activity_rewrite_login;
import com.lanbetro.tv.Carcam.ui.setting.activity_sex_type;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import standin.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @BeforeClass
    public static void start() throws Exception {
        AccountTests.startServer();
    }

    @AfterClass
    public static void stop() {
        VendorServer.stop();
    }

    private static void login(String phone) throws Exception {
        final activity_rewrite_login login = Robolectric.buildActivity(activity_rewrite_login.class).setup().get();
        AccountTests.type(login, R.id.telephone, phone);
        AccountTests.type(login, R.id.pwd, "pw1");
        login.findViewById(R.id.login).performClick();
        // The login completes asynchronously, so the helper returns only after the login activity
        // reports isFinishing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    @Test
    public void sexAndHeadImageAreSavedOnTheServer() throws Exception {
        AccountTests.registerOnServer("13900000031", "pw1");
        login("13900000031");
        final TabPersionSpecificEx profile = Robolectric.buildActivity(TabPersionSpecificEx.class).setup().get();
        assertEquals("Profile", ((TextView) profile.findViewById(R.id.titleTv)).getText().toString());

        profile.findViewById(R.id.selRl).performClick();
        Intent picker = shadowOf(profile).getNextStartedActivity();
        assertEquals(activity_sex_type.class.getName(), picker.getComponent().getClassName());
        // Hands the result back as if the user had picked an entry: sexType carries the stored
        // code and sexTypeString the label the screen displays.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("sexType", "2").putExtra("sexTypeString", "女"));
        assertEquals("女", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
        profile.findViewById(R.id.rightTvBtn).performClick();
        // Saving goes to the server asynchronously, and only after the profile screen finishes is
        // the local "sex" preference expected to hold the code.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return profile.isFinishing();
            }
        });
        assertEquals("2", new PreferencesUtil(profile).getString("sex", null));

        final TabPersionSpecificEx again = Robolectric.buildActivity(TabPersionSpecificEx.class).setup().get();
        again.findViewById(R.id.l1).performClick();
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // Clicking l1 opens a dialog whose taking_pictures button must fire an image-capture
        // intent. Its result then carries the bitmap in the "data" extra.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.taking_pictures).performClick();
        Intent camera = shadowOf(again).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        final PreferencesUtil prefs = new PreferencesUtil(again);
        final String icon = "http://files.example/head_13900000031.jpg";
        // The upload is asynchronous, so the test polls until "userhead" holds the URL given for
        // this account. It then checks that the server stored a non-empty file.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return icon.equals(prefs.getString("userhead", ""));
            }
        });
        assertTrue(VendorServer.get().storedFile("head_13900000031.jpg").length() > 0);

        // the server keeps both: a new login brings them back
        prefs.logout();
        // logout has just cleared the local values, so the sex code and head URL read after this
        // login can only have come from the server.
        login("13900000031");
        assertEquals("2", prefs.getString("sex", null));
        assertEquals(icon, prefs.getString("userhead", ""));
    }
}
