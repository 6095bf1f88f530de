/*
 * Follows the grid into the remote monitor against a VendorServer and the NativeCloudStandIn
 * cloud, which is reset before every test. setUp binds and unbinds cameras one request at a time:
 * every answer() callback appends to answers, and each step waits for the count to grow. It then
 * registers States to collect DeviceStatusEvent ids. During the test, sent counts the commands the
 * server recorded for the device, and cloudMessage builds the frames NativeCloudStandIn.deliver
 * passes to the monitor. tearDown ends the monitor, the CloudServer and the LYService singleton,
 * and stops the server last.
 */
package com.lanbetro.tv.Carcam.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.device.entity.DeviceStatusEvent;
import com.lanbetro.tv.Carcam.ui.device.server.CloudServer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorsavex.sdk.cloud.LYService;
import com.lorsavex.sdk.cloud.NativeCloudStandIn;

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

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import standin.server.VendorServer;

/**
 * The remote monitor, opened from the device grid, plays the camera's stream
 * through the video-cloud player, sends its buttons' commands to the device and shows what the
 * device reports over the cloud (GPS position, rear-camera status). With two cameras
 * (one bound after an unbind) each has its own id, the stream opens at the tracker address the
 * device list gives, and the record timer counts the recording's seconds.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RemoteMonitorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private VendorServer server;
    private ActivityController<activity_grid_device> grid;
    private ActivityController<activity_video_monitor> monitor;
    private ServiceController<CloudServer> cloud;
    /**
     * A concurrent list, because callbacks append while waitFor reads its size.
     */
    private final List<String> answers = new CopyOnWriteArrayList<String>();
    private final States states = new States();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        NativeCloudStandIn.reset();
        server = VendorServer.start(new File("stubs/server-data"), tmp.newFolder("store"));
        String token = server.loginToken("13800000001", "Owner");
        new PreferencesUtil(app).setString("token", token);
        // two cameras, the second bound after an earlier one was unbound
        ApiUtils.bindMachine(token, "SN-X", "00:11:22:33:44:56", "CAR-X", "X1", answer());
        // Waiting on the count orders the calls: SN-X is unbound only after both binds, and SN-B
        // is bound only after the unbind has been answered.
        waitFor(() -> answers.size() == 1);
        ApiUtils.bindMachine(token, "SN-A", "00:11:22:33:44:55", "CAR-A", "X1", answer());
        waitFor(() -> answers.size() == 2);
        ApiUtils.unBindMachine(token, "SN-X", answer());
        waitFor(() -> answers.size() == 3);
        ApiUtils.bindMachine(token, "SN-B", "00:11:22:33:44:57", "CAR-B", "X1", answer());
        waitFor(() -> answers.size() == 4);
        // Registered after the binds, so only states posted by the grid are collected.
        EventBus.getDefault().register(states);
    }

    private RequestCallBack<String> answer() {
        return new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> r) {
                answers.add(r.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                answers.add("failure");
            }
        };
    }

    /** The cids of the camera states the grid posts once it has the video cloud's answer. */
    public static class States {
        final List<String> cids = new CopyOnWriteArrayList<String>();

        /**
         * EventBus finds this method by its onEvent name and event parameter type, so both must
         * stay as they are.
         */
        public void onEvent(DeviceStatusEvent e) {
            cids.add(e.cid);
        }
    }

    @After
    public void tearDown() {
        if (monitor != null) {
            // The monitor field is set only when the test got that far.
            monitor.pause().stop().destroy();
        }
        if (cloud != null) {
            cloud.destroy();
        }
        // LYService is a singleton, so it is taken offline every time, whether or not cloud was
        // built.
        LYService.getInstance().stopCloudService();
        EventBus.getDefault().unregister(states);
        VendorServer.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Unlike idle(), idleFor moves the looper clock forward 100 ms each round, so delayed
            // tasks such as the record timer's ticks also run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** How many commands with this cmd the device was sent over the cloud. */
    private int sent(int cmd) {
        int n = 0;
        for (String m : server.deviceMessages()) {
            // Each server record is JSON whose "msg" field holds the command JSON, encoded in
            // Base64.
            String msg = com.alibaba.fastjson.JSON.parseObject(m).getString("msg");
            // The cmd number must be followed by a comma or a closing brace, so counting cmd 5
            // matches "cmd":5, but not "cmd":50.
            if (new String(Base64.decode(msg, Base64.DEFAULT)).contains("\"cmd\":" + cmd + ",")
                    || new String(Base64.decode(msg, Base64.DEFAULT)).contains("\"cmd\":" + cmd + "}")) {
                n++;
            }
        }
        return n;
    }

    private static String cloudMessage(String json) {
        // NO_WRAP keeps the Base64 text free of line breaks, which would break the JSON string
        // literal.
        return "{\"Name\":\"device\",\"SrcID\":1,\"Message\":\""
                + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP) + "\"}";
    }

    @Test
    public void monitorPlaysTheStreamSendsCommandsAndShowsWhatTheDeviceReports() throws Exception {
        grid = Robolectric.buildActivity(activity_grid_device.class).setup();
        final GridView cells = (GridView) grid.get().findViewById(R.id.deviceGridview);
        waitFor(() -> cells.getAdapter().getCount() == 2);
        // the grid has the cloud's state of both cameras, each under its own id
        waitFor(() -> states.cids.size() == 2);
        // Distinct ids: the two states must belong to two different cameras.
        assertEquals(2, new HashSet<String>(states.cids).size());
        // the grid starts the cloud link once the list (with the user's cloud token) is loaded
        boolean cloudStarted = false;
        // Drains every service start the grid made and notes whether any of them was CloudServer.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            cloudStarted |= CloudServer.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(cloudStarted);
        // Robolectric records service starts but does not run them, so the test creates
        // CloudServer itself.
        cloud = Robolectric.buildService(CloudServer.class).create();
        waitFor(() -> LYService.getInstance().isOnline());

        cells.performItemClick(null, 0, 0);
        Intent open = shadowOf(grid.get()).getNextStartedActivity();
        assertEquals(activity_video_monitor.class.getName(), open.getComponent().getClassName());
        grid.pause().stop().destroy();
        // Exactly one wake-up command (cmd 7) is expected before the monitor opens.
        waitFor(() -> sent(7) == 1); // the grid wakes the device up

        monitor = Robolectric.buildActivity(activity_video_monitor.class, open).setup();
        final activity_video_monitor screen = monitor.get();
        // the stream opens through the player: the cloud connects to the tracker the device list
        // gives, with the device's token
        waitFor(() -> NativeCloudStandIn.connected.size() > 0);
        // The expected address joins the tracker from the device list with the token extra the
        // grid put into the intent.
        assertEquals("topvdn://127.0.0.2:8000?protocolType=1&token=" + open.getStringExtra("token"),
                NativeCloudStandIn.connected.get(0));
        // live: the monitor asks the device for its rear camera
        waitFor(() -> sent(5) > 0);

        // recording: the timer shows the recording's seconds
        screen.findViewById(R.id.video_recordLy).performClick();
        final long recording = System.currentTimeMillis();
        // Each waitFor round sleeps at least 20 ms but moves the looper 100 ms, so 1.5 s of real
        // time can be several seconds of looper time; the pattern accepts 1 to 9.
        waitFor(() -> System.currentTimeMillis() - recording > 1500);
        String timer = ((TextView) screen.findViewById(R.id.recordTime)).getText().toString();
        assertTrue(timer, timer.matches("00:0[1-9]"));

        // the refresh button wakes the device up again
        screen.findViewById(R.id.g3Refreshbtn).performClick();
        // The count goes to 2: one wake-up from the grid and one from this refresh.
        waitFor(() -> sent(7) == 2);

        NativeCloudStandIn.deliver(cloudMessage("{\"cmd\":5,\"status\":1}"));
        // A cmd 5 reply with status 1 should make the switch button visible.
        waitFor(() -> screen.findViewById(R.id.qiehuanBtn).getVisibility() == View.VISIBLE);

        NativeCloudStandIn.deliver(cloudMessage("{\"gpsinfo\":\"N2232.1234,E11354.5678\"}"));
        waitFor(() -> screen.findViewById(R.id.map).getVisibility() == View.VISIBLE);
        // The GPS report must also set the screen's Lanti field, not just show the map.
        assertTrue(screen.Lanti != null);
    }
}
