/*
 * Each test starts a CameraStandIn on this machine, seeded with settings, with system.ini and
 * device.properties copied into a fresh temporary media folder. It then starts TCPCommService as
 * the camera link and registers its binder, so every screen that binds the service gets this one
 * instance. Screens are mostly reached through the settings hub, whose opening reads the camera
 * into the app preferences. Helpers click a row, build the started screen from its intent, and
 * poll until the camera's setting, the stored preference and the screen agree. Polling idles the
 * main looper between short sleeps, because link callbacks run only then. Shared static state,
 * meaning the link flag, the EventBus default instance and the link thread, is reset in setUp and
 * tearDown.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.ui.view.dialog.SleepTimeDialog;
import org.robolectric.shadows.ShadowDialog;
import java.util.Calendar;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import org.junit.After;
import org.videolan.libvlc.VLCApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import standin.camera.CameraStandIn;
import standin.server.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera settings screens against the camera stand-in, each opened from the settings hub as
 * the app opens it: a change goes out over TCP, the camera keeps it, and its ini shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    /**
     * Holds the camera side of the link; setting() and setSetting() read and seed its stored
     * values.
     */
    private CameraStandIn camera;
    /**
     * Stays null until startLink runs, which is why tearDown checks it.
     */
    private TCPCommService service;

    @Before
    public void setUp() throws Exception {
        System.setProperty("carcam.camera.ip", "127.0.0.1");
        ((VLCApplication) RuntimeEnvironment.getApplication()).ip = "127.0.0.1";
        // Run with -Dsettings.log=true to print Robolectric's log to standard output.
        if (Boolean.getBoolean("settings.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Path media = Files.createTempDirectory("camera");
        Path from = Paths.get("src/test/resources/camera-media");
        // A new temporary folder each test, so a change one test makes cannot reach the next.
        Files.copy(from.resolve("system.ini"), media.resolve("system.ini"));
        Files.copy(from.resolve("device.properties"), media.resolve("device.properties"));
        camera = CameraStandIn.start(media.toFile());
        // Seeds used below: recordmode 1 is the mode the switch-resolution test expects to be
        // marked first, and gensor_level 12 is the level the impact test waits to see change.
        camera.setSetting("recordmode", "1");
        camera.setSetting("gensor_level", "12");
        camera.setSetting("gesture_capture", "1");
        // A fresh bus each test: the old one's main-thread poster may still wait for a message
        // that the previous test's looper never ran.
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        startLink();
        // firmware 0.0.1.6: new enough for every screen (impact levels 8/12/14/254)
        RuntimeEnvironment.getApplication().getSharedPreferences("zzService", 0).edit().putString("hv", "0016").commit();
    }

    @After
    public void tearDown() throws Exception {
        try {
            // stopLink runs only if startLink set service, and the finally still stops the camera
            // and server when stopping the link throws.
            if (service != null) stopLink();
        } finally {
            CameraStandIn.stop();
            VendorServer.stop();
        }
    }

    /** The camera link as the app starts it once the phone is on the camera's Wi-Fi. */
    private void startLink() {
        // Set again on every start, so the firmware test's clearing of the flag is undone by
        // startLink.
        Constant.CarRecordContant.bConnected = true;
        // startCommand(0, 1) delivers a start with no flags and start id 1 after onCreate.
        service = Robolectric.buildService(TCPCommService.class).create().startCommand(0, 1).get();
        IBinder binder = service.onBind(new Intent());
        // Any later bindService for TCPCommService in the application receives this binder, so all
        // screens share the one running service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), TCPCommService.class), binder);
    }

    /**
     * Stops the link and waits for its state thread to end: a thread still asleep would close the
     * next link's shared socket on its way out.
     */
    private void stopLink() throws Exception {
        java.lang.reflect.Field thread = TCPCommService.class.getDeclaredField("mTCPCommThread");
        thread.setAccessible(true);
        service.onDestroy();
        ((Thread) thread.get(service)).join(3000);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 250 rounds of idle then a 20 ms sleep, about 5 s plus idle time; on timeout it
        // returns quietly and the caller's assertions report the failure.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle, so work posted after the final check has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The hub as the app opens it, once it has read the camera's ini into the preferences. */
    private Activity hub() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_machine_setting.class);
        intent.putExtra("ssid", "M-CAM");
        Activity hub = Robolectric.buildActivity(activity_machine_setting.class, intent).setup().get();
        // Ready once the hub's read of the camera has stored res_mode, the link is running and the
        // camera has a client.
        waitFor(() -> pref("res_mode") != null && TCPCommService.isTcpCommRunning() && camera.clientCount() > 0);
        return hub;
    }

    private static String pref(String key) {
        // Returns null when the key was never stored, which the waits treat as not yet read.
        return new PreferencesUtil(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /** Clicks a row of the hub and opens the screen the hub starts. */
    private <T extends Activity> T open(Activity hub, int row, Class<T> screen) {
        hub.findViewById(row).performClick();
        // Takes, and so consumes, the intent the click started.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() takes the screen through create, start and resume before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(screen, next).setup();
        return c.get();
    }

    @Test
    public void resolutionLowIsKeptByTheCamera() throws Exception {
        camera.setSetting("recordmode", null); // older camera: the plain resolution row
        Activity hub = hub();
        waitFor(() -> hub.findViewById(R.id.container_resolution_container).getVisibility() == View.VISIBLE);
        activity_resolution screen = open(hub, R.id.container_resolution_container, activity_resolution.class);
        waitFor(() -> TCPCommService.isTcpCommRunning() && camera.clientCount() > 0);
        // Clicked only after the link is up and the camera has a client, so the command has a
        // connection to go out on.
        screen.findViewById(R.id.container_low_res).performClick();
        // res_mode 0 is the low choice, and both the camera and the check mark must show it.
        waitFor(() -> "0".equals(camera.setting("res_mode"))
                && screen.findViewById(R.id.iv_low_res).getVisibility() == View.VISIBLE);
        assertEquals("0", camera.setting("res_mode"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_low_res).getVisibility());
    }

    @Test
    public void wifiWithEmptyPasswordIsRefused() throws Exception {
        Activity hub = hub();
        activity_special_setting special = open(hub, R.id.container_special_container, activity_special_setting.class);
        // The Wi-Fi button starts the network screen, which is built from that intent.
        special.findViewById(R.id.setWifiBtn).performClick();
        Intent next = shadowOf(special).getNextStartedActivity();
        activity_sel_wifi wifi = Robolectric.buildActivity(activity_sel_wifi.class, next).setup().get();
        // The same wait for a client precedes each click below that must reach the camera.
        waitFor(() -> camera.clientCount() > 0);
        ((EditText) wifi.findViewById(R.id.wifiname)).setText("Home");
        wifi.findViewById(R.id.rightTvBtn).performClick();
        // A fixed pause rather than polling: nothing should change, so the screen is given time to
        // send before sta_ssid is checked to be still unset.
        Thread.sleep(300);
        assertNull(camera.setting("sta_ssid"));
        ((EditText) wifi.findViewById(R.id.psw)).setText("secret12");
        wifi.findViewById(R.id.rightTvBtn).performClick();
        // With a password filled in, both the name and the password reach the camera.
        waitFor(() -> camera.setting("sta_passwd") != null);
        assertEquals("Home", camera.setting("sta_ssid"));
        assertEquals("secret12", camera.setting("sta_passwd"));
    }

    @Test
    public void impactSensitivityLowIsKeptByTheCamera() throws Exception {
        Activity hub = hub();
        waitFor(() -> hub.findViewById(R.id.container_sensible_container).getVisibility() == View.VISIBLE);
        activity_impact_sensible screen = open(hub, R.id.container_sensible_container, activity_impact_sensible.class);
        waitFor(() -> camera.clientCount() > 0);
        screen.findViewById(R.id.container_low).performClick();
        // Waits for any change from the seeded 12, then requires the low level to be 14.
        waitFor(() -> !"12".equals(camera.setting("gensor_level")));
        assertEquals("14", camera.setting("gensor_level"));
    }

    @Test
    public void soundRecordingOffIsKeptByTheCamera() throws Exception {
        // Voice wake-up starts on, so that turning recording off can be seen to switch it off too.
        camera.setSetting("xunfeivoicewakeup", "1");
        Activity hub = hub();
        activity_sound_recording screen = open(hub, R.id.container_voice_record, activity_sound_recording.class);
        ImageView voice = (ImageView) screen.findViewById(R.id.switch_xunfei);
        assertEquals(R.drawable.switch_on, drawable(voice));
        waitFor(() -> camera.clientCount() > 0);
        screen.findViewById(R.id.switch_record).performClick();
        // voice commands go off with the recording, on the camera and on the screen
        waitFor(() -> "0".equals(camera.setting("audiorecord")) && drawable(voice) == R.drawable.switch_off);
        assertEquals("0", camera.setting("audiorecord"));
        assertEquals("0", camera.setting("xunfeivoicewakeup"));
        assertEquals(R.drawable.switch_off, drawable(voice));
    }

    @Test
    public void tfCardShowsTheCardAndFormats() throws Exception {
        Activity hub = hub();
        // After the camera's system info came in: the firmware version that allows formatting.
        RuntimeEnvironment.getApplication().getSharedPreferences("zzService", 0).edit().putString("hv", "0020").commit();
        final activity_TF_manager screen = open(hub, R.id.container_sd_container, activity_TF_manager.class);
        final ListView sum = (ListView) screen.findViewById(R.id.sum);
        // Row 0 of the summary list shows the card size once the camera has answered.
        waitFor(() -> "32.00GB".equals(value(sum, 0)));
        assertEquals("32.00GB", value(sum, 0));
        ListView formate = (ListView) screen.findViewById(R.id.formate);
        // Row 0 of the format list opens a confirmation dialog.
        formate.performItemClick(formate.getAdapter().getView(0, null, formate), 0, 0);
        TextView ok = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_1);
        // The confirmation's first button must read ok before it is clicked.
        assertEquals(screen.getString(R.string.ok), ok.getText().toString());
        ok.performClick();
        waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.dialog_login_tv_1).endsWith(screen.getString(R.string.operation_success)));
        // The camera must have logged command 0x800F within 1000 ms.
        assertNotNull(camera.awaitCommand(0x800F, 1000));
        assertEquals(screen.getString(R.string.Go_formate_TF) + screen.getString(R.string.operation_success),
                text(ShadowDialog.getLatestDialog(), R.id.dialog_login_tv_1));
    }

    @Test
    public void macScreenShowsTheCameraSerialAndImei() throws Exception {
        Activity hub = hub();
        // The hub's read of the camera also stores sn and imei, which the screen then shows.
        waitFor(() -> pref("sn") != null && pref("imei") != null);
        activity_mac screen = open(hub, R.id.ssidRl, activity_mac.class);
        assertEquals("SN0001", ((TextView) screen.findViewById(R.id.snTv)).getText().toString());
        assertEquals("860000000000001", ((TextView) screen.findViewById(R.id.imeiTv)).getText().toString());
        // Tapping the serial row copies the serial to the clipboard.
        screen.findViewById(R.id.snRl).performClick();
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SN0001", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cameraLanguageEnglishIsKeptByTheCamera() throws Exception {
        Activity hub = hub();
        hub.findViewById(R.id.container_language).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        activity_machine_language_setting screen =
                Robolectric.buildActivity(activity_machine_language_setting.class, next).setup().get();
        // cn_img is marked before the change and en_img after it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cn_img).getVisibility());
        screen.findViewById(R.id.container_English).performClick();
        waitFor(() -> "1".equals(camera.setting("language"))
                && screen.findViewById(R.id.en_img).getVisibility() == View.VISIBLE);
        assertEquals("1", camera.setting("language"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.en_img).getVisibility());
        // the hub reads the camera again
        Activity again = hub();
        waitFor(() -> "1".equals(pref("language")));
        assertEquals("1", pref("language"));
    }

    @Test
    public void sleepTimeShowsTheCameraTimesAndSendsTheNewStart() throws Exception {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the fields not set, so the values are whole minutes: 22:30, then 06:15 on
        // the following day, built in the default time zone and stored as seconds since the epoch,
        // milliseconds / 1000.
        c.clear();
        c.set(2024, 0, 1, 22, 30);
        camera.setSetting("time_deep_suspend_start", String.valueOf(c.getTimeInMillis() / 1000));
        c.set(2024, 0, 2, 6, 15);
        camera.setSetting("time_deep_suspend_end", String.valueOf(c.getTimeInMillis() / 1000));
        Activity hub = hub();
        waitFor(() -> pref("time_deep_suspend_start") != null);
        activity_sleep_time_setting screen = open(hub, R.id.showSleepLy, activity_sleep_time_setting.class);
        assertEquals("22:30", ((TextView) screen.findViewById(R.id.start_tv)).getText().toString());
        assertEquals("06:15", ((TextView) screen.findViewById(R.id.end_tv)).getText().toString());
        screen.findViewById(R.id.startly).performClick();
        SleepTimeDialog dialog = (SleepTimeDialog) ShadowDialog.getLatestDialog();
        // Picks 23:05 in the dialog; the screen sends it only when rightTvBtn is tapped.
        dialog.setTime(23, 5);
        dialog.getOkBtn().performClick();
        screen.findViewById(R.id.rightTvBtn).performClick();
        // Formats the camera's stored seconds back into hours and minutes to compare them with
        // 23:05.
        waitFor(() -> "23:05".equals(DateUtil.gettime(screen, Long.parseLong(camera.setting("time_deep_suspend_start")))));
        assertEquals("23:05", DateUtil.gettime(screen, Long.parseLong(camera.setting("time_deep_suspend_start"))));
        // the hub reads the camera again, and the screen shows the new start
        hub();
        // Waits until the hub has copied the camera's new start time into the preferences.
        waitFor(() -> camera.setting("time_deep_suspend_start").equals(pref("time_deep_suspend_start")));
        // Built with no intent, after the preferences were updated.
        activity_sleep_time_setting again = Robolectric.buildActivity(activity_sleep_time_setting.class).setup().get();
        assertEquals("23:05", ((TextView) again.findViewById(R.id.start_tv)).getText().toString());
    }

    @Test
    public void switchResolutionListsTheCameraModesAndKeepsTheChoice() throws Exception {
        Activity hub = hub();
        waitFor(() -> hub.findViewById(R.id.switch_resolution_container).getVisibility() == View.VISIBLE);
        activity_switch_resolution screen = open(hub, R.id.switch_resolution_container, activity_switch_resolution.class);
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        // Waits for more than two rows with the seeded mode's name in row 1; with recordmode 1 the
        // arrow marks row 1, and choosing row 2 must set recordmode to 2.
        waitFor(() -> list.getAdapter().getCount() > 2 && "1920x1080@30fps8Mbps".equals(row(list, 1)));
        assertEquals("1280x720@30fps4Mbps", row(list, 2));
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.arrow).getVisibility());
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        waitFor(() -> "2".equals(camera.setting("recordmode"))
                && list.getAdapter().getView(2, null, list).findViewById(R.id.arrow).getVisibility() == View.VISIBLE);
        assertEquals("2", camera.setting("recordmode"));
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.arrow).getVisibility());
        // Only the chosen row keeps its arrow.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.arrow).getVisibility());
        // a pull-down refresh reloads the list and ends
        final com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView pulled = (com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView) list;
        // The list is an XListView, so a refresh can be started and its end watched directly.
        pulled.startRefresh();
        waitFor(() -> !pulled.isRefreshing());
        assertEquals(false, pulled.isRefreshing());
    }

    @Test
    public void parkMonitorOpensWithNothingStoredAndIsSwitchedOn() throws Exception {
        // Opened directly, without the hub, so the camera starts at 0 and nothing has been read
        // into the preferences.
        camera.setSetting("enableparkingmonitor", "0");
        activity_parkmonitor screen = Robolectric.buildActivity(activity_parkmonitor.class).setup().get();
        waitFor(() -> TCPCommService.isTcpCommRunning() && camera.clientCount() > 0);
        screen.findViewById(R.id.container_open).performClick();
        waitFor(() -> "1".equals(camera.setting("enableparkingmonitor")) && "1".equals(pref("enableparkingmonitor")));
        assertEquals("1", camera.setting("enableparkingmonitor"));
        assertEquals("1", pref("enableparkingmonitor"));
        assertEquals(screen.getResources().getColor(R.color.black), ((TextView) screen.findViewById(R.id.tv_open)).getCurrentTextColor());
    }

    @Test
    public void gestureThresholdLowIsKeptByTheCameraAndStored() throws Exception {
        // No hub runs here, so the level is seeded both on the camera and in the preferences.
        camera.setSetting("gesture_trigger_level", "1");
        new PreferencesUtil(RuntimeEnvironment.getApplication()).setString("gesture_trigger_level", "1");
        activity_gesture_fazhi screen = Robolectric.buildActivity(activity_gesture_fazhi.class).setup().get();
        waitFor(() -> TCPCommService.isTcpCommRunning() && camera.clientCount() > 0);
        screen.findViewById(R.id.container_low).performClick();
        waitFor(() -> "0".equals(camera.setting("gesture_trigger_level")) && "0".equals(pref("gesture_trigger_level")));
        assertEquals("0", pref("gesture_trigger_level"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_low).getVisibility());
    }

    @Test
    public void voicePromptGpsOffIsKeptByTheCamera() throws Exception {
        camera.setSetting("voice_gps", "1");
        Activity hub = hub();
        // The hub must have stored voice_gps 1 before the voice screen opens.
        waitFor(() -> "1".equals(pref("voice_gps")));
        ListView lv = (ListView) hub.findViewById(R.id.lv);
        // Row 0 of the hub's lv list opens the voice settings screen.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent next = shadowOf(hub).getNextStartedActivity();
        activity_machine_voice_setting screen =
                Robolectric.buildActivity(activity_machine_voice_setting.class, next).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.lv_voice);
        // Row 0 of lv_voice holds the gps switch.
        final ImageView gps = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.switch_yanzheng);
        assertEquals(R.drawable.switch_on, drawable(gps));
        gps.performClick();
        waitFor(() -> "0".equals(camera.setting("voice_gps")) && "0".equals(pref("voice_gps"))
                && drawable(gps) == R.drawable.switch_off);
        assertEquals("0", camera.setting("voice_gps"));
        assertEquals(R.drawable.switch_off, drawable(gps));
        hub();
        waitFor(() -> "0".equals(pref("voice_gps")));
        // A row view built afresh from the adapter after the hub's new read must still show the
        // switch off.
        assertEquals(R.drawable.switch_off, drawable((ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.switch_yanzheng)));
    }

    @Test
    public void voiceCommandIsSwitchedOffAndLearned() throws Exception {
        camera.setSetting("hwvoicewakeup", "1");
        Activity hub = hub();
        waitFor(() -> hub.findViewById(R.id.container_voice_container).getVisibility() == View.VISIBLE);
        activity_voice_command screen = open(hub, R.id.container_voice_container, activity_voice_command.class);
        ImageView enable = (ImageView) screen.findViewById(R.id.switch_yanzheng);
        assertEquals(R.drawable.switch_on, drawable(enable));
        // The take-photo row stays hidden until that command has been learned.
        assertEquals(View.GONE, screen.findViewById(R.id.container_tkphoto).getVisibility());
        enable.performClick();
        waitFor(() -> "0".equals(camera.setting("hwvoicewakeup")) && "0".equals(pref("hwvoicewakeup"))
                && drawable(enable) == R.drawable.switch_off);
        assertEquals(R.drawable.switch_off, drawable(enable));
        // add the take-photo command and learn it: three samples, then back to wake-up mode
        screen.addCommand(null);
        activity_choose_command_add choose = Robolectric.buildActivity(activity_choose_command_add.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        choose.addCommand_takephoto(null);
        final activity_voice_learning learn = Robolectric.buildActivity(activity_voice_learning.class,
                shadowOf(choose).getNextStartedActivity()).setup().get();
        // Polls with a 1 ms wait per round until the camera has received command 0x9015 after the
        // learning screen opened.
        waitFor(() -> camera.awaitCommand(0x9015, 1) != null);
        assertNotNull(camera.awaitCommand(0x9015, 1));
        final TextView count = (TextView) learn.findViewById(R.id.record_count);
        // Each record_next tap must raise the shown count by one, to 1, 2 and then 3, after which
        // the screen finishes.
        for (int i = 1; i <= 3; i++) {
            learn.findViewById(R.id.record_next).performClick();
            // A final copy of i, since the lambda may only capture effectively final variables.
            final String n = String.valueOf(i);
            waitFor(() -> n.equals(count.getText().toString()));
        }
        assertEquals("3", count.getText().toString());
        waitFor(learn::isFinishing);
        assertEquals(true, learn.isFinishing());
        // The camera stores the learned command as TakePhoto under voicecommand0.
        assertEquals("TakePhoto", camera.setting("voicecommand0"));
        activity_voice_command again = Robolectric.buildActivity(activity_voice_command.class).setup().get();
        // A new command screen now shows the take-photo row.
        assertEquals(View.VISIBLE, again.findViewById(R.id.container_tkphoto).getVisibility());
    }

    @Test
    public void gestureLevelLowIsKeptByTheCamera() throws Exception {
        camera.setSetting("gesture_trigger_level", "1");
        Activity hub = hub();
        waitFor(() -> "1".equals(pref("gesture_trigger_level")));
        activity_gesture_tk_setting screen = open(hub, R.id.container_gesture_switch, activity_gesture_tk_setting.class);
        // Level 1 shows the switch on and marks medium.
        assertEquals(R.drawable.switch_on, drawable((ImageView) screen.findViewById(R.id.switch_gesture)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_medium).getVisibility());
        waitFor(() -> camera.clientCount() > 0);
        screen.findViewById(R.id.container_low).performClick();
        // Level 0 must mark low and unmark medium on the camera, in the preferences and on the
        // screen.
        waitFor(() -> "0".equals(camera.setting("gesture_trigger_level")) && "0".equals(pref("gesture_trigger_level"))
                && screen.findViewById(R.id.iv_low).getVisibility() == View.VISIBLE);
        assertEquals("0", camera.setting("gesture_trigger_level"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_low).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_medium).getVisibility());
    }

    @Test
    public void playDialogReplaysTheRecordingSound() throws Exception {
        Activity hub = hub();
        activity_sound_recording screen = open(hub, R.id.container_voice_record, activity_sound_recording.class);
        // soundPool is private, so reflection reaches it to report the sound as loaded.
        java.lang.reflect.Field f = activity_sound_recording.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        android.media.SoundPool pool = (android.media.SoundPool) f.get(screen);
        // notifyResourceLoaded fires the pool's load-complete callback for mehome_tk with success,
        // then the idle lets the screen handle it.
        shadowOf(pool).notifyResourceLoaded(R.raw.mehome_tk, true);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.container_play_sound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The play dialog is a fragment added under the tag dialog.
        fragment_playvoice dialog = (fragment_playvoice) screen.getFragmentManager().findFragmentByTag("dialog");
        dialog.getDialog().findViewById(R.id.repeat_play).performClick();
        // Two playbacks of mehome_tk are expected once repeat has been tapped.
        assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.mehome_tk).size());
    }

    @Test
    public void firmwareCheckShowsTheCameraAndTheServerVersions() throws Exception {
        // the vendor server offers firmware 0.1.0.3 for the camera model MC1
        Path data = Files.createTempDirectory("server-data");
        copy(Paths.get("stubs/server-data"), data);
        byte[] image = "stand-in firmware MC1".getBytes("UTF-8");
        Files.createDirectories(data.resolve("files"));
        Files.write(data.resolve("files/MC1.tar"), image);
        // Hex md5 of the package: BigInteger with signum 1 keeps the value positive, and %032x
        // pads leading zeros so it always has 32 digits.
        String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(image)));
        Files.write(data.resolve("firmware/MC1.json"), ("{\"ok\":\"1\",\"data\":{\"name\":\"MC1\",\"hwver\":\"0.1.0.3\","
                + "\"message\":\"new\",\"time\":\"2024-05-01 09:00:00\",\"package\":\"http://files.example/MC1.tar\","
                + "\"downloadUrl\":\"http://files.example/MC1.tar\",\"md5\":\"" + md5 + "\",\"size\":\"1K\",\"mode\":\"1\","
                + "\"romfilename\":\"MC1.tar\"}}").getBytes("UTF-8"));
        VendorServer.start(data.toFile(), Files.createTempDirectory("store").toFile());
        RuntimeEnvironment.getApplication().getSharedPreferences("zzService", 0).edit().putString("md", "MC1").commit();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the connectivity manager report a connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // away from the camera, the main screen asks the vendor server and downloads the newer package
        Constant.CarRecordContant.bConnected = false;
        ActivityController<com.lanbetro.tv.Carcam.ui.tab.MainActivity> main =
                Robolectric.buildActivity(com.lanbetro.tv.Carcam.ui.tab.MainActivity.class).setup();
        // The main screen stores the offered version under key_MC1_hardVersion, whose name
        // contains the model MC1.
        waitFor(() -> pref("key_MC1_hardVersion") != null);
        assertEquals("0.1.0.3", pref("key_MC1_hardVersion"));
        main.pause().stop();
        stopLink(); // back on the camera's Wi-Fi
        startLink();
        // A new hub after the restart, which waits again for the camera read.
        activity_machine_setting hub = (activity_machine_setting) hub();
        hub.check_version(null);
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(activity_hv_check.class.getName(), next.getComponent().getClassName());
        activity_hv_check screen = Robolectric.buildActivity(activity_hv_check.class, next).setup().get();
        assertEquals(screen.getString(R.string.lastest_hv_version) + "0.1.0.3",
                ((TextView) screen.findViewById(R.id.latest_version)).getText().toString());
        final TextView now = (TextView) screen.findViewById(R.id.now_version);
        assertEquals(screen.getString(R.string.now_hv_version) + "0.0.1.6", now.getText().toString());
        camera.dropClients(); // the camera comes back and reports its firmware 0102 again
        // The reported 0102 is shown the same way, one digit per part, as 0.1.0.2.
        waitFor(() -> now.getText().toString().endsWith("0.1.0.2"));
        assertEquals(screen.getString(R.string.now_hv_version) + "0.1.0.2", now.getText().toString());
    }

    private static void copy(Path from, Path to) throws Exception {
        Files.createDirectories(to);
        // try-with-resources closes the directory stream, and the cast lets the stream's iterator
        // drive a for-each loop.
        try (java.util.stream.Stream<Path> files = Files.list(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Subfolders are copied recursively; Files.copy without options fails if a target
                // file already exists, so the target must start empty.
                if (Files.isDirectory(f)) copy(f, to.resolve(f.getFileName().toString()));
                else Files.copy(f, to.resolve(f.getFileName().toString()));
            }
        }
    }

    private static int drawable(ImageView v) {
        // The resource id the ImageView's drawable was created from, used to tell switch_on from
        // switch_off.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        TextView name = (TextView) v.findViewById(R.id.name);
        // An empty string for a row that has no name view.
        return name == null ? "" : name.getText().toString();
    }

    private static String value(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        // The text of the tv_tf_value view in the given row.
        return ((TextView) v.findViewById(R.id.tv_tf_value)).getText().toString();
    }

    private static String text(android.app.Dialog dialog, int id) {
        // An empty string when no dialog is showing, so the polling checks stay false instead of
        // throwing.
        return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
