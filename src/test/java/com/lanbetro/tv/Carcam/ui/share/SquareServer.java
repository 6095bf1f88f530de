/*
 * Helpers shared by the share tests. initImageLoader sets up the universal image loader. call
 * sends one GET or POST through KJHttp and returns the reply as JSON. login registers a user with
 * call, logs in through ApiUtils.Login and stores the reply in PreferencesUtil. All of them wait
 * through until, which runs the Robolectric main looper so callbacks posted to the main thread can
 * run; results only arrive while it is looping.
 */
package com.lanbetro.tv.Carcam.ui.share;

import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Test support: a user registered and logged in on the vendor stand-in as the app keeps it, and bounded waits. */
public final class SquareServer {
    private SquareServer() {
    }

    /** The image loader set up as the app's Application does it (the tests run on a plain Application). */
    public static void initImageLoader() {
        // A loader left set up by an earlier test in the same JVM is destroyed first, because init
        // on an already set-up ImageLoader keeps the old configuration.
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(
                        RuntimeEnvironment.getApplication()));
    }

    /** Runs the main looper until cond holds (at most 10 s). */
    public static void until(Callable<Boolean> cond) throws Exception {
        // At most 1000 rounds of one idle plus a 10 ms sleep, about 10 s; the sleep gives
        // background threads time to post their results.
        for (int i = 0; i < 1000 && !cond.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle and check after the loop, so a condition that turns true during the last
        // round still passes.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", cond.call());
    }

    /**
     * kv holds flat key/value pairs: none sends a GET, any sends a POST with those params. An odd
     * count throws at kv[i + 1].
     */
    public static JSONObject call(String url, String... kv) throws Exception {
        final AtomicReference<String> ref = new AtomicReference<String>();
        HttpCallBack cb = new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                ref.set(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failure is turned into JSON so the wait still ends and callers always get a
                // JSONObject; error 404, for example, gives {"ok":"failure 404"}.
                ref.set("{\"ok\":\"failure " + errorNo + "\"}");
            }
        };
        if (kv.length == 0) {
            new KJHttp().get(url, cb);
        } else {
            HttpParams params = new HttpParams();
            for (int i = 0; i < kv.length; i += 2) {
                params.put(kv[i], kv[i + 1]);
            }
            new KJHttp().post(url, params, cb);
        }
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ref.get() != null;
            }
        });
        // A reply that is not JSON makes this constructor throw.
        return new JSONObject(ref.get());
    }

    /** Registers phone and logs in through ApiUtils.Login; the reply is saved as the login screen saves it. */
    public static PreferencesUtil login(final String phone, String name) throws Exception {
        // The registration reply is ignored; only the login reply is checked below.
        call("http://api.dashcam.example/user/reg", "nn", name, "ut", phone, "pw", "secret");
        final AtomicReference<String> ref = new AtomicReference<String>();
        // Only onSuccess is overridden, so a failed login leaves ref null and until fails with
        // "timed out".
        ApiUtils.Login(phone, "secret", new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                ref.set(t);
            }
        });
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ref.get() != null;
            }
        });
        JSONObject reply = new JSONObject(ref.get());
        assertEquals("1", reply.getString("ok"));
        PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
        // The token is stored from this reply, and login asserts it is present before returning
        // prefs.
        prefs.saveUserInfo(reply.getJSONObject("data"), reply, phone);
        assertNotNull(prefs.getToken());
        return prefs;
    }
}
