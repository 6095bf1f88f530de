/*
 * Drives the About screen's version list, and the update screen it opens, against a local
 * VendorServer fed with files copied into a temporary directory. The cases cover an app package
 * download, a failed download, and a firmware download that is then pushed to the CameraStandIn
 * over the camera link. They also cover the separate firmware download screen and the case with no
 * app update. Each download is judged by comparing the saved file byte for byte with the server's
 * copy, and the server's request log shows which endpoint was asked. Cases that rename a server
 * file aside to make a request fail put it back in a finally block, so the shared data is whole
 * again for the next test.
 */
package com.lanbetro.tv.Carcam.ui.about;

import static com.lanbetro.tv.Carcam.ui.login.AccountTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.UpdateUtils;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.login.AccountTests;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import standin.camera.CameraStandIn;
import standin.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AboutUpdateTest {
    /**
     * Temporary copy of the server data, shared by every test in the class; tests that rename a
     * file in it restore it before they end.
     */
    private static File data;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("carcam.camera.ip", "127.0.0.1");
        data = Files.createTempDirectory("vendor-data").toFile();
        // Copies the five files the server needs, each to the same relative path under the
        // temporary directory; mkdirs creates the parent folders, and REPLACE_EXISTING overwrites
        // any earlier copy.
        for (String f : new String[]{"app/appupdate.json", "firmware/M1.json", "files/Carcam.apk", "files/M1.tar",
                "tls/vendor.p12"}) {
            File to = new File(data, f);
            to.getParentFile().mkdirs();
            Files.copy(new File("stubs/server-data", f).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        VendorServer.start(data, new File(data, "store"));
    }

    @AfterClass
    public static void stop() {
        VendorServer.stop();
    }

    /** Taps a row of the version list and returns the update screen it opens. */
    private static activity_update_app_hw openUpdate(int row) throws Exception {
        // Row 0 of the version list leads to the app update and row 1 to the firmware update, as
        // the tests below use it.
        final activity_about_mehome about = Robolectric.buildActivity(activity_about_mehome.class).setup().get();
        ((ListView) about.findViewById(R.id.lv_version)).performItemClick(null, row, row);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place, so getNextStartedActivity below can still take
                // it.
                return shadowOf(about).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(activity_update_app_hw.class.getName(), next.getComponent().getClassName());
        // the update screen binds the camera link service (not started here: no camera in these tests)
        TCPCommService link = Robolectric.buildService(TCPCommService.class).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), TCPCommService.class), link.onBind(null));
        // The update screen is built from the captured intent, so it receives the extras the about
        // screen put in.
        return Robolectric.buildActivity(activity_update_app_hw.class, next).setup().get();
    }

    /** Taps the update button and waits for the download to end; returns the downloaded bytes. */
    private static byte[] download(final activity_update_app_hw screen, String into) throws Exception {
        // The same button starts the download; once progress reaches 100 the file at into must be
        // complete, and its bytes are returned for comparison.
        screen.findViewById(R.id.btn_all_in_one).performClick();
        final File file = new File(into);
        final SeekBar progress = (SeekBar) screen.findViewById(R.id.SeekBar_progress);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getProgress() == 100;
            }
        });
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void showsTheVersionAndDownloadsTheAppUpdate() throws Exception {
        byte[] apk = Files.readAllBytes(new File(data, "files/Carcam.apk").toPath());

        activity_about_mehome about = Robolectric.buildActivity(activity_about_mehome.class).setup().get();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.tv_app_ver)).getText().toString());

        activity_update_app_hw update = openUpdate(0);
        // The saved package must match the server's copy byte for byte.
        assertArrayEquals(apk, download(update, Constant.SDPath.DOWNLOAD_APP_PATH));
        // After a finished download the same button turns into the install action.
        assertEquals("Install now", ((Button) update.findViewById(R.id.btn_all_in_one)).getText().toString());
        // the package's address and md5 came over https
        assertTrue(VendorServer.get().requests.contains("https://updates.vendor.example/sys/appupdate"));
    }

    @Test
    public void aFailedAppDownloadSaysSoAndIsNotResumedLater() throws Exception {
        File apk = new File(data, "files/Carcam.apk");
        File aside = new File(data, "Carcam.apk.off");
        // Moving the package away makes the server fail the download; assertTrue guards that the
        // rename really happened.
        assertTrue(apk.renameTo(aside));
        try {
            activity_update_app_hw update = openUpdate(0);
            update.findViewById(R.id.btn_all_in_one).performClick();
            final String error = update.getString(R.string.error_internet);
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally, so later tests still find the package even if the wait for the
            // toast fails.
            aside.renameTo(apk);
        }
        // A fresh update screen still shows the button, so the failed download left nothing that
        // resumes by itself.
        assertEquals(View.VISIBLE, openUpdate(0).findViewById(R.id.btn_all_in_one).getVisibility());
    }

    @Test
    public void downloadsTheFirmwareOfTheConnectedModelAndPushesIt() throws Exception {
        byte[] tar = Files.readAllBytes(new File(data, "files/M1.tar").toPath());
        // Model M1 matches the firmware/M1.json and files/M1.tar copied in start.
        RuntimeEnvironment.getApplication().getSharedPreferences("zzService", Context.MODE_PRIVATE).edit()
                .putString("md", "M1").putString("hv", "1100").commit();

        activity_update_app_hw update = openUpdate(1);
        // Firmware is saved under HardFirmWare_SD_PATH_HEAD followed by the model name and .tar.
        assertArrayEquals(tar, download(update, Constant.z_constant.HardFirmWare_SD_PATH_HEAD + "M1.tar"));
        assertTrue(VendorServer.get().requests.contains("https://updates.vendor.example/sys/hwupdate"));
        assertEquals("Install on the camera", ((Button) update.findViewById(R.id.btn_all_in_one)).getText().toString());

        // on the camera's Wi-Fi the button pushes the package; the camera's answer shows
        CameraStandIn camera = CameraStandIn.start(Files.createTempDirectory("camera").toFile());
        // bConnected is a static flag, so it is set only around the push and cleared in finally
        // for the tests that follow.
        Constant.CarRecordContant.bConnected = true;
        try {
            update.findViewById(R.id.btn_all_in_one).performClick();
            final String ok = update.getString(R.string.send_firmware_ok_1);
            waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_findpwd_error);
                // The dialog may not exist yet, hence the null checks; the wait ends when its
                // tv_findpwd_error view shows the success text.
                return t != null && ok.equals(t.getText().toString());
            });
            // The camera must have received exactly as many bytes as the package holds.
            assertEquals(tar.length, camera.updateBytes());
        } finally {
            Constant.CarRecordContant.bConnected = false;
            CameraStandIn.stop();
        }
    }

    @Test
    public void theFirmwareDownloadScreenDownloadsThePackage() throws Exception {
        byte[] tar = Files.readAllBytes(new File(data, "files/M1.tar").toPath());
        RuntimeEnvironment.getApplication().getSharedPreferences("zzService", Context.MODE_PRIVATE).edit()
                .putString("md", "M1").commit();
        File file = new File(Constant.z_constant.HardFirmWare_SD_PATH_HEAD + "M1.tar");
        // Deleted first, so the bytes read below can only come from this download.
        file.delete();
        activity_about_mehome_download_hw screen =
                Robolectric.buildActivity(activity_about_mehome_download_hw.class).setup().get();
        screen.findViewById(R.id.btn_download_hw).performClick();
        final String done = screen.getString(R.string.hv_download_success);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(tar, Files.readAllBytes(file.toPath()));
        // This screen asks a different host than the update screen does.
        assertTrue(VendorServer.get().requests.contains("https://api.dashcam.example/sys/hwupdate"));
    }

    @Test
    public void saysSoWhenThereIsNoAppUpdate() throws Exception {
        File info = new File(data, "app/appupdate.json");
        File aside = new File(data, "appupdate.json.off");
        // Without appupdate.json the server has no app update to offer.
        assertTrue(info.renameTo(aside));
        try {
            final activity_about_mehome about = Robolectric.buildActivity(activity_about_mehome.class).setup().get();
            ((ListView) about.findViewById(R.id.lv_version)).performItemClick(null, 0, 0);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "no app update".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // No update screen is started when there is nothing to download.
            assertEquals(null, shadowOf(about).getNextStartedActivity());
        } finally {
            aside.renameTo(info);
        }
    }

    @Test
    public void aServerVersionWithMorePartsIsCompared() {
        // compareVersion returns true for 11.01 against 11.01.01, where the second version has one
        // more part.
        assertTrue(UpdateUtils.compareVersion("11.01", "11.01.01"));
    }
}
