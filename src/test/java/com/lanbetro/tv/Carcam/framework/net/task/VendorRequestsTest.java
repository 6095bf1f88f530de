/*
 * Runs thread_upload_machine_info and then thread_getHV against a local HTTP and HTTPS server pair
 * on ports 80 and 443, and checks both the callback sequence and what each request carried. One
 * recorder handler serves both servers and logs each request as scheme, Host header, path and
 * URL-decoded body, then answers an empty JSON object with status 200. The second test starts no
 * server and expects only a failure callback from thread_getHV.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.apache.http.HttpResponse;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.VendorServer;

/**
 * thread_upload_machine_info and thread_getHV post to the vendor names, which stubs/hosts maps to
 * 127.0.0.2:80 and :443 (stubs/hosts), where a recording server answers.
 */
public class VendorRequestsTest {

    /**
     * Callback sink that tags each outcome with its mode, so a success for mode 1 is recorded as
     * "ok1". The list is copy-on-write because worker threads add to it while the test thread
     * reads it.
     */
    static class Result implements INetCallBack {
        final List<String> calls = new CopyOnWriteArrayList<String>();

        public void onSuccess(HttpResponse response, int mode) {
            calls.add("ok" + mode);
        }

        public void onFail(HttpResponse response, int mode) {
            calls.add("fail" + mode);
        }
    }

    @Test
    public void uploadPostsTheCameraInfoAndFirmwareCheckAsksTheUpdateServer() throws Exception {
        final List<String> requests = new CopyOnWriteArrayList<String>();
        HttpServer vendor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 80), 4);
        HttpsServer vendorTls = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 443), 4);
        // Uses the TLS context that VendorServer.tls builds from the key store file, so the
        // client's https call can finish a handshake.
        vendorTls.setHttpsConfigurator(new HttpsConfigurator(VendorServer.tls(new File("stubs/server-data/tls/vendor.p12"))));
        HttpHandler recorder = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The body is URL-decoded once so that assertions can match fields such as the MAC
                // with literal colons instead of their percent-encoded form.
                String body = URLDecoder.decode(new String(readAll(ex.getRequestBody()), "UTF-8"), "UTF-8");
                // The Host header is used rather than the bound address, so each entry shows the
                // name the client asked for.
                requests.add((ex instanceof HttpsExchange ? "https://" : "http://")
                        + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath() + "?" + body);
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
        Result result = new Result();
        try {
            // Each thread is joined, for up to 10 seconds, before the next one starts. This makes
            // requests.get(0) the camera upload and requests.get(1) the firmware check.
            Thread upload = new thread_upload_machine_info("13800000000", "A0:B1:C2:D3:E4:F5", "0.1.0.2", "MC1", result);
            upload.start();
            upload.join(10000);
            Thread hv = new thread_getHV(result);
            hv.start();
            hv.join(10000);
        } finally {
            // Stopping the servers in finally frees both ports even if a thread or join throws.
            vendor.stop(0);
            vendorTls.stop(0);
        }
        // Both callbacks must appear exactly once and in this order. A failure or an extra
        // callback changes the string and fails the test.
        assertEquals("[ok1, ok2]", result.calls.toString());
        String up = requests.get(0);
        assertTrue(up, up.startsWith("http://camera.vendor.example/sys/camera?"));
        for (String field : new String[]{"ut=13800000000", "mac=A0:B1:C2:D3:E4:F5", "hv=0.1.0.2", "md=MC1", "cp=index"}) {
            assertTrue(up, up.contains(field));
        }
        // the firmware's address and md5 come over https
        assertTrue(requests.get(1), requests.get(1).startsWith("https://api.dashcam.example/sys/hwupdate"));
    }

    @Test
    public void firmwareCheckWithNoServerReportsFailure() throws Exception {
        Result result = new Result();
        // Nothing listens in this test, so the request cannot connect and only mode 2's failure is
        // expected.
        Thread hv = new thread_getHV(result);
        hv.start();
        hv.join(10000);
        assertEquals("[fail2]", result.calls.toString());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until read returns 0 or end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
