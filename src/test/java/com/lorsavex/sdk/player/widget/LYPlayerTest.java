/*
 * Runs LYService and LYPlayer under Robolectric, driving the cloud start and live play through
 * NativeCloudStandIn, which each test resets before it runs. Each test stops the cloud service
 * afterwards, so one test's online state does not carry into the next. Callbacks arrive on the
 * main looper, so waitFor idles that looper between sleeps until a condition holds. Tests first
 * wait and then assert, so a callback that never comes shows up as a failed assertion rather than
 * a hang.
 */
package com.lorsavex.sdk.player.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorsavex.sdk.CallBackListener;
import com.lorsavex.sdk.cloud.LYService;
import com.lorsavex.sdk.cloud.NativeCloudStandIn;
import com.lorsavex.sdk.exception.LYException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LYPlayerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NativeCloudStandIn.reset();
    }

    @After
    public void tearDown() {
        LYService.getInstance().stopCloudService();
    }

    private interface Check {
        boolean done();
    }

    /**
     * Polls at most 100 times with a 50 ms sleep each, about 5 s, and returns silently on timeout.
     * Idling the main looper is what lets posted listener calls run at all.
     */
    private static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 100 && !check.done(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Blocks until either callback fires, storing the Long or the LYException. Callers then check
     * isOnline themselves, so this helper works for both the success case and the refused case.
     */
    private void startCloud(String token) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        LYService.getInstance().startCloudService(token, "", new CallBackListener<Long>() {
            @Override
            public void onSuccess(Long time) {
                result.set(time);
            }

            @Override
            public void onError(LYException error) {
                result.set(error);
            }
        });
        waitFor(new Check() {
            public boolean done() {
                return result.get() != null;
            }
        });
    }

    @Test
    public void livePlayOpensTheDeviceStreamOverTheCloudAndReportsPrepared() throws Exception {
        startCloud("user-cloud-token");
        assertTrue(LYService.getInstance().isOnline());

        LYPlayer player = new LYPlayer(app);
        final AtomicInteger prepared = new AtomicInteger();
        final AtomicInteger progress = new AtomicInteger(-1);
        player.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(int time) {
                prepared.incrementAndGet();
            }
        });
        player.setOnPlayProgressListener(new OnPlayProgressListener() {
            public void onPlayProgress(int p) {
                progress.set(p);
            }
        });
        // The same URL must later appear as the first entry of NativeCloudStandIn.connected, which
        // ties the player's connect to the data source it was given.
        player.setDataSource("topvdn://127.0.0.1:80?protocolType=1&token=device-token");
        player.start();
        // Waits for both listeners, since progress starts at -1 and any report of 0 or more counts
        // as arrived.
        waitFor(new Check() {
            public boolean done() {
                return prepared.get() > 0 && progress.get() >= 0;
            }
        });

        // Exactly one prepared call and a final progress of 100 are expected for a live start.
        assertEquals(1, prepared.get());
        assertEquals(100, progress.get());
        assertTrue(player.isPlaying());
        assertEquals("topvdn://127.0.0.1:80?protocolType=1&token=device-token", NativeCloudStandIn.connected.get(0));
        player.release();
    }

    @Test
    public void playWithoutCloudServiceFailsWithTheConnectError() throws Exception {
        // No startCloud here, so the cloud service is off when play begins.
        LYPlayer player = new LYPlayer(app);
        final AtomicInteger code = new AtomicInteger();
        player.setOnErrorListener(new OnErrorListener() {
            public boolean onError(int errorCode, String msg) {
                code.set(errorCode);
                return false;
            }
        });
        player.setDataSource("topvdn://127.0.0.1:80?protocolType=1&token=device-token");
        player.start();
        waitFor(new Check() {
            public boolean done() {
                return code.get() != 0;
            }
        });

        // The connect failure is reported as error code -1, and the player must not be left
        // playing.
        assertEquals(-1, code.get());
        assertFalse(player.isPlaying());
        player.release();
    }

    @Test
    public void cloudStartWithoutUserTokenIsRefused() throws Exception {
        // An empty user token is refused, so the service stays offline after the callback.
        startCloud("");
        assertFalse(LYService.getInstance().isOnline());
    }
}
