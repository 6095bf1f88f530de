/*
 * Tests the app's calls to the vendor hosts end to end, each sending a real request through
 * ApiUtils, KJHttp or HttpUtils and checking the JSON or file that comes back. VendorServer is
 * started once for the whole class, reading data from stubs/server-data and writing into a fresh
 * temporary store. Accounts therefore persist between tests, and each test registers its own phone
 * number; register asserts success, so reusing a number would fail the second test. Answers are
 * collected into AtomicReferences and pulled out by await, which pumps the main looper where the
 * libraries deliver callbacks.
 */
package standin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.pojo.QiNiuEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.TokenResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The app's requests (ApiUtils and the screens' KJHttp calls) answered by the vendor stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// With Robolectric's Conscrypt provider the JDK's TLS (the in-process https server) fails to start.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VendorServerApiTest {
    /**
     * Temporary directory handed to the server as its store; it lives for the whole class.
     */
    private static File store;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        store = Files.createTempDirectory("vendor-store").toFile();
        VendorServer.start(new File("stubs/server-data"), store);
    }

    @AfterClass
    public static void stopServer() {
        VendorServer.stop();
    }

    /** Waits (up to 10 s) for a callback, running the main looper where callbacks arrive. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s, idling the looper first so an already-posted
        // callback is seen before any sleep.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    /**
     * A failure is stored as text starting with "failure", which is not JSON, so the JSONObject
     * constructor in the callers throws and the test fails with the error text.
     */
    private static HttpCallBack into(final AtomicReference<String> ref) {
        return new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                ref.set(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                ref.set("failure " + errorNo + " " + strMsg);
            }
        };
    }

    /**
     * kv must hold name/value pairs: an odd count would index past the end on the last name.
     */
    private static JSONObject post(String url, String... kv) throws Exception {
        HttpParams params = new HttpParams();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        AtomicReference<String> ref = new AtomicReference<String>();
        new KJHttp().post(url, params, into(ref));
        return new JSONObject(await(ref));
    }

    private static JSONObject get(String url) throws Exception {
        AtomicReference<String> ref = new AtomicReference<String>();
        new KJHttp().get(url, into(ref));
        return new JSONObject(await(ref));
    }

    /**
     * Goes through ApiUtils.Login, so it uses the same host and parameter names (ut, pw) as the
     * app.
     */
    private static JSONObject login(String phone, String pw) throws Exception {
        AtomicReference<String> ref = new AtomicReference<String>();
        ApiUtils.Login(phone, pw, into(ref));
        return new JSONObject(await(ref));
    }

    /** Registers as thread_register does (nn, ut, pw); a second registration is refused. */
    private static void register(String phone, String pw) throws Exception {
        JSONObject reg = post("http://api.dashcam.example/user/reg", "nn", "Driver", "ut", phone, "pw", pw);
        assertEquals("1", reg.getString("ok"));
    }

    /** SMS token over https as ApiUtils.getToken signs it, then a code sent as the reset screen asks. */
    private static String[] tokenAndCode(String phone) throws Exception {
        AtomicReference<String> ref = new AtomicReference<String>();
        ApiUtils.getToken(into(ref));
        JSONObject tk = new JSONObject(await(ref));
        assertEquals("1", tk.getString("ok"));
        String token = tk.getString("token");
        JSONObject sent = post("https://api.dashcam-service.example/user/sdcode", "ut", phone, "tk", token,
                "st", "resetpsw");
        assertEquals("1", sent.getString("ok"));
        // The code is read back from the server with lastSmsCode rather than received as a
        // message, and it is returned alongside the token as {token, code}.
        return new String[]{token, VendorServer.get().lastSmsCode(phone)};
    }

    @Test
    public void registerThenLoginWithRightAndWrongPassword() throws Exception {
        register("13800000001", "secret");
        // Registering the same number a second time must answer ok "0".
        assertEquals("0", post("http://api.dashcam.example/user/reg", "nn", "X", "ut", "13800000001", "pw", "x")
                .getString("ok"));

        JSONObject ok = login("13800000001", "secret");
        assertEquals("1", ok.getString("ok"));
        assertTrue(ok.getString("token").length() > 0);
        assertEquals("13800000001", ok.getJSONObject("data").getString("tel"));
        assertEquals("Driver", ok.getJSONObject("data").getString("name"));

        JSONObject wrong = login("13800000001", "guess");
        assertEquals("0", wrong.getString("ok"));
        assertEquals("wrong password", wrong.getString("msg"));
    }

    @Test
    public void smsCodeIsCheckedAgainstTheOneIssued() throws Exception {
        register("13800000002", "secret");
        String[] tc = tokenAndCode("13800000002");
        assertNotNull(tc[1]);
        // Prefixing "x" makes the code differ from the one issued, so the check is refused; the
        // exact code with the same token is then accepted.
        assertEquals("0", post("https://api.dashcam-service.example/user/ckcode", "cc", "x" + tc[1],
                "ut", "13800000002", "tk", tc[0]).getString("ok"));
        assertEquals("1", post("https://api.dashcam-service.example/user/ckcode", "cc", tc[1],
                "ut", "13800000002", "tk", tc[0]).getString("ok"));
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() throws Exception {
        register("13800000003", "old");
        String[] tc = tokenAndCode("13800000003");
        // The reset carries only the code, the token and the new password (npw), with no phone
        // number.
        assertEquals("1", post("https://api.dashcam-service.example/user/rstpsw", "cc", tc[1], "tk", tc[0],
                "npw", "new").getString("ok"));
        // After the reset, the old password must fail and the new one must succeed.
        assertEquals("0", login("13800000003", "old").getString("ok"));
        assertEquals("1", login("13800000003", "new").getString("ok"));
    }

    @Test
    public void uploadTokenThenUploadAndFetchTheFile() throws Exception {
        register("13800000004", "secret");
        final AtomicReference<String> tokenReply = new AtomicReference<String>();
        ApiUtils.getQiNiuToken(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                tokenReply.set(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                tokenReply.set("failure " + msg);
            }
        }, "13800000004");
        // The reply is parsed into TokenResult with fastjson; data.key holds the upload token used
        // next.
        TokenResult token = JSON.parseObject(await(tokenReply), TokenResult.class);
        assertEquals(1, token.ok);

        File f = tmp.newFile("clip.mp4");
        byte[] content = "stand-in video bytes".getBytes("UTF-8");
        Files.write(f.toPath(), content);
        final AtomicReference<String> uploaded = new AtomicReference<String>();
        // On failure the handler gets a null response, so it stores text that fastjson cannot
        // parse, and the test fails there.
        ApiUtils.uploadToQiNiu(f, "clip-1.mp4", token.data.key, new UpCompletionHandler() {
            @Override
            public void complete(String key, com.qiniu.android.http.ResponseInfo info, org.json.JSONObject response) {
                uploaded.set(response == null ? "failure " + info : response.toString());
            }
        });
        QiNiuEntity result = JSON.parseObject(await(uploaded), QiNiuEntity.class);
        assertEquals("clip-1.mp4", result.key);

        final AtomicReference<File> fetched = new AtomicReference<File>();
        // The uploaded key is fetched back from media.example. onFailure stores nothing, so a
        // failed download ends in await's "no answer" after about 10 s.
        new HttpUtils().download("http://media.example/" + result.key, new File(tmp.getRoot(), "back.mp4").getPath(),
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        fetched.set(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
        // The downloaded bytes must equal the ones written, which shows a full round trip through
        // upload and fetch.
        assertArrayEquals(content, Files.readAllBytes(await(fetched).toPath()));
    }

    @Test
    public void appAndFirmwareUpdateInfo() throws Exception {
        JSONObject app = get("http://updates.vendor.example/sys/appupdate");
        assertEquals("1", app.getString("ok"));
        assertEquals("2.1.0", app.getJSONObject("data").getString("appver"));
        // md5 of the file the update offers, as served
        assertEquals(VendorServer.md5Hex(Files.readAllBytes(new File("stubs/server-data/files/Carcam.apk").toPath())),
                app.getJSONObject("data").getString("md5"));

        // The model is appended with "&md=" directly to the path, with no "?", exactly as this URL
        // is written.
        JSONObject hw = get("http://updates.vendor.example/sys/hwupdate&md=M1");
        assertEquals("1.2.0.0", hw.getJSONObject("data").getString("hwver"));
        assertEquals(VendorServer.md5Hex(Files.readAllBytes(new File("stubs/server-data/files/M1.tar").toPath())),
                hw.getJSONObject("data").getString("md5"));
        // A model with no firmware entry answers ok "0".
        assertEquals("0", get("http://updates.vendor.example/sys/hwupdate&md=UNKNOWN").getString("ok"));
    }
}
