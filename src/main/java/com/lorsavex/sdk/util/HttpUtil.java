/*
 * Runs one GET per new thread named LYHttp and passes the UTF-8 body, or null on any failure, to
 * the callback on that same thread. A RequestHandle ties a request to cancel: it exposes the live
 * connection so cancel can disconnect it. Its generation counter keeps a later request on the same
 * handle from reviving an earlier, cancelled one.
 */
package com.lorsavex.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET on a background thread; the body (or null on failure) goes to the callback, unless
 * the request was cancelled through its handle.
 */
public class HttpUtil {

    public interface CallBack {
        void onRequestComplete(String json);
    }

    public static class RequestHandle {
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;
        private volatile int generation;

        public void cancel() {
            cancelled = true;
            generation++;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    public static void request(final String url, final CallBack callBack, final RequestHandle handle) {
        if (handle != null) {
            handle.cancelled = false;
        }
        // Example: request A takes generation 0; cancel raises it to 1; request B clears cancelled
        // and takes 1. When A finishes, its 0 no longer matches, so only B's callback runs.
        final int gen = handle != null ? handle.generation : 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = get(url, handle);
                if (callBack != null && (handle == null || (!handle.cancelled && handle.generation == gen))) {
                    callBack.onRequestComplete(body);
                }
            }
        }, "LYHttp").start();
    }

    static String get(String url, RequestHandle handle) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            if (handle != null) {
                handle.connection = c;
            }
            // Ten-second limits apply to connecting and to each read; a timeout lands in the catch
            // and gives null.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            // Any status but 200 gives null without reading the body.
            if (c.getResponseCode() != 200) {
                return null;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            CLog.e("request failed: " + e);
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
