/*
 * Runs the app's camera link against CameraStandIn, which serves local copies of the test media on
 * the loopback interface. Each test starts a TCPCommService whose binder is registered for any
 * bindService call, so TCPService, zzService and the code screen all reach the same instance.
 * Results are observed through BusEvents collected by Events and through the commands the camera
 * records. waitFor drives the main looper while polling, so EventBus and Handler work posted to
 * the main thread runs inside the test. setUp and tearDown share the static connection flags and
 * SocketEx, and tearDown waits for the socket to close so the next test starts clean.
 */
package com.lanbetro.tv.Carcam.framework.net.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.activity_connect_auth_identycode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import de.greenrobot.event.EventBus;
import standin.camera.CameraStandIn;

/**
 * The camera link against the camera stand-in on 127.0.0.1: TCP service, commands, the
 * verification-code screen and the video-list service.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CameraLinkTest {

    static {
        // Set in a static block so the property is in place before any test code reads it.
        System.setProperty("carcam.camera.ip", "127.0.0.1");
    }

    /** Collects every BusEvent posted while a test runs. */
    public static class Events {
        /**
         * Copy-on-write because events may be delivered on background threads while await iterates
         * the list on the test thread.
         */
        final List<BusEvent> seen = new CopyOnWriteArrayList<BusEvent>();

        public void onEvent(BusEvent event) {
            seen.add(event);
        }
    }

    private final Events events = new Events();
    private Application app;
    private CameraStandIn camera;
    private File media;
    /**
     * Built once per test in setUp but created only by startTcpService, so tests control when the
     * link comes up.
     */
    private ServiceController<TCPCommService> tcp;
    /**
     * Every controller in this list is destroyed in tearDown, whatever the test's outcome.
     */
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The camera URLs built from VLCApplication's ip then point at the local camera.
        VLCApplication.getInstrance().ip = "127.0.0.1";
        media = copyMedia();
        camera = CameraStandIn.start(media);
        // Marks the link as connected before any service starts. tearDown resets the flag.
        Constant.CarRecordContant.bConnected = true;
        EventBus.getDefault().register(events);
        // whoever binds TCPCommService (TCPService, zzService, the code screen) gets this one
        tcp = Robolectric.buildService(TCPCommService.class);
        // Any bindService call for TCPCommService receives this binder, taken from the same
        // instance that startTcpService later creates.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TCPCommService.class), tcp.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(events);
        for (ServiceController<?> c : services) {
            c.destroy();
        }
        Constant.CarRecordContant.bConnected = false;
        // the state thread closes its socket once it sees the stop flag
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for up to 3 seconds and then proceeds whether or not the socket has
                // closed.
                return SocketEx.getInstance().getSocket() == null;
            }
        }, 3000);
        // The camera is stopped only after the socket has gone, so the next test's server does not
        // meet a leftover client.
        CameraStandIn.stop();
    }

    // ---------------------------------------------------------------- connection and authentication

    @Test
    public void connectsAuthenticatesWithTheMacAndSeesTheCameraLeave() throws Exception {
        startTcpService();

        assertNotNull(await("socket_connect_success"));
        // Both authentication frames must reach the camera within 5 seconds each, otherwise
        // awaitCommand returns null and the next lines throw.
        CameraStandIn.Frame auth = camera.awaitCommand(TCPCommandConstant.CMD_ACCESS_AUTH, 5000);
        CameraStandIn.Frame monitorAuth = camera.awaitCommand(TCPCommandConstant.CMD_BIND_DEVICE_AUTH_1, 5000);
        assertEquals(6, auth.parameter.length);
        // The access and monitor authentication frames must carry the same six bytes.
        assertTrue(java.util.Arrays.equals(auth.parameter, monitorAuth.parameter));

        // The events are matched by text, so each await returns the first event with that text
        // seen so far.
        assertEquals(0, await("connect_auth_result").getCommandreply());
        BusEvent info = await("got_sys_info");
        assertEquals("MC1", info.getModel());
        // The MAC is compared case-insensitively and without separators, the same hex digits that
        // the zzService upload sends with colons.
        assertTrue("A0B1C2D3E4F5".equalsIgnoreCase(info.getServermac()));
        assertTrue("0102".equalsIgnoreCase(info.getRomversion()));

        // Dropping the camera's clients from its side must lead the app to post the close event
        // and clear its socket flag.
        camera.dropClients();
        assertNotNull("lost connection reported", await("socket_connect_close"));
        assertFalse(Constant.CarRecordContant.bTCPCommSocketConnected);
    }

    // ---------------------------------------------------------------- commands through TCPService

    @Test
    public void commandsThroughTcpServiceReachTheCameraAndRepliesComeBack() throws Exception {
        TCPCommService service = startTcpService();
        final TCPService connection = bindThroughTcpService(service, app);
        // Confirms that the binder registered in setUp is what TCPService hands out.
        assertSame(service, connection.getmTCPCommService());
        assertNotNull(await("socket_connect_success"));

        final AtomicReference<Boolean> sent = new AtomicReference<Boolean>();
        // The callback reports whether the send succeeded. The camera's answer arrives separately
        // as the get_sd_info_reply event.
        connection.getmTCPCommService().SendSDOpToCarcam(TCPCommandConstant.CMD_GET_SD_INFO,
                new com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack() {
                    public void onCommMsgSendResult(boolean isSuccess) {
                        sent.set(isSuccess);
                    }
                });
        BusEvent sd = await("get_sd_info_reply");
        assertEquals(Boolean.TRUE, sent.get());
        assertEquals(1, sd.getCommandreply());
        assertEquals(34359738368L, sd.getTotalspace());
        // Free space is the total minus the bytes of the four media folders. For example, with
        // 1,000 bytes of media it would be 34359738368 - 1000.
        assertEquals(34359738368L - mediaBytes("common", "alarm", "photo", "back"), sd.getFreespace());

        // deleting a loop video: the camera removes it and the reply comes back as an event
        connection.getmTCPCommService().DeleteCarcamMediaFile("20240101120000_60.MP4",
                TCPCommandConstant.CarcamFileType.Common_Video, null);
        assertEquals(1, await("delete_carcam_common_video_reply").getCommandreply());
        // Checked against the temporary copy, so the deletion leaves the test resources untouched.
        assertFalse(new File(media, "common/20240101120000_60.MP4").exists());
    }

    @Test
    public void outOfRangeVolumeIsRefusedWithoutReachingTheCamera() throws Exception {
        TCPCommService service = startTcpService();
        assertNotNull(await("socket_connect_success"));
        final AtomicReference<Boolean> sent = new AtomicReference<Boolean>();
        // The test expects the refusal to arrive through the callback before the call returns,
        // since the assertion follows without waiting.
        service.SendVolumeSetToCarcam(21, new com.lanbetro.tv.Carcam.framework.net.service.CommMsgCallBack() {
            public void onCommMsgSendResult(boolean isSuccess) {
                sent.set(isSuccess);
            }
        });
        assertEquals(Boolean.FALSE, sent.get());
        // A 500 ms window in which the camera must not record a volume command.
        assertNull(camera.awaitCommand(TCPCommandConstant.CMD_SETFUNC_PLAY_VOLUME, 500));
    }

    // ---------------------------------------------------------------- verification-code screen

    @Test
    public void verificationCodeScreenSendsTheCodeAndClosesWhenAccepted() throws Exception {
        // Makes the camera demand this code after the MAC authentication, which makes the app post
        // connect_auth_request.
        camera.requireCode("1234");
        // zzService listens first (it stores that a code is needed), then the link comes up
        ServiceController<com.lanbetro.tv.Carcam.service.zzService> zz =
                Robolectric.buildService(com.lanbetro.tv.Carcam.service.zzService.class).create();
        services.add(zz);
        TCPCommService service = startTcpService();
        bindThroughTcpService(service, app);
        assertNotNull(await("connect_auth_request"));
        final PreferencesUtil prefs = new PreferencesUtil(app);
        // checkConnectAuth below depends on this stored flag, so the test waits for it rather than
        // racing zzService.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getBoolean("Identi_Code_Need", false);
            }
        }, 5000);

        // the app opens the code screen once the camera has asked for a code
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Returns true and starts the code screen from host. The started intent is passed to
        // buildActivity so the screen gets the same extras.
        assertTrue(VLCApplication.checkConnectAuth(host));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(activity_connect_auth_identycode.class.getName(), opened.getComponent().getClassName());
        ActivityController<activity_connect_auth_identycode> screen =
                Robolectric.buildActivity(activity_connect_auth_identycode.class, opened).setup();
        final activity_connect_auth_identycode activity = screen.get();
        EditText code = (EditText) activity.findViewById(R.id.et_code);
        Button confirm = (Button) activity.findViewById(R.id.btn_iden);
        final TextView error = (TextView) activity.findViewById(R.id.tv_error);

        // fewer than four digits: the button has no listener, nothing is sent
        code.setText("12");
        confirm.performClick();
        // Only a 300 ms window, because nothing is expected to be sent.
        assertNull(camera.awaitCommand(TCPCommandConstant.CMD_ACCESS_AUTH_3, 300));

        // a wrong code is refused by the camera and the error line shows
        code.setText("9999");
        confirm.performClick();
        // The wrong code still reaches the camera. The refusal then shows up only as the error
        // line becoming visible.
        assertNotNull(camera.awaitCommand(TCPCommandConstant.CMD_ACCESS_AUTH_3, 3000));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        }, 5000);
        // After a refused code the screen must stay open for another try.
        assertFalse(activity.isFinishing());

        code.setText("1234");
        confirm.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }, 5000);
        // The default here is true, so the assertion passes only if false was actually stored.
        assertFalse(prefs.getBoolean("Identi_Code_Need", true));
    }

    // ---------------------------------------------------------------- MeHomeService video list

    @Test
    public void meHomeServiceFetchesTheCameraVideoList() throws Exception {
        ServiceController<MeHomeService> me = Robolectric.buildService(MeHomeService.class).create();
        services.add(me);
        ServiceController<com.lanbetro.tv.Carcam.service.zzService> zz =
                Robolectric.buildService(com.lanbetro.tv.Carcam.service.zzService.class).create();
        services.add(zz);
        // A fresh shared list is installed before the fetch. The reference is captured after the
        // first ParseVideoList event and re-read on each poll.
        Constant.CarRecordContant.mVideoInfo = new ArrayList<VideoInfo>();
        // as the album tab and the pull-to-refresh view do: on the main thread
        MeHomeService.GetVideoList();

        assertNotNull(await("ParseVideoList"));
        final List<VideoInfo> list = Constant.CarRecordContant.mVideoInfo;
        final List<String> names = new ArrayList<String>();
        // the loop list comes first, then the service fetches the event (alarm) list and appends it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                names.clear();
                for (VideoInfo v : list) {
                    names.add(v.getFileShortName());
                }
                // Polling waits for the last alarm video, because the alarm list arrives after the
                // loop list.
                return names.contains("20240101120130_30.MP4");
            }
        }, 8000);
        // The expected order is the two loop videos in name order, followed by the alarm video.
        assertEquals(names.toString(), java.util.Arrays.asList("20240101120000_60.MP4", "20240101120100_60.MP4",
                "20240101120130_30.MP4"), names);
        for (VideoInfo v : list) {
            if (v.getFileShortName().equals("20240101120000_60.MP4")) {
                // The file name is the full HTTP URL on the camera's address, and the size must
                // equal the local copy's length.
                assertEquals("http://127.0.0.1/common/20240101120000_60.MP4", v.getfilename());
                assertEquals(new File(media, "common/20240101120000_60.MP4").length(), v.getSize());
            }
        }
        // zzService fetches the GPS track of the videos' day and keeps the trip in the notes table
        final com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper notes =
                new com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper(app);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The trip is looked up by the start timestamp of the first loop video.
                return notes.getPathByDateRaw("20240101120000") != null;
            }
        }, 8000);
        // The stored row begins with that timestamp followed by the first GPS fields.
        assertTrue(notes.getPathByDateRaw("20240101120000").startsWith("20240101120000,2231.1000,N"));
    }

    // ---------------------------------------------------------------- zzService camera info and firmware

    @Test
    public void zzServiceUploadsTheCameraInfoAndAsksForFirmware() throws Exception {
        // The vendor names resolve to 127.0.0.2:80 and :443 (stubs/hosts), where a recording server answers.
        final List<String> requests = new CopyOnWriteArrayList<String>();
        // The same recording setup as in VendorRequestsTest, but here zzService sends the requests
        // in answer to bus events.
        com.sun.net.httpserver.HttpServer vendor = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getByName("127.0.0.2"), 80), 4);
        com.sun.net.httpserver.HttpsServer vendorTls = com.sun.net.httpserver.HttpsServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getByName("127.0.0.2"), 443), 4);
        vendorTls.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(
                standin.server.VendorServer.tls(new File("stubs/server-data/tls/vendor.p12"))));
        com.sun.net.httpserver.HttpHandler recorder = new com.sun.net.httpserver.HttpHandler() {
            public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
                byte[] body = CameraLinkTest.readAll(ex.getRequestBody());
                requests.add((ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                        + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath() + "?"
                        + java.net.URLDecoder.decode(new String(body, "UTF-8"), "UTF-8"));
                byte[] answer = "{}".getBytes("UTF-8");
                ex.sendResponseHeaders(200, answer.length);
                ex.getResponseBody().write(answer);
                ex.close();
            }
        };
        vendor.createContext("/", recorder);
        vendorTls.createContext("/", recorder);
        vendor.start();
        vendorTls.start();
        try {
            ServiceController<com.lanbetro.tv.Carcam.service.zzService> zz =
                    Robolectric.buildService(com.lanbetro.tv.Carcam.service.zzService.class).create();
            services.add(zz);
            startTcpService();
            // zzService needs the system info from the camera before it has anything to upload.
            assertNotNull(await("got_sys_info"));
            final android.content.SharedPreferences sp = app.getSharedPreferences("zzService", Context.MODE_PRIVATE);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The events below are posted only once zzService has stored a MAC, which the
                    // upload is checked to carry.
                    return sp.getString("mac", null) != null;
                }
            }, 5000);

            EventBus.getDefault().post(new com.lanbetro.tv.Carcam.common.bean.ZServiceMessage());
            // These two events trigger the camera-info upload and the firmware check. Their
            // requests may arrive in either order.
            EventBus.getDefault().post(new com.lanbetro.tv.Carcam.common.bean.HardVersion());
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return requests.size() >= 2;
                }
            }, 8000);
            String upload = null;
            String firmware = null;
            // Requests are picked out by path rather than by position, since the order is not
            // fixed.
            for (String r : requests) {
                if (r.contains("/sys/camera")) {
                    upload = r;
                } else if (r.contains("/sys/hwupdate")) {
                    firmware = r;
                }
            }
            assertNotNull(requests.toString(), upload);
            assertTrue(upload, upload.startsWith("http://camera.vendor.example"));
            assertTrue(upload, upload.contains("mac=A0:B1:C2:D3:E4:F5"));
            assertTrue(upload, upload.contains("hv=0.1.0.2"));
            assertTrue(upload, upload.contains("md=MC1"));
            assertTrue(upload, upload.contains("cp=index"));
            assertNotNull(requests.toString(), firmware);
            // the firmware's address and md5 come over https
            assertTrue(firmware, firmware.startsWith("https://api.dashcam.example"));
        } finally {
            vendor.stop(0);
            vendorTls.stop(0);
        }
    }

    /**
     * Reads until read returns 0 or end of stream. It duplicates the helper in VendorRequestsTest
     * so that this class stands alone.
     */
    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private TCPCommService startTcpService() {
        // Creating the service starts the connection to the camera. The controller is added to the
        // list so tearDown destroys it.
        tcp.create();
        services.add(tcp);
        return tcp.get();
    }

    private static TCPService bindThroughTcpService(TCPCommService service, Application app) {
        TCPService connection = new TCPService();
        // TCPService is the ServiceConnection, and bindService receives the binder registered in
        // setUp.
        app.bindService(new Intent(app, TCPCommService.class), connection, Context.BIND_AUTO_CREATE);
        // Idling the main looper runs onServiceConnected before the connection is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return connection;
    }

    /**
     * Returns the first collected event whose text matches. It returns null if none appears within
     * 8 seconds, which is why callers wrap it in assertNotNull.
     */
    private BusEvent await(final String text) throws Exception {
        final AtomicReference<BusEvent> found = new AtomicReference<BusEvent>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (BusEvent e : events.seen) {
                    if (text.equals(e.getText())) {
                        found.set(e);
                        return true;
                    }
                }
                return false;
            }
        }, 8000);
        return found.get();
    }

    /**
     * Returns on the first true result and simply gives up at the deadline without throwing.
     * Callers must assert afterwards.
     */
    private static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling runs work posted to the main looper, such as EventBus main-thread delivery,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Sums the file sizes in the given media subfolders, one level deep.
     */
    private long mediaBytes(String... folders) {
        long total = 0;
        for (String f : folders) {
            File[] files = new File(media, f).listFiles();
            // listFiles returns null for a missing folder, which then counts as 0 bytes.
            if (files != null) {
                for (File x : files) {
                    total += x.length();
                }
            }
        }
        return total;
    }

    /**
     * Copies the resource tree to a temporary directory so the camera can delete files without
     * touching the test resources.
     */
    private static File copyMedia() throws Exception {
        final Path from = Paths.get(CameraLinkTest.class.getResource("/camera-media").toURI());
        final Path to = Files.createTempDirectory("camera-media");
        try (Stream<Path> walk = Files.walk(from)) {
            // Files.walk visits each directory before its contents, so the target folder exists
            // before files are copied into it.
            for (Path p : (Iterable<Path>) walk::iterator) {
                // Resolving the relative path as a string avoids mixing paths from two different
                // file systems, which resolve(Path) rejects.
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(p, dest);
                }
            }
        }
        to.toFile().deleteOnExit();
        return to.toFile();
    }
}
