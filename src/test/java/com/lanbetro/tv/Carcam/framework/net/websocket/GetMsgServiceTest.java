/*
 * Runs GetMsgService under Robolectric against a local PushServer on port 9991 and checks the link
 * in both directions. The login message must carry the stored token. A pushed shock alarm must
 * become a notification whose intent opens the monitor screen with the camera id and image. A
 * heartbeat broadcast must bring the link back after the server drops it, and a second case turns
 * the per-user alarm switch off and expects no notification. All waiting polls with short sleeps
 * while idling the main looper, because the link's callbacks run only when that looper is idled.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanbetro.tv.Carcam.ui.device.activity_video_monitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.server.PushServer;

/**
 * The push service logs in with the user's token over the WebSocket link (TLS) to
 * Constant.MAIN_SERVICE_IP:PORT (mapped to this machine), turns a shock alarm into a notification
 * that opens the device's monitor, and connects again after a drop.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GetMsgServiceTest {
    /**
     * Accepts only tokens added with addToken; setUp registers the same token the tests store in
     * preferences.
     */
    private PushServer server;
    private ServiceController<GetMsgService> controller;

    @Before
    public void setUp() throws Exception {
        server = PushServer.startOn(9991);
        server.addToken("user-token");
    }

    @After
    public void tearDown() throws Exception {
        // The connection is held by the ConnectSingle singleton and the tests never destroy the
        // service, so it is disconnected here, before the server stops.
        ConnectSingle.getInstance().getmConnect().disconnect();
        server.stop(1000);
    }

    /** The link's callbacks run on the main looper: idle it while waiting for the login (at most timeoutMs). */
    private boolean awaitLogin(long timeoutMs) throws InterruptedException {
        // Each round waits up to 50 ms on the server and then idles the looper, so a timeout of
        // 5000 gives at most 100 rounds.
        for (long t = 0; t < timeoutMs; t += 50) {
            if (server.awaitLogin(50)) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    private void idleUntil(long ms) throws InterruptedException {
        // Works in whole 50 ms steps, each a sleep followed by an idle: 200 gives four rounds and
        // 500 gives ten.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void logsInWithTheTokenHandsOnAShockAlarmAndReconnectsAfterADrop() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPrefs.putSharedString(app, "token", "user-token");
        controller = Robolectric.buildService(GetMsgService.class).create();

        assertTrue(awaitLogin(5000));
        idleUntil(200);
        // The first message the server received is the login, and it must carry the stored token
        // in its tk field.
        assertTrue(server.received.get(0).contains("\"tk\":\"user-token\""));
        assertTrue(ConnectSingle.getInstance().getmConnect().isConnected());

        server.pushShock("1003", "Collision detected", "a.jpg,77", "20240101120000");
        idleUntil(500);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent recovers the Intent the PendingIntent was built from, so its target
        // screen and extras can be checked.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(activity_video_monitor.class.getName(), open.getComponent().getClassName());
        assertEquals("1003", open.getStringExtra("cid"));
        assertEquals("a.jpg,77", open.getStringExtra("imageUrl"));

        server.dropAll();
        idleUntil(300);
        // the heartbeat alarm's broadcast starts the link again
        app.sendBroadcast(new Intent("android.intent.action.mehome.Heartbeat"));
        assertTrue(awaitLogin(5000));
        // Two logins in total: the first after create and the second after the drop.
        assertEquals(2, server.logins());
    }

    @Test
    public void alarmSwitchedOffGivesNoNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPrefs.putSharedString(app, "token", "user-token");
        AppPrefs.putSharedString(app, "userid", "u1");
        // The alarm switch is stored under a key built from the user id u1, and 0 there must
        // suppress the notification even though the shock is still pushed.
        AppPrefs.putSharedInt(app, "u1aswitch", 0);
        controller = Robolectric.buildService(GetMsgService.class).create();
        assertTrue(awaitLogin(5000));
        idleUntil(200);

        server.pushShock("1003", "Collision detected", "a.jpg,77", "20240101120000");
        idleUntil(500);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
