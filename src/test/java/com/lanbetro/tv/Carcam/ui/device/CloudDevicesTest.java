/*
 * Covers the cloud device screens against a VendorServer started for each test with an empty
 * store. setUp logs in an owner and saves the token in PreferencesUtil, and the screens built
 * later are expected to read it there, because no token is passed to them. Cameras are bound
 * directly through ApiUtils. Each screen is built through start, which records its controller so
 * tearDown can pause, stop and destroy it. waitFor polls a condition while draining the main
 * looper, where HTTP and toast callbacks run. Only the binding test creates TCPCommService and the
 * camera, so tearDown shuts those down only when tcp is set.
 */
package com.lanbetro.tv.Carcam.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.GridView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.camera.CameraStandIn;
import standin.server.VendorServer;

/**
 * The device grid lists the user's cloud cameras from the vendor server, binding
 * with the camera's spoken code adds one (a wrong code is refused), the device settings unbind it
 * and share it with a person. The bind screen shows its play-code and bind buttons.
 */
@RunWith(RobolectricTestRunner.class)
// the video-cloud host is https: the JDK's TLS serves it (Robolectric's Conscrypt can't)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudDevicesTest {
    /**
     * Gives the server a fresh store folder each test, so bound devices never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private VendorServer server;
    private String token;
    /**
     * Every activity built through start, kept so tearDown can end their lifecycles.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    /**
     * Set only by the binding test; when it is null, teardown skips the service and the camera.
     */
    private ServiceController<TCPCommService> tcp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = VendorServer.start(new File("stubs/server-data"), tmp.newFolder("store"));
        // The returned token authorizes the ApiUtils calls below and is saved under "token" for
        // the screens.
        token = server.loginToken("13800000001", "Owner");
        new PreferencesUtil(app).setString("token", token);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : screens) {
            // Follows the activity lifecycle order, so each screen's pause and stop work runs
            // before destroy.
            c.pause().stop().destroy();
        }
        if (tcp != null) {
            // The flag is static, so it is reset here or later tests in the same JVM would start
            // as already connected.
            Constant.CarRecordContant.bConnected = false;
            tcp.destroy();
            CameraStandIn.stop();
        }
        // Always runs, whether or not a camera was started.
        VendorServer.stop();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Five-second deadline; a condition that is already true returns at once without idling
        // the looper.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs tasks posted to the main looper, such as request callbacks, and the sleep gives
            // background threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A callback that keeps the server's answer, or "failure". */
    private static RequestCallBack<String> into(final AtomicReference<String> answer) {
        return new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> r) {
                answer.set(r.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Any failure stores the literal "failure", which ends the wait and appears as the
                // message of the assertion in bind.
                answer.set("failure");
            }
        };
    }

    private void bind(String sn) throws Exception {
        final AtomicReference<String> answer = new AtomicReference<String>();
        // The device name is "CAR-" plus the serial, so bind("SN-A") should make the grid show
        // "CAR-SN-A".
        ApiUtils.bindMachine(token, sn, "00:11:22:33:44:55", "CAR-" + sn, "X1", into(answer));
        waitFor(() -> answer.get() != null);
        // A bind counts as accepted only when the body contains "ok":1; the body is also the
        // failure message.
        assertTrue(answer.get(), answer.get().contains("\"ok\":1"));
    }

    @Test
    public void gridListsTheUsersCloudCameras() throws Exception {
        bind("SN-A");
        bind("SN-B");
        final activity_grid_device grid = start(activity_grid_device.class,
                new Intent(app, activity_grid_device.class));
        final GridView view = (GridView) grid.findViewById(R.id.deviceGridview);
        // The grid loads its list asynchronously, so the check waits for the adapter rather than
        // counting right after setup.
        waitFor(() -> view.getAdapter().getCount() == 2);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            // The order of cells is not fixed, which is why the names are checked with contains.
            names.add(cellText(view, i));
        }
        assertTrue(names.toString(), names.contains("CAR-SN-A") && names.contains("CAR-SN-B"));
        assertEquals(View.GONE, grid.findViewById(R.id.pb_loading_iamge).getVisibility());
    }

    @Test
    public void gridEmptiesOnceTheLastCameraIsUnbound() throws Exception {
        bind("SN-A");
        final activity_grid_device grid = start(activity_grid_device.class,
                new Intent(app, activity_grid_device.class));
        final GridView view = (GridView) grid.findViewById(R.id.deviceGridview);
        waitFor(() -> view.getAdapter().getCount() == 1);
        final AtomicReference<String> answer = new AtomicReference<String>();
        ApiUtils.unBindMachine(token, "SN-A", into(answer));
        waitFor(() -> answer.get() != null);
        // The unbind went through ApiUtils, not the screen, so the grid is told to reload by hand.
        grid.reFreshList();
        waitFor(() -> view.getAdapter().getCount() == 0);
    }

    /** The name a grid cell shows. */
    private static String cellText(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh cell for that position.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.modeltv)).getText().toString();
    }

    @Test
    public void bindingNeedsTheCodeTheCameraSpeaks() throws Exception {
        CameraStandIn camera = CameraStandIn.start(tmp.newFolder("media"));
        // The static flag is set before the service is created, so the service starts as
        // connected.
        Constant.CarRecordContant.bConnected = true; // the phone is on the camera's Wi-Fi
        tcp = Robolectric.buildService(TCPCommService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TCPCommService.class), tcp.get().onBind(null));
        // IMEI is a static field that reads "unknow" until the service has the camera's serial,
        // which then serves as the serial to bind.
        waitFor(() -> !"unknow".equals(TCPCommService.IMEI));
        final String sn = TCPCommService.IMEI;
        // From here the camera accepts only 4321, so 1111 below must be refused.
        camera.requireCode("4321");

        final activity_bind_auth screen = start(activity_bind_auth.class, new Intent(app, activity_bind_auth.class));
        // both buttons are on the screen with their words; "play code" is sent to the camera
        Button play = (Button) screen.findViewById(R.id.playBtn);
        Button bindBtn = (Button) screen.findViewById(R.id.bindBtn);
        assertTrue(play.isShown() && bindBtn.isShown());
        assertEquals(app.getString(R.string.goto_play_yanzheng), play.getText().toString());
        assertEquals(app.getString(R.string.bind), bindBtn.getText().toString());
        play.performClick();
        waitFor(() -> app.getString(R.string.code_tips).equals(ShadowToast.getTextOfLatestToast()));
        EditText code = (EditText) screen.findViewById(R.id.deviceEdt);
        code.setText("1111");
        screen.findViewById(R.id.bindBtn).performClick();
        waitFor(() -> app.getString(R.string.yanzheng_fail).equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave the server's bound list without this serial.
        assertFalse(server.boundDevices().contains(sn));

        code.setText("4321");
        screen.findViewById(R.id.bindBtn).performClick();
        // A successful bind finishes the screen, and only then is the server's list checked.
        waitFor(() -> screen.isFinishing());
        assertTrue(server.boundDevices().contains(sn));
    }

    @Test
    public void settingsShareTheCameraWithAPersonAndUnbindIt() throws Exception {
        bind("SN-A");
        // The second user only has to exist so that userId can look up the person code; the token
        // is not used.
        server.loginToken("13800000002", "Friend");
        final String friendId = server.userId("13800000002");
        Intent open = new Intent(app, activity_setting.class).putExtra("sn", "SN-A").putExtra("owner", "1");
        final activity_setting settings = start(activity_setting.class, open);

        // the "add" cell opens the QR scanner; the scanned person code comes back from it
        final GridView people = (GridView) settings.findViewById(R.id.gridview);
        // With nobody shared yet, position 0 is the add cell; after the friend is added, the
        // friend moves to 0 and the add cell to 1.
        people.performItemClick(null, 0, 0);
        Intent scan = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Stands for the scanner's answer by delivering the friend's id as the zcode extra.
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("zcode", friendId));
        waitFor(() -> people.getAdapter().getCount() == 2);
        assertEquals("Friend", cellText(people, 0));
        assertEquals(app.getString(R.string.add), cellText(people, 1));

        settings.findViewById(R.id.unbind).performClick();
        waitFor(() -> settings.isFinishing());
        assertFalse(server.boundDevices().contains("SN-A"));
    }

    @Test
    public void settingsSayWhenTheServerRefusesTheScannedPerson() throws Exception {
        bind("SN-A");
        Intent open = new Intent(app, activity_setting.class).putExtra("sn", "SN-A").putExtra("owner", "1");
        final activity_setting settings = start(activity_setting.class, open);
        ((GridView) settings.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Intent scan = shadowOf(settings).getNextStartedActivityForResult().intent;
        // "nobody" is not a known user id, so the server refuses it and the failure toast is
        // expected.
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("zcode", "nobody"));
        waitFor(() -> app.getString(R.string.add_persion_fail).equals(ShadowToast.getTextOfLatestToast()));
    }
}
