/*
 * Runs MainActivity against a local vendor server and checks the firmware update path: downloading
 * the ad and the firmware, showing the result dialog, and pushing the stored file to a camera.
 * setUp copies the stub server data into a temporary folder and writes the ad and firmware
 * descriptions, including the firmware's md5. It then starts the vendor server and reports an
 * active Wi-Fi network. The camera's last model and firmware code come from the zzService
 * preferences written by camera(). The first launch runs with the camera flag cleared and
 * downloads; the push test then starts a camera, creates a TCPCommService, sets the flag and
 * launches again.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.videolan.libvlc.VLCApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import standin.camera.CameraStandIn;
import standin.server.VendorServer;

/**
 * The main screen fetches the ad image and, when the vendor server has newer camera
 * firmware, downloads it to the firmware folder and offers to push it to the camera.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityUpdateTest {

    static {
        // The property is set in the class's static initializer, so it is in place before any test
        // or activity reads it.
        System.setProperty("carcam.camera.ip", "127.0.0.1");
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The camera link service a test started; stopped after it so its thread does not outlive the test. */
    private ServiceController<TCPCommService> link;

    /**
     * Its md5 goes into the firmware description below, and its length is what waitFor and the
     * camera's received byte count are compared with.
     */
    private final byte[] firmware = "stand-in firmware image MC3".getBytes(StandardCharsets.UTF_8);
    /**
     * Compared byte for byte with the saved ad image.
     */
    private final byte[] advert = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    private Application app;
    private File data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        VLCApplication.getInstrance().ip = "127.0.0.1";
        data = tmp.newFolder("server-data");
        // The checked-in stub data is copied, so files a test writes or deletes never change it.
        copy(new File("stubs/server-data"), data);
        // images_hd names ad.jpg, which is the file written into files/ below.
        Files.write(new File(data, "sys/adimg.json").toPath(), ("{\"ok\":\"1\",\"data\":{\"images_hd\":"
                + "\"http://files.example/ad.jpg\",\"time\":\"2024-05-01\",\"link\":\"http://files.example/ad.html\"}}")
                .getBytes(StandardCharsets.UTF_8));
        new File(data, "files").mkdirs();
        Files.write(new File(data, "files/ad.jpg").toPath(), advert);
        Files.write(new File(data, "files/MC3.tar").toPath(), firmware);
        Files.write(new File(data, "firmware/MC3.json").toPath(), ("{\"ok\":\"1\",\"data\":{\"name\":\"MC3\","
                + "\"hwver\":\"1.2.3.4\",\"message\":\"new\",\"time\":\"2024-05-01 09:00:00\","
                + "\"package\":\"http://files.example/MC3.tar\",\"downloadUrl\":\"http://files.example/MC3.tar\","
                + "\"md5\":\"" + md5(firmware) + "\",\"size\":\"1K\",\"mode\":\"1\",\"romfilename\":\"MC3.tar\"}}")
                .getBytes(StandardCharsets.UTF_8));
        File store = tmp.newFolder("store");
        // Binding is retried every 300 ms for up to 60 s; after that the BindException is thrown
        // and the test fails in setUp.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                VendorServer.start(data, store);
                break;
            } catch (java.net.BindException e) {
                // another test run on the machine holds the vendor's loopback ports for a moment
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }

        new PreferencesUtil(app).setBoolean("firstShowWeipaike", true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as the active one, so the activity finds a network when
        // it asks the ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The flag is cleared so the first launch only deals with the vendor server; the push step
        // sets it later.
        Constant.CarRecordContant.bConnected = false;
        // Creates the firmware folder in case no earlier test made it.
        new File(Constant.z_constant.HardFirmWare_SD_PATH_HEAD).mkdirs();
        // the SD paths are fixed when Constant loads, so files of an earlier test are still there
        new File(Constant.z_constant.HardFirmWare_SD_PATH_HEAD + "MC3.tar").delete();
        new File(Constant.SDPath.PATH_AD_IMAGE).delete();
    }

    @After
    public void tearDown() throws Exception {
        // Only the push test sets link; the other tests bind a service that was never created.
        if (link != null) {
            link.destroy();
            // its state thread closes the socket once it sees the stop flag
            long end = System.currentTimeMillis() + 3000;
            while (com.lanbetro.tv.Carcam.framework.net.tcp.SocketEx.getInstance().getSocket() != null
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        VendorServer.stop();
        CameraStandIn.stop();
        // The static flag is cleared last, so the next test class does not start connected.
        Constant.CarRecordContant.bConnected = false;
    }

    @Test
    public void downloadsAdAndNewFirmwareThenPushesItToTheCamera() throws Exception {
        camera("MC3", "1233");
        // The binder is registered before the activity is built, so the activity's bind to the
        // link service gets one.
        idleLink();
        Robolectric.buildActivity(MainActivity.class).setup();

        File tar = new File(Constant.z_constant.HardFirmWare_SD_PATH_HEAD + "MC3.tar");
        File ad = new File(Constant.SDPath.PATH_AD_IMAGE);
        // Each file is waited for until it has exactly its expected length, or until 10 s pass.
        waitFor(tar, firmware.length);
        waitFor(ad, advert.length);
        assertArrayEquals(firmware, Files.readAllBytes(tar.toPath()));
        assertArrayEquals(advert, Files.readAllBytes(ad.toPath()));
        // the firmware's address and md5 came over https
        assertTrue(VendorServer.get().requests.contains("https://camera.example/sys/hwupdate"));
        // the download's callback reaches the main thread just after the file is complete
        for (int i = 0; i < 100 && !app.getString(R.string.hv_download_success).equals(shownText()); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(app.getString(R.string.hv_download_success), dialogText(R.id.tv_hv_check_getdialog));

        // Back at the camera: the stored firmware is offered and pushed over the camera's update port.
        CameraStandIn camera = TabRecordDeviceTest.startCamera(tmp.newFolder("camera"));
        // Unlike in idleLink, create() runs the service's onCreate; the binder registered below
        // replaces the idle one.
        link = Robolectric.buildService(TCPCommService.class).create();
        TCPCommService service = link.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TCPCommService.class),
                new ComponentName(app, TCPCommService.class), service.onBind(null));
        // The flag is set before the second launch, which finds MC3.tar already in the firmware
        // folder and asks to push it.
        Constant.CarRecordContant.bConnected = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(app.getString(R.string.hv_push_ask), dialogText(R.id.tv_pushtip));
        // rl_certain confirms the push the dialog offers.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_certain).performClick();
        idle();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s until the camera has received as many bytes as the firmware has.
        while (camera.updateBytes() < firmware.length && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(firmware.length, camera.updateBytes());
        // The name the camera receives is the romfilename from the server's description.
        assertEquals("MC3.tar", camera.updateName());
    }

    @Test
    public void sameFirmwareVersionOffersNothing() throws Exception {
        camera("MC3", "1234");
        idleLink();
        Robolectric.buildActivity(MainActivity.class).setup();
        // There is nothing to wait for here, so the test idles a fixed 40 × 50 ms, about 2 s,
        // giving any download time to start.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(50);
        }
        assertFalse(new File(Constant.z_constant.HardFirmWare_SD_PATH_HEAD + "MC3.tar").exists());
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog of another kind may be shown; only the firmware check text must be absent.
        assertTrue(d == null || d.findViewById(R.id.tv_hv_check_getdialog) == null);
    }

    @Test
    public void failedFirmwareDownloadIsReportedAndNotKept() throws Exception {
        // The description still names MC3.tar, but the file behind its address is gone, so the
        // download fails.
        new File(data, "files/MC3.tar").delete();
        camera("MC3", "1233");
        idleLink();
        Robolectric.buildActivity(MainActivity.class).setup();
        String fail = app.getString(R.string.hv_download_fail);
        long end = System.currentTimeMillis() + 10000;
        // Polls up to 10 s for the failure text.
        while (!fail.equals(shownText()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(fail, shownText());
        // The failed download leaves no MC3.tar in the firmware folder.
        assertFalse(new File(Constant.z_constant.HardFirmWare_SD_PATH_HEAD + "MC3.tar").exists());
    }

    /**
     * Returns null instead of throwing when no dialog or no such text view is shown, so the
     * polling loops can call it at any time.
     */
    private static String shownText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tv = d == null ? null : (TextView) d.findViewById(R.id.tv_hv_check_getdialog);
        return tv == null ? null : tv.getText().toString();
    }

    /** bindService hands a null binder to unknown services under Robolectric: bind an idle link service. */
    private void idleLink() {
        // Only constructed: without create() its onCreate never runs, so none of its start-up code
        // does either.
        TCPCommService idle = Robolectric.buildService(TCPCommService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TCPCommService.class),
                new ComponentName(app, TCPCommService.class), idle.onBind(null));
    }

    /** The model and firmware code the camera reported last time (what zzService keeps). */
    private void camera(String md, String hv) {
        // commit() writes synchronously, so the values are stored before the activity is built.
        app.getSharedPreferences("zzService", 0).edit().putString("md", md).putString("hv", hv).commit();
    }

    /**
     * Fails the test when no dialog has been shown; a missing view gives a NullPointerException.
     */
    private String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Never fails by itself. After at most 10 s it idles once more, so callbacks posted when the
     * file completed can run, and the callers' assertions decide the outcome.
     */
    private void waitFor(File f, long size) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while ((!f.exists() || f.length() != size) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, where the app's posted callbacks land under
        // Robolectric.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String md5(byte[] b) throws Exception {
        // BigInteger drops leading zero bytes, and %032x pads the value back to 32 hex digits;
        // signum 1 keeps the digest positive.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }

    /**
     * Copies recursively. from must be an existing directory, because listFiles returns null
     * otherwise, and Files.copy throws if a target file already exists.
     */
    private static void copy(File from, File to) throws Exception {
        to.mkdirs();
        for (File f : from.listFiles()) {
            File t = new File(to, f.getName());
            if (f.isDirectory()) {
                copy(f, t);
            } else {
                Files.copy(f.toPath(), t.toPath());
            }
        }
    }
}
