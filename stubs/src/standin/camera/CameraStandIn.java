// Stand-in for the Wi-Fi dash camera: its TCP command port (10080), its firmware port (10090) and its HTTP server (80), on 127.0.0.1, answering from a folder of media.
package standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A plain-Java camera. Folder layout (all parts optional):
 * <pre>
 *   common/  loop videos (*.mp4)          alarm/  event videos        back/  rear-camera videos
 *   thumb/   thumbnails (video base name + .jpg)
 *   photo/   event pictures (*.jpg)       gps/    GPS tracks (yyyyMMdd.dat)
 *   system.ini   [funcset] settings at start; cmd=getiniconfig answers the current settings
 *   live.h264    answer to /livesubstream.h264 and /livesubstreamback.h264
 *   device.properties   model, mac, versions, imei, sn, iccid, card size, quotas
 * </pre>
 * Start with {@link #start(File)} (ports from the system properties carcam.camera.tcpPort,
 * carcam.camera.httpPort, carcam.camera.updatePort) and stop with {@link #stop()}, or run main.
 */
public class CameraStandIn {

    public static final int VERSION = 0x0100;

    private static CameraStandIn running;

    private final File mediaDir;
    private final Properties device = new Properties();
    private ServerSocket tcpServer;
    private ServerSocket updateServer;
    private HttpServer httpServer;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private final List<Frame> received = new CopyOnWriteArrayList<Frame>();
    private final Set<String> authorisedMacs = Collections.synchronizedSet(new HashSet<String>());
    private volatile String verificationCode;
    private volatile boolean stopped;
    private volatile int updateBytes = -1;
    private volatile String updateName;
    private ExecutorService workers = Executors.newCachedThreadPool();
    /** The camera's settings ([funcset] of its ini), changed by the setting commands. */
    private final java.util.LinkedHashMap<String, String> funcset = new java.util.LinkedHashMap<String, String>();
    private int trainSamples;

    /** One frame as it travels on the command port. */
    public static class Frame {
        public final int command;
        public final byte[] parameter;

        Frame(int command, byte[] parameter) {
            this.command = command;
            this.parameter = parameter;
        }

        @Override
        public String toString() {
            return "0x" + Integer.toHexString(command) + " " + hex(parameter);
        }
    }

    private CameraStandIn(File mediaDir) {
        this.mediaDir = mediaDir;
        File props = new File(mediaDir, "device.properties");
        if (props.isFile()) {
            try {
                InputStream in = new FileInputStream(props);
                try {
                    device.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                log("device.properties unreadable: " + e);
            }
        }
        loadFuncset(new File(mediaDir, "system.ini"));
    }

    /** Reads the key = value lines of the [funcset] section. */
    private void loadFuncset(File ini) {
        if (!ini.isFile()) {
            return;
        }
        try {
            boolean inFuncset = false;
            for (String line : java.nio.file.Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.startsWith("[")) {
                    inFuncset = line.equalsIgnoreCase("[funcset]");
                } else if (inFuncset && line.contains("=") && !line.startsWith("#") && !line.startsWith(";")) {
                    int eq = line.indexOf('=');
                    funcset.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            log("system.ini unreadable: " + e);
        }
    }

    /** The ini the camera serves: its current settings. */
    synchronized String iniText() {
        StringBuilder sb = new StringBuilder("[funcset]\n");
        for (java.util.Map.Entry<String, String> e : funcset.entrySet()) {
            sb.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
        }
        return sb.toString();
    }

    /** A setting's current value (null when the camera has no such setting). */
    public synchronized String setting(String key) {
        return funcset.get(key);
    }

    public synchronized void setSetting(String key, String value) {
        if (value == null) {
            funcset.remove(key);
        } else {
            funcset.put(key, value);
        }
    }

    /** ini key changed by a one-byte setting command, null for others. */
    private static String settingKey(int cmd) {
        switch (cmd) {
            case 0x7001: return "connectauth";
            case 0x7003: return "volume";
            case 0x7005: return "snapshot_associate_video";
            case 0x7007: return "audiorecord";
            case 0x7009: return "gensor_level";
            case 0x700F: return "res_mode";
            case 0x7011: return "enableparkingmonitor";
            case 0x7013: return "parkingtimethreshold";
            case 0x7015: return "gesture_capture";
            case 0x7017: return "gesture_trigger_level";
            case 0x7020: return "recordmode";
            case 0x7105: return "voice_gps";
            case 0x7107: return "voice_g_snapshot";
            case 0x7109: return "voice_a_snapshot";
            case 0x710B: return "voice_m_snapshot";
            case 0x710D: return "language";
            case 0x710F: return "xunfeivoicewakeup";
            case 0x7111: return "voice_parking";
            case 0x7113: return "voice_voicewakeup_snapshot";
            case 0x7117: return "time_deep_suspend_enable";
            case 0x9000: return "hwvoicewakeup";
            default: return null;
        }
    }

    /** Applies a setting command to the kept settings. */
    private void applySetting(int cmd, byte[] p) {
        String key = settingKey(cmd);
        if (key != null && p.length >= 1) {
            setSetting(key, String.valueOf(p[0] & 0xFF));
        } else if ((cmd == 0x7119 || cmd == 0x711B) && p.length >= 7) {
            // year(2) month day hour minute second, kept as seconds since 1970 (camera's local time)
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.clear();
            c.set(((p[0] & 0xFF) << 8) | (p[1] & 0xFF), (p[2] & 0xFF) - 1, p[3] & 0xFF, p[4] & 0xFF, p[5] & 0xFF, p[6] & 0xFF);
            setSetting(cmd == 0x7119 ? "time_deep_suspend_start" : "time_deep_suspend_end",
                    String.valueOf(c.getTimeInMillis() / 1000));
        } else if (cmd == 0xA000) {
            // station Wi-Fi: {"ssid":..,"passwd":..}
            String json = new String(p, StandardCharsets.UTF_8);
            setSetting("sta_ssid", jsonString(json, "ssid"));
            setSetting("sta_passwd", jsonString(json, "passwd"));
        }
    }

    private static String jsonString(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    // ---------------------------------------------------------------- life cycle

    public static synchronized CameraStandIn start(File mediaDir) throws IOException {
        stop();
        CameraStandIn camera = new CameraStandIn(mediaDir);
        camera.open(Integer.getInteger("carcam.camera.tcpPort", 10080),
                Integer.getInteger("carcam.camera.httpPort", 80),
                Integer.getInteger("carcam.camera.updatePort", 10090));
        running = camera;
        return camera;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public static synchronized CameraStandIn get() {
        return running;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: CameraStandIn <mediaDir>");
            System.exit(2);
        }
        start(new File(args[0]));
        log("camera listening on 127.0.0.1 (tcp " + Integer.getInteger("carcam.camera.tcpPort", 10080)
                + ", http " + Integer.getInteger("carcam.camera.httpPort", 80) + ")");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                CameraStandIn.stop();
            }
        });
        Thread.currentThread().join();
    }

    private void open(int tcpPort, int httpPort, int updatePort) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        tcpServer = new ServerSocket();
        tcpServer.setReuseAddress(true);
        tcpServer.bind(new InetSocketAddress(lo, tcpPort));
        updateServer = new ServerSocket();
        updateServer.setReuseAddress(true);
        updateServer.bind(new InetSocketAddress(lo, updatePort));
        httpServer = HttpServer.create(new InetSocketAddress(lo, httpPort), 16);
        httpServer.createContext("/", new Http());
        httpServer.setExecutor(workers);
        httpServer.start();
        workers.execute(new Runnable() {
            public void run() {
                acceptCommands();
            }
        });
        workers.execute(new Runnable() {
            public void run() {
                acceptUpdates();
            }
        });
    }

    private void close() {
        stopped = true;
        dropClients();
        try {
            tcpServer.close();
        } catch (IOException ignored) {
        }
        try {
            updateServer.close();
        } catch (IOException ignored) {
        }
        httpServer.stop(0);
        workers.shutdownNow();
    }

    // ---------------------------------------------------------------- test and console controls

    /** From now on a phone whose MAC is not yet accepted must type this code (null: no code asked). */
    public void requireCode(String code) {
        verificationCode = code;
        authorisedMacs.clear();
    }

    /** Closes every command connection, as a camera that leaves the Wi-Fi does. */
    public void dropClients() {
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    public int clientCount() {
        return clients.size();
    }

    /** Sends a frame to every connected phone (e.g. 0x3002 with a JSON naming a new picture). */
    public void push(int command, byte[] parameter) {
        for (Socket s : clients) {
            send(s, command, parameter);
        }
    }

    public List<Frame> received() {
        return new ArrayList<Frame>(received);
    }

    /** Waits until a frame with this command has arrived; null when none came in time. */
    public Frame awaitCommand(int command, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (Frame f : received) {
                if (f.command == command) {
                    return f;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Bytes of the last firmware image received on the update port (-1: none). */
    public int updateBytes() {
        return updateBytes;
    }

    public String updateName() {
        return updateName;
    }

    public File mediaDir() {
        return mediaDir;
    }

    // ---------------------------------------------------------------- command port

    private void acceptCommands() {
        while (!stopped) {
            try {
                final Socket s = tcpServer.accept();
                clients.add(s);
                workers.execute(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            String mac = null;
            byte[] head = new byte[12];
            while (!stopped) {
                // Finds 0xFF 0xF0 then reads the rest of the 12-byte header.
                int b = in.read();
                if (b < 0) {
                    break;
                }
                if (b != 0xFF) {
                    continue;
                }
                int b2 = in.read();
                if (b2 != 0xF0) {
                    continue;
                }
                head[0] = (byte) 0xFF;
                head[1] = (byte) 0xF0;
                in.readFully(head, 2, 10);
                int version = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
                int command = ((head[6] & 0xFF) << 24) | ((head[7] & 0xFF) << 16) | ((head[8] & 0xFF) << 8) | (head[9] & 0xFF);
                int len = ((head[10] & 0xFF) << 8) | (head[11] & 0xFF);
                byte[] param = new byte[len];
                in.readFully(param);
                int sum = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
                if (version != VERSION || sum != checksum(command, param)) {
                    log("bad frame dropped: 0x" + Integer.toHexString(command));
                    continue;
                }
                Frame f = new Frame(command, param);
                received.add(f);
                if (command == 0x1001 || command == 0x1011) {
                    mac = hex(param);
                }
                answer(s, f, mac);
            }
        } catch (IOException e) {
            // connection gone
        } finally {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void answer(Socket s, Frame f, String mac) throws IOException {
        int cmd = f.command;
        byte[] p = f.parameter;
        switch (cmd) {
            case 0x1001: // access auth with the phone's MAC
                if (needsCode(mac)) {
                    send(s, 0x1002, null);
                } else {
                    send(s, 0x1004, new byte[]{0});
                    sendSystemInfo(s);
                }
                return;
            case 0x1003: // the code the user typed
                if (codeMatches(p)) {
                    authorisedMacs.add(mac);
                    send(s, 0x1004, new byte[]{0});
                    sendSystemInfo(s);
                } else {
                    send(s, 0x1004, new byte[]{1});
                }
                return;
            case 0x1005: // "say the code aloud"
                // The code is only written to the console here and nothing is spoken, unlike the
                // camera, which reads the code out to the user.
                log("speaking code " + verificationCode);
                return;
            case 0x1011: // remote-monitor auth
                if (needsCode(mac)) {
                    send(s, 0x1012, null);
                } else {
                    send(s, 0x1014, new byte[]{0});
                }
                return;
            case 0x1013:
                if (codeMatches(p)) {
                    authorisedMacs.add(mac);
                    send(s, 0x1014, new byte[]{0});
                } else {
                    send(s, 0x1014, new byte[]{1});
                }
                return;
            case 0x11111111: // heartbeat is echoed
                send(s, 0x11111111, null);
                return;
            case 0x11111112: // phone hangs up
                s.close();
                return;
            case 0x4001:
            case 0x4002:
                return;
            case 0x4003: { // snapshot: announce the newest picture
                // No picture is taken here: the newest .jpg already in photo/ is announced, by
                // sorted name, and nothing is sent when the folder holds none. A real snapshot
                // makes a new picture first.
                String newest = newest(new File(mediaDir, "photo"));
                if (newest != null) {
                    String json = "{\"jpgfolder\":\"photo\",\"filename\":\"" + newest + "\"}";
                    send(s, 0x3002, json.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            case 0x6003: // phone's time
                send(s, 0x6004, new byte[]{1});
                return;
            case 0x8001:
                send(s, 0x8002, new byte[]{(byte) (delete("photo", p) ? 1 : 0)});
                return;
            case 0x8003:
                send(s, 0x8004, new byte[]{(byte) (delete("alarm", p) ? 1 : 0)});
                return;
            case 0x8005:
                send(s, 0x8006, new byte[]{(byte) (delete("common", p) ? 1 : 0)});
                return;
            case 0x8007: { // card size: total, free
                long total = number("sdTotal", 32L * 1024 * 1024 * 1024);
                long used = size("common") + size("alarm") + size("photo") + size("back");
                byte[] r = new byte[17];
                r[0] = 1;
                putLong(r, 1, total);
                putLong(r, 9, Math.max(0, total - used));
                send(s, 0x8008, r);
                return;
            }
            case 0x8009: { // space used by loop videos, event videos, pictures
                byte[] r = new byte[25];
                r[0] = 1;
                putLong(r, 1, size("common"));
                putLong(r, 9, size("alarm"));
                putLong(r, 17, size("photo"));
                send(s, 0x800A, r);
                return;
            }
            case 0x800B: { // quotas (percent), from byte 2
                byte[] r = new byte[14];
                r[0] = 1;
                putInt(r, 2, (int) number("quotaCommon", 70));
                putInt(r, 6, (int) number("quotaAlarm", 20));
                putInt(r, 10, (int) number("quotaJpg", 10));
                send(s, 0x800C, r);
                return;
            }
            case 0x800F: // format: takes the card a moment, answered, the folder is kept
                // A real format empties the card. Here only the half-second wait and the success
                // answer happen, so the media folder keeps its files and lists fetched afterwards
                // still show them.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                send(s, cmd + 1, new byte[]{1});
                return;
            case 0x8011:
            case 0x8013:
            case 0x8015:
                send(s, cmd + 1, new byte[]{1});
                return;
            case 0x9015: // voice command training mode
                send(s, 0x9016, new byte[]{1});
                trainSamples = 0;
                send(s, 0x9002, trainStatus(-1, 8));
                return;
            case 0x900F: // back to wake-up mode
                send(s, 0x9010, new byte[]{1});
                send(s, 0x9002, trainStatus(-1, 10));
                return;
            case 0x9005: // start training: index, linkage, name length, name
            case 0x9009: { // next sample
                send(s, cmd + 1, new byte[]{1});
                if (cmd == 0x9005 && p.length >= 12) {
                    int index = getInt(p, 0);
                    setSetting("voicecommand" + index, new String(p, 12, p.length - 12, StandardCharsets.UTF_8));
                }
                trainSamples++;
                // three good samples make a command
                send(s, 0x9002, trainStatus(0, trainSamples >= 3 ? 6 : 1));
                return;
            }
            case 0xB000: { // rear camera present when back/ holds videos
                boolean back = list(new File(mediaDir, "back"), ".mp4").size() > 0;
                send(s, 0xB001, new byte[]{1, (byte) (back ? 1 : 0)});
                return;
            }
            default:
                break;
        }
        // Setting commands only change the kept values, which show again in cmd=getiniconfig.
        // Nothing the camera would do differs: volume, resolution and parking monitoring change no
        // file here.
        applySetting(cmd, p);
        // Setting commands: odd request, reply one above with 1 (done).
        if ((cmd >= 0x7001 && cmd <= 0x7020) || (cmd >= 0x7101 && cmd <= 0x711C)
                || cmd == 0x800D || (cmd >= 0x9005 && cmd <= 0x9015 && cmd % 2 == 1)
                || (cmd >= 0xA000 && cmd <= 0xA008 && cmd % 2 == 0)) {
            send(s, cmd + 1, new byte[]{1});
        } else if (cmd == 0x9000) {
            send(s, 0x9001, new byte[]{1});
        } else if (cmd == 0x9003) {
            send(s, 0x9004, new byte[]{1});
        } else if (cmd == 0x3006 || cmd == 0x3007) {
            // lists sent by the phone: taken, no answer
        } else {
            log("no answer for 0x" + Integer.toHexString(cmd));
        }
    }

    private boolean needsCode(String mac) {
        return verificationCode != null && (mac == null || !authorisedMacs.contains(mac));
    }

    private boolean codeMatches(byte[] p) {
        if (verificationCode == null) {
            return true;
        }
        if (p.length < 4) {
            return false;
        }
        int typed = ((p[0] & 0xFF) << 24) | ((p[1] & 0xFF) << 16) | ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
        try {
            return typed == Integer.parseInt(verificationCode);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static byte[] trainStatus(int index, int status) {
        byte[] r = new byte[8];
        putInt(r, 0, index);
        putInt(r, 4, status);
        return r;
    }

    /** Model/ROM/MAC (1), model name (2), IMEI (3), ICCID (4), serial number (0x10). */
    private void sendSystemInfo(Socket s) {
        byte[] r = new byte[14];
        putHex(r, 0, device.getProperty("modelCode", "0101"), 2);
        putHex(r, 2, device.getProperty("manufactureDate", "20240101"), 4);
        putHex(r, 6, device.getProperty("romVersion", "0102"), 2);
        putHex(r, 8, device.getProperty("mac", "A0B1C2D3E4F5"), 6);
        send(s, 0x0001, r);
        String name = device.getProperty("modelName");
        if (name != null) {
            send(s, 0x0002, name.getBytes(StandardCharsets.UTF_8));
        }
        send(s, 0x0003, device.getProperty("imei", "860000000000001").getBytes(StandardCharsets.UTF_8));
        send(s, 0x0004, device.getProperty("iccid", "89860000000000000001").getBytes(StandardCharsets.UTF_8));
        send(s, 0x0010, device.getProperty("sn", "SN0001").getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void send(Socket s, int command, byte[] parameter) {
        byte[] p = parameter == null ? new byte[0] : parameter;
        byte[] frame = new byte[12 + p.length];
        int sum = checksum(command, p);
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF0;
        frame[2] = (byte) (sum >> 8);
        frame[3] = (byte) sum;
        frame[4] = (byte) (VERSION >> 8);
        frame[5] = (byte) VERSION;
        putInt(frame, 6, command);
        frame[10] = (byte) (p.length >> 8);
        frame[11] = (byte) p.length;
        System.arraycopy(p, 0, frame, 12, p.length);
        try {
            OutputStream out = s.getOutputStream();
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            log("send failed: " + e);
        }
    }

    /** Sum of the signed bytes of version, command, length and parameter, low 16 bits. */
    static int checksum(int command, byte[] p) {
        byte[] b = new byte[]{(byte) (VERSION >> 8), (byte) VERSION, (byte) (command >> 24), (byte) (command >> 16),
                (byte) (command >> 8), (byte) command, (byte) (p.length >> 8), (byte) p.length};
        int sum = 0;
        for (byte x : b) {
            sum += x;
        }
        for (byte x : p) {
            sum += x;
        }
        return sum & 0xFFFF;
    }

    // ---------------------------------------------------------------- firmware port

    private void acceptUpdates() {
        while (!stopped) {
            try {
                final Socket s = updateServer.accept();
                workers.execute(new Runnable() {
                    public void run() {
                        receiveUpdate(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** 180-byte header (name, name length, size, MD5, version, mode, checksum), the image, a 180-byte answer. */
    private void receiveUpdate(Socket s) {
        try {
            s.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[180];
            in.readFully(head);
            int nameLen = getInt(head, 128);
            int size = getInt(head, 132);
            int flag = 0;
            int sum = 0;
            for (int i = 0; i < 176; i++) {
                sum += head[i] & 0xFF;
            }
            if (sum != getInt(head, 176) || nameLen < 0 || nameLen > 128) {
                flag = 6; // header error
            }
            // The image bytes are only counted and then dropped, and no firmware is installed, as
            // a camera that takes an update would do; only the count and the name are kept for
            // updateBytes() and updateName().
            int got = 0;
            byte[] buf = new byte[4096];
            while (flag == 0 && got < size) {
                int n = in.read(buf, 0, Math.min(buf.length, size - got));
                if (n < 0) {
                    flag = 8; // receive timeout / short file
                    break;
                }
                got += n;
            }
            updateName = new String(head, 0, Math.max(0, Math.min(nameLen, 128)), StandardCharsets.UTF_8);
            updateBytes = got;
            byte[] reply = new byte[180];
            System.arraycopy(head, 0, reply, 0, 172);
            putInt(reply, 172, flag);
            int rsum = 0;
            for (int i = 0; i < 176; i++) {
                rsum += reply[i] & 0xFF;
            }
            putInt(reply, 176, rsum);
            s.getOutputStream().write(reply);
            s.getOutputStream().flush();
        } catch (SocketTimeoutException e) {
            log("update timed out");
        } catch (IOException e) {
            log("update failed: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private class Http implements HttpHandler {
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath();
                String query = ex.getRequestURI().getRawQuery();
                if (path.equals("/ini.htm")) {
                    String cmd = param(query, "cmd");
                    String body = iniAnswer(cmd);
                    if (body == null) {
                        reply(ex, 404, "text/plain", ("unknown cmd " + cmd).getBytes(StandardCharsets.UTF_8));
                    } else if (body.startsWith("text:")) {
                        reply(ex, 200, "text/plain", body.substring(5).getBytes(StandardCharsets.UTF_8));
                    } else if (body.startsWith("file:")) {
                        sendFile(ex, new File(mediaDir, body.substring(5)), "text/plain");
                    } else {
                        reply(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
                if (path.equals("/livesubstream.h264") || path.equals("/livesubstreamback.h264")) {
                    // Both the front and the rear live stream are answered with the same recorded
                    // live.h264 from the folder, sent as a finished file of known length, not as
                    // live pictures from a camera.
                    sendFile(ex, new File(mediaDir, "live.h264"), "video/h264");
                    return;
                }
                File f = new File(mediaDir, URLDecoder.decode(path, "UTF-8"));
                String base = mediaDir.getCanonicalPath() + File.separator;
                if (!f.getCanonicalPath().startsWith(base)) {
                    reply(ex, 403, "text/plain", new byte[0]);
                    return;
                }
                sendFile(ex, f, type(f.getName()));
            } finally {
                ex.close();
            }
        }
    }

    /** JSON for /ini.htm?cmd=..., "file:NAME" for a file, null when unknown. */
    String iniAnswer(String cmd) {
        if ("commonvideolist".equals(cmd)) {
            return videoList("common");
        } else if ("alarmvideolist".equals(cmd)) {
            return videoList("alarm");
        } else if ("backcommonvideolist".equals(cmd)) {
            return videoList("back");
        } else if ("alarmimagelist".equals(cmd)) {
            return "{\"jpgfolder\":\"photo\",\"jpgdata\":" + names(list(new File(mediaDir, "photo"), ".jpg")) + "}";
        } else if ("gpsdatalist".equals(cmd)) {
            return "{\"gpsfolder\":\"gps\",\"gpsdata\":" + names(list(new File(mediaDir, "gps"), ".dat")) + "}";
        } else if ("getiniconfig".equals(cmd)) {
            return "text:" + iniText();
        } else if ("getrecordmodesupportlist".equals(cmd)) {
            return recordModes();
        } else if ("get3grssi".equals(cmd) && device.getProperty("rssi") != null) {
            return "{\"rssi\":\"" + esc(device.getProperty("rssi")) + "\"}";
        }
        return null;
    }

    /**
     * {"recordmodesupportlist":[{"id","width","height","framerate","bitrate"}]} from device.properties
     * recordModes = id:WIDTHxHEIGHT@FPS:KBITS,... (an empty list when absent).
     */
    private String recordModes() {
        StringBuilder sb = new StringBuilder("{\"recordmodesupportlist\":[");
        String modes = device.getProperty("recordModes", "").trim();
        java.util.regex.Pattern mode = java.util.regex.Pattern.compile("(\\d+):(\\d+)x(\\d+)@(\\d+):(\\d+)");
        int n = 0;
        for (String m : modes.isEmpty() ? new String[0] : modes.split(",")) {
            java.util.regex.Matcher x = mode.matcher(m.trim());
            if (!x.matches()) {
                continue;
            }
            sb.append(n++ > 0 ? "," : "").append("{\"id\":").append(x.group(1))
                    .append(",\"width\":").append(x.group(2)).append(",\"height\":").append(x.group(3))
                    .append(",\"framerate\":").append(x.group(4)).append(",\"bitrate\":").append(x.group(5)).append('}');
        }
        return sb.append("]}").toString();
    }

    /**
     * {"mp4folder":F,"titlefolder":"thumb","mp4data":[{"filename","title","time","filesize","trigger"}]}.
     * time is yyyyMMddHHmmss, from the name start (else the file date); trigger is the letter that
     * ends the base name when there is one, else "A" for event videos and "N" for the others.
     */
    private String videoList(String folder) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"mp4folder\":\"").append(folder).append("\",\"titlefolder\":\"thumb\",\"mp4data\":[");
        List<String> files = list(new File(mediaDir, folder), ".mp4");
        for (int i = 0; i < files.size(); i++) {
            String name = files.get(i);
            File f = new File(new File(mediaDir, folder), name);
            String base = name.substring(0, name.lastIndexOf('.'));
            String title = new File(new File(mediaDir, "thumb"), base + ".jpg").isFile() ? base + ".jpg" : "";
            char last = base.charAt(base.length() - 1);
            String trigger = Character.isLetter(last) ? String.valueOf(last) : (folder.equals("alarm") ? "A" : "N");
            if (i > 0) {
                sb.append(',');
            }
            sb.append("{\"filename\":\"").append(esc(name))
                    .append("\",\"title\":\"").append(esc(title))
                    .append("\",\"time\":\"").append(time(name, f))
                    .append("\",\"filesize\":\"").append(f.length())
                    .append("\",\"trigger\":\"").append(trigger).append("\"}");
        }
        return sb.append("]}").toString();
    }

    private static String time(String name, File f) {
        if (name.length() >= 14 && name.substring(0, 14).matches("\\d{14}")) {
            return name.substring(0, 14);
        }
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(f.lastModified()));
    }

    private void sendFile(HttpExchange ex, File f, String type) throws IOException {
        if (!f.isFile()) {
            reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long len = f.length();
        long start = 0;
        long end = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", 2);
            try {
                start = Long.parseLong(se[0].trim());
                if (se.length > 1 && se[1].trim().length() > 0) {
                    end = Math.min(end, Long.parseLong(se[1].trim()));
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            } catch (NumberFormatException e) {
                start = 0;
            }
        }
        if (start > end) {
            reply(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        ex.sendResponseHeaders(status, count);
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            raf.seek(start);
            OutputStream out = ex.getResponseBody();
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
            out.flush();
        } finally {
            raf.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    // ---------------------------------------------------------------- helpers

    private boolean delete(String folder, byte[] nameBytes) {
        String name = new String(nameBytes, StandardCharsets.UTF_8);
        File dir = new File(mediaDir, folder);
        File f = new File(dir, name);
        try {
            if (!f.getCanonicalFile().getParentFile().equals(dir.getCanonicalFile())) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        boolean ok = f.isFile() && f.delete();
        if (ok && !folder.equals("photo")) {
            String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            new File(new File(mediaDir, "thumb"), base + ".jpg").delete();
        }
        return ok;
    }

    private long size(String folder) {
        long total = 0;
        File[] files = new File(mediaDir, folder).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    total += f.length();
                }
            }
        }
        return total;
    }

    private static List<String> list(File dir, String suffix) {
        List<String> out = new ArrayList<String>();
        String[] names = dir.list();
        if (names != null) {
            Arrays.sort(names);
            for (String n : names) {
                if (n.toLowerCase().endsWith(suffix) && new File(dir, n).isFile()) {
                    out.add(n);
                }
            }
        }
        return out;
    }

    private static String newest(File dir) {
        List<String> names = list(dir, ".jpg");
        return names.isEmpty() ? null : names.get(names.size() - 1);
    }

    private static String names(List<String> names) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('"').append(esc(names.get(i))).append('"');
        }
        return sb.append(']').toString();
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private long number(String key, long def) {
        try {
            return Long.parseLong(device.getProperty(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String param(String query, String key) throws IOException {
        if (query == null) {
            return null;
        }
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals(key)) {
                return URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".h264")) {
            return "video/h264";
        }
        return "application/octet-stream";
    }

    private static void putHex(byte[] dst, int off, String hex, int n) {
        String h = hex;
        while (h.length() < n * 2) {
            h = "0" + h;
        }
        for (int i = 0; i < n; i++) {
            dst[off + i] = (byte) Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16);
        }
    }

    private static void putInt(byte[] dst, int off, int v) {
        dst[off] = (byte) (v >> 24);
        dst[off + 1] = (byte) (v >> 16);
        dst[off + 2] = (byte) (v >> 8);
        dst[off + 3] = (byte) v;
    }

    private static void putLong(byte[] dst, int off, long v) {
        for (int i = 0; i < 8; i++) {
            dst[off + i] = (byte) (v >> ((7 - i) * 8));
        }
    }

    private static int getInt(byte[] src, int off) {
        return ((src[off] & 0xFF) << 24) | ((src[off + 1] & 0xFF) << 16) | ((src[off + 2] & 0xFF) << 8) | (src[off + 3] & 0xFF);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    private static void log(String s) {
        System.out.println("[camera] " + s);
    }
}
