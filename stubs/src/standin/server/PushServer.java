// Stand-in for the vendor's push server (WebSocket over TLS, port Constant.MAIN_SERVICE_PORT): plain Java on org.java-websocket, loopback only.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Takes the app's push connection. A client logs in with {"action":"login","tk":TOKEN,...}; the
 * server answers {"action":"login","ok":1} for a known token (any non-empty one unless tokens were
 * given) and closes the connection for an unknown one. {@link #pushShock} sends a device's shock
 * alarm ({"msg","imgurl","time","id","cid"}) to every logged-in client; {@link #dropAll} cuts the
 * connections as a network drop would.
 */
public class PushServer extends WebSocketServer {
    private final Map<WebSocket, String> loggedIn = new ConcurrentHashMap<WebSocket, String>();
    private final List<String> knownTokens = Collections.synchronizedList(new ArrayList<String>());
    /** Every text received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private volatile CountDownLatch loginLatch = new CountDownLatch(1);
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile int logins;

    public PushServer(String host, int port) {
        super(new InetSocketAddress(host, port));
        setReuseAddr(true);
    }

    /**
     * Starts on VendorServer.ADDRESS:port (where stubs/hosts sends the vendor's names) with the test
     * certificate (wss) and waits until it listens (at most 5 s).
     */
    public static PushServer startOn(int port) throws Exception {
        PushServer s = new PushServer(VendorServer.ADDRESS, port);
        s.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(
                VendorServer.tls(new File("stubs/server-data/tls/vendor.p12"))));
        s.start();
        s.started.await(5, TimeUnit.SECONDS);
        return s;
    }

    public void addToken(String token) {
        knownTokens.add(token);
    }

    public int logins() {
        return logins;
    }

    public int clients() {
        return loggedIn.size();
    }

    /** Waits for the next login (at most timeoutMs); true when one came. */
    public boolean awaitLogin(long timeoutMs) throws InterruptedException {
        boolean ok = loginLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
        loginLatch = new CountDownLatch(1);
        return ok;
    }

    public void pushShock(String cid, String msg, String imgurl, String time) {
        JSONObject o = new JSONObject();
        o.put("msg", msg);
        o.put("imgurl", imgurl);
        o.put("time", time);
        o.put("id", String.valueOf(System.currentTimeMillis()));
        o.put("cid", cid);
        String text = o.toJSONString();
        for (WebSocket c : loggedIn.keySet()) {
            c.send(text);
        }
    }

    public void dropAll() {
        for (WebSocket c : getConnections()) {
            c.closeConnection(1006, "dropped");
        }
        loggedIn.clear();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        loggedIn.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        JSONObject o;
        try {
            o = JSON.parseObject(message);
        } catch (Exception e) {
            return;
        }
        if (o == null) {
            return;
        }
        String action = o.getString("action");
        String tk = o.getString("tk");
        if ("login".equals(action)) {
            boolean known = tk != null && !tk.isEmpty() && (knownTokens.isEmpty() || knownTokens.contains(tk));
            if (!known) {
                conn.close(4001, "unknown token");
                return;
            }
            loggedIn.put(conn, tk);
            logins++;
            conn.send("{\"action\":\"login\",\"ok\":1}");
            loginLatch.countDown();
        } else if ("test".equals(action) && loggedIn.containsKey(conn)) {
            conn.send("{\"action\":\"test\",\"ok\":1}");
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
