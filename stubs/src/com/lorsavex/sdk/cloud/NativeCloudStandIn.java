// Stand-in for the video cloud's native SDK library (SDK_topvdn): Java replacements of PlatformAPI's native calls.
package com.lorsavex.sdk.cloud;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud service is "online" between a start with a non-empty user token and a stop. A
 * connection to a "topvdn://host:port?...&token=T" address succeeds (a new connection id) while
 * online and the address carries a host, a port and a non-empty token; else it fails with -1.
 * Messages the cloud would deliver are handed in through {@link #deliver(String)}.
 */
public class NativeCloudStandIn {
    private static int online = 0;
    private static int nextConnection = 1;
    private static boolean delivering = false;
    /** Addresses passed to Connect, in order. */
    public static final List<String> connected = new ArrayList<String>();

    public static synchronized void reset() {
        online = 0;
        delivering = false;
        connected.clear();
    }

    /** Hands a cloud message (JSON with Name, Message, SrcID) to the app, as the native SDK does. */
    public static void deliver(String json) {
        if (delivering) {
            PlatformAPI.getInstance().MessageNativeCallback(json);
        }
    }

    static void MessageNativeCallback(PlatformAPI api) {
        delivering = true;
    }

    static synchronized int StartCloudService(PlatformAPI api, String userToken, String options) {
        if (userToken == null || userToken.length() == 0) {
            return -1;
        }
        online = 1;
        return 0;
    }

    static synchronized void StopCloudService(PlatformAPI api) {
        online = 0;
    }

    static synchronized int GetOnlineStatus(PlatformAPI api) {
        return online;
    }

    static int ProcessCameraPreview(PlatformAPI api, int width, int height, int stride, int orientation,
            int format, ByteBuffer pY, int y_size, ByteBuffer pUV, int uv_size) {
        return 0;
    }

    static synchronized int Connect(PlatformAPI api, String schemeID, String roomID) {
        connected.add(schemeID);
        if (online != 1 || schemeID == null) {
            return -1;
        }
        try {
            java.net.URI address = new java.net.URI(schemeID);
            if (address.getHost() == null || address.getPort() < 0) {
                return -1;
            }
        } catch (java.net.URISyntaxException e) {
            return -1;
        }
        int t = schemeID.indexOf("token=");
        if (t < 0 || t + 6 >= schemeID.length() || schemeID.charAt(t + 6) == '&') {
            return -1;
        }
        return nextConnection++;
    }

    static void Disconnect(PlatformAPI api, int connectionID) {
    }

    static String GetSDKVersion(PlatformAPI api) {
        return "standin";
    }

    static void SetNativeLoggingEnabled(PlatformAPI api, boolean isEnable) {
    }

    static int ConnectDeviceAP(PlatformAPI api, String userName, String password, int port, String server) {
        return -1;
    }

    static int UpdateToken(PlatformAPI api, String userToken) {
        return 0;
    }

    static int PushVideoData(int connectionID, ByteBuffer data, int length, long time, int frameType,
            int compress, int rate) {
        return connectionID > 0 ? length : -1;
    }

    static int PushAudioData(int connectionID, ByteBuffer data, int length, long time, int compress, int rate) {
        return connectionID > 0 ? length : -1;
    }
}
