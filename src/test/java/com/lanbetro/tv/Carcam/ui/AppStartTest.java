package com.lanbetro.tv.Carcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommandConstant;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.service.zzService;
import com.lanbetro.tv.Carcam.ui.tab.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.camera.CameraStandIn;

/** The app's start: launcher splash, permissions, main screen, camera link, verification code. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static {
        // Set when the class loads, before any test runs, so the camera link is aimed at this
        // machine.
        System.setProperty("carcam.camera.ip", "127.0.0.1");
    }

    /**
     * The order matters: the splash test expects WRITE_EXTERNAL_STORAGE to be requested first and
     * READ_SMS second, and it answers PERMISSIONS[0] and PERMISSIONS[1] by index.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA};

    /** Services a test ran; destroyed after it, as Android does when the app stops. */
    static final List<ServiceController<?>> SERVICES = new ArrayList<ServiceController<?>>();

    @After
    public void stopCamera() {
        for (ServiceController<?> service : SERVICES) {
            service.destroy();
        }
        SERVICES.clear();
        // a link's state thread closes the shared socket once it sees the stop flag
        long end = System.currentTimeMillis() + 3000;
        while (com.lanbetro.tv.Carcam.framework.net.tcp.SocketEx.getInstance().getSocket() != null
                && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        CameraStandIn.stop();
    }

    /** Joins the camera's Wi-Fi as Android tells the app: SSID set, then a connectivity broadcast. */
    public static void joinCameraWifi(Application app) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The first test expects bConnected to be true after this join with SSID "M-CARCAM", and
        // the second test, which skips the join, expects it to be false.
        shadowOf(info).setSSID("M-CARCAM");
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast goes out only after the state is set, so receivers read the new state;
        // idling the looper then runs them.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does what Android does for the splash's startService and MainActivity's bindService. */
    public static TCPCommService runTcpService(Application app) {
        // startCommand passes flags 0 and start id 1, as a single startService would.
        ServiceController<TCPCommService> controller = Robolectric.buildService(TCPCommService.class).create().startCommand(0, 1);
        SERVICES.add(controller);
        TCPCommService service = controller.get();
        // Without this registration, MainActivity's bindService would not receive this instance's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPCommService.class),
                service.onBind(new Intent(app, TCPCommService.class)));
        return service;
    }

    /** Hands the user's answer to the permission dialog back to the activity, as Android does. */
    static void answer(Activity activity, String permission, int result) {
        Intent data = new Intent();
        // These are the extras dispatchRequestPermissionsResult reads. One permission and one
        // result are sent per call, with request code 100.
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission});
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 100), ClassParameter.from(Intent.class, data));
    }

    static Intent launchToMain(Application app) {
        // Every permission is granted up front, so the splash asks for nothing. Advancing the
        // looper clock by 2 seconds lets it start the next screen and finish.
        shadowOf(app).grantPermissions(PERMISSIONS);
        activity_splash splash = Robolectric.buildActivity(activity_splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        // Returns the intent the splash started, so callers can build MainActivity with it.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherReachesMainScreenConnectedToTheCamera() throws Exception {
        Path media = Files.createTempDirectory("camera");
        CameraStandIn camera = CameraStandIn.start(media.toFile());
        Application app = RuntimeEnvironment.getApplication();
        joinCameraWifi(app);
        assertTrue(Constant.CarRecordContant.bConnected);

        Intent next = launchToMain(app);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<String> started = new ArrayList<String>();
        // Drains every queued started-service intent; getNextStartedService returns null once the
        // queue is empty.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(TCPCommService.class.getName()));
        runTcpService(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity is expected to build 4 fragments whether or not the camera is reachable.
        assertEquals(4, main.fragments.size());
        // Waits up to 5 seconds for CMD_ACCESS_AUTH to reach the camera.
        assertNotNull("auth sent to the camera", camera.awaitCommand(TCPCommandConstant.CMD_ACCESS_AUTH, 5000));
    }

    @Test
    public void withoutTheCameraTheMainScreenShowsItNotConnected() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = launchToMain(app);
        // No Wi-Fi join happens here, so bConnected stays false.
        assertFalse(Constant.CarRecordContant.bConnected);
        runTcpService(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(4, main.fragments.size());
    }

    @Test
    public void splashAsksThePermissionsOneAtATimeAndADenialClosesIt() {
        activity_splash splash = Robolectric.buildActivity(activity_splash.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // No permissions are granted here. Each grant must lead to the next request, and a single
        // denial must finish the splash.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        answer(splash, PERMISSIONS[0], PackageManager.PERMISSION_GRANTED);
        assertEquals(Manifest.permission.READ_SMS, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(splash.isFinishing());
        answer(splash, PERMISSIONS[1], PackageManager.PERMISSION_DENIED);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cameraAskingForACodeOpensTheCodeScreenUntilTheCodeIsAccepted() throws Exception {
        CameraStandIn camera = CameraStandIn.start(Files.createTempDirectory("camera").toFile());
        // The camera insists on code 4321 before it accepts the link.
        camera.requireCode("4321");
        Application app = RuntimeEnvironment.getApplication();
        // The services run before the camera's Wi-Fi comes up, as they do in the app.
        TCPCommService tcp = runTcpService(app);
        // The 300 ms sleep lets both services run before the Wi-Fi comes up.
        SERVICES.add(Robolectric.buildService(zzService.class).create());
        Thread.sleep(300);
        joinCameraWifi(app);
        // A second start, with start id 2, after the Wi-Fi join makes the service act on the new
        // connection.
        tcp.onStart(new Intent(app, TCPCommService.class), 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 50 times, 100 ms apart, until the service has stored "Identi_Code_Need" as
        // true.
        for (int i = 0; i < 50 && !new PreferencesUtil(app).getBoolean("Identi_Code_Need", false); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // With a code required, tapping the third tab must open the code screen instead of the
        // tab.
        main.findViewById(R.id.tabRl3).performClick();
        Intent codeScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_connect_auth_identycode.class.getName(), codeScreen.getComponent().getClassName());
        activity_connect_auth_identycode code = Robolectric.buildActivity(activity_connect_auth_identycode.class, codeScreen).setup().get();
        ((EditText) code.findViewById(R.id.et_code)).setText("4321");
        code.findViewById(R.id.btn_iden).performClick();
        // Polls up to 5 seconds for the code screen to finish once the correct code is sent.
        for (int i = 0; i < 50 && !code.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(code.isFinishing());
        // Once the code is accepted, checkConnectAuth is expected to return false.
        assertFalse(VLCApplication.checkConnectAuth(main));
    }
}
