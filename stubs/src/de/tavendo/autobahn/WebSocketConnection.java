// Stand-in for Autobahn Android (de.tavendo.autobahn): a WebSocket client handing on to org.java-websocket, callbacks posted to the main looper.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

public class WebSocketConnection {
    /** Close codes handed to onClose, as Autobahn numbers them. */
    public static final int CLOSE_NORMAL = 1;
    /**
     * Autobahn also has codes for protocol, internal and server errors (4 to 6) and for reconnect
     * (7), and this stub never gives them.
     */
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile WebSocketClient client;
    private volatile boolean open;
    private volatile boolean closing;

    public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
        if (client != null && open) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI", e);
        }
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        if (uri.getHost() == null || uri.getPort() == -1 && uri.getAuthority() != null
                && uri.getAuthority().contains(":")) {
            throw new WebSocketException("invalid WebSockets URI");
        }
        closing = false;
        final WebSocketClient c = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                open = true;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onClose(int code, final String reason, boolean remote) {
                final boolean wasOpen = open;
                open = false;
                final int c = closing ? CLOSE_NORMAL : (wasOpen ? CLOSE_CONNECTION_LOST : CLOSE_CANNOT_CONNECT);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onClose(c, reason);
                    }
                });
            }

            // Errors are dropped here, so any close that follows is reported as lost or
            // cannot-connect, where Autobahn would give a protocol or internal-error code.
            @Override
            public void onError(Exception ex) {
            }
        };
        c.setConnectionLostTimeout(0);
        client = c;
        c.connect();
    }

    public boolean isConnected() {
        return client != null && open && client.isOpen();
    }

    public void sendTextMessage(String payload) {
        WebSocketClient c = client;
        if (c != null && c.isOpen()) {
            c.send(payload);
        }
    }

    public void disconnect() {
        WebSocketClient c = client;
        if (c != null) {
            closing = true;
            c.close();
        }
    }
}
