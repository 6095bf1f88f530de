// Stand-in for the vendor's servers: share square, comments, likes, traffic reports and cloud devices, kept in memory.
package standin.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.server.VendorServer.json;
import static standin.server.VendorServer.map;
import static standin.server.VendorServer.v;

final class ShareApi {
    private static final int PAGE = 10;

    private ShareApi() {
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String fail(String msg) {
        return json(map("ok", "0", "msg", msg));
    }

    /** The /app/... calls; null when the call is unknown. */
    static String answer(VendorServer s, String call, Map<String, String> p) throws IOException {
        if (call.equals("shareclass")) {
            return s.dataFile("sys/shareclass.json", fail("no share classes"));
        }
        if (call.equals("traffictype")) {
            return s.dataFile("sys/traffictype.json", fail("no traffic types"));
        }
        if (call.equals("sharesub")) {
            VendorServer.User u = s.byId(v(p, "uid"));
            if (u == null) {
                return fail("not logged in");
            }
            Map<String, Object> e = new LinkedHashMap<String, Object>();
            String id = String.valueOf(s.newId());
            e.put("id", id);
            e.put("uid", u.id);
            e.put("username", u.name);
            e.put("usericon", u.icon);
            for (String k : new String[]{"desc", "url", "thumb", "image", "cid", "gps", "map", "from", "type"}) {
                e.put(k, v(p, k));
            }
            e.put("addtime", now());
            e.put("likes", new ArrayList<Object>());
            e.put("comments", new ArrayList<Object>());
            e.put("shareurl", "http://share.example/app/shareinfo?sid=" + id);
            s.shares.add(0, e);
            return json(map("ok", 1, "msg", "shared", "data", map("id", id, "shareurl", e.get("shareurl"))));
        }
        if (call.equals("sharelist") || call.equals("myshare") || call.equals("sharetop")) {
            List<Object> out = new ArrayList<Object>();
            int page = Math.max(1, toInt(v(p, "p"), 1));
            int skip = call.equals("sharelist") ? (page - 1) * PAGE : 0;
            synchronized (s.shares) {
                for (Map<String, Object> e : s.shares) {
                    boolean match = call.equals("sharelist") ? v(p, "cid").isEmpty() || v(p, "cid").equals(e.get("cid"))
                            : call.equals("myshare") ? v(p, "uid").equals(e.get("uid")) : true;
                    if (!match) {
                        continue;
                    }
                    if (skip-- > 0) {
                        continue;
                    }
                    out.add(summary(e));
                    if (out.size() == (call.equals("sharetop") ? 5 : PAGE)) {
                        break;
                    }
                }
            }
            // sharelist/myshare are read as SquareListResult (data.list); sharetop as a plain list
            return json(map("ok", "1", "msg", "", "data", call.equals("sharetop") ? out : map("list", out)));
        }
        if (call.equals("sharedel")) {
            synchronized (s.shares) {
                for (Map<String, Object> e : s.shares) {
                    if (e.get("id").equals(v(p, "sid"))) {
                        if (!e.get("uid").equals(v(p, "uid"))) {
                            return fail("not your share");
                        }
                        s.shares.remove(e);
                        return json(map("ok", "1", "msg", "deleted"));
                    }
                }
            }
            return fail("no such share");
        }
        if (call.equals("sharelike") || call.equals("sharecomt") || call.equals("shareinfo")) {
            Map<String, Object> e = find(s, v(p, "sid"));
            if (e == null) {
                return fail("no such share");
            }
            VendorServer.User u = s.byToken(v(p, "tk"));
            @SuppressWarnings("unchecked")
            List<Object> likes = (List<Object>) e.get("likes");
            @SuppressWarnings("unchecked")
            List<Object> comments = (List<Object>) e.get("comments");
            if (call.equals("shareinfo")) {
                boolean liked = u != null && likedBy(likes, u);
                return json(map("ok", "1", "msg", "", "data",
                        map("info", summary(e), "like", likes, "comment", comments, "islike", liked ? 1 : 0)));
            }
            if (u == null) {
                return fail("not logged in");
            }
            if (call.equals("sharelike")) {
                synchronized (likes) {
                    if (likedBy(likes, u)) {
                        return fail("已点赞"); // "already liked", in the words the app looks for
                    }
                    likes.add(map("uid", u.id, "usericon", u.icon));
                }
                return json(map("ok", "1", "msg", "liked", "id", e.get("id")));
            }
            if (v(p, "msg").isEmpty()) {
                return fail("empty comment");
            }
            String id = String.valueOf(s.newId());
            comments.add(map("id", id, "usericon", u.icon, "nickname", u.name, "content", v(p, "msg"),
                    "addtime", now(), "replyid", v(p, "rid").isEmpty() ? "0" : v(p, "rid")));
            return json(map("ok", "1", "msg", "commented", "id", id));
        }
        if (call.equals("trafficsub")) {
            VendorServer.User u = s.byToken(v(p, "tk"));
            if (u == null) {
                return fail("not logged in");
            }
            String id = String.valueOf(s.newId());
            Map<String, Object> share = new LinkedHashMap<String, Object>();
            share.put("id", id);
            share.put("uid", u.id);
            share.put("username", u.name);
            share.put("usericon", u.icon);
            share.put("desc", v(p, "desc"));
            share.put("url", v(p, "video"));
            share.put("image", v(p, "images"));
            share.put("cid", "8");
            share.put("gps", v(p, "gps"));
            share.put("addtime", now());
            share.put("likes", new ArrayList<Object>());
            share.put("comments", new ArrayList<Object>());
            share.put("shareurl", "http://share.example/app/shareinfo?sid=" + id);
            s.shares.add(share);
            Map<String, Object> traffic = map("id", id, "cnum", v(p, "carnb"), "cgps", v(p, "gps"), "cmed", v(p, "video"),
                    "cctp", v(p, "cartype"), "cmsg", v(p, "desc"), "cadd", v(p, "address"), "addtime", now(),
                    "ctype", v(p, "type"), "cimg", v(p, "images"), "ctime", v(p, "time"), "username", u.name,
                    "usericon", u.icon, "state", "0", "shareurl", share.get("shareurl"), "shareid", id);
            share.put("info", traffic);
            s.traffics.add(0, traffic);
            return json(map("ok", 1, "msg", "reported", "id", id));
        }
        if (call.equals("trafficlist")) {
            synchronized (s.traffics) {
                return json(map("ok", "1", "msg", "", "data", new ArrayList<Object>(s.traffics)));
            }
        }
        return null;
    }

    private static Map<String, Object> summary(Map<String, Object> e) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(e);
        m.remove("likes");
        m.remove("comments");
        m.put("like", String.valueOf(((List<?>) e.get("likes")).size()));
        m.put("comment", String.valueOf(((List<?>) e.get("comments")).size()));
        // the names the app's SquareEntity reads
        m.put("classid", e.get("cid"));
        m.put("time", e.get("addtime"));
        m.put("mapimage", e.get("map"));
        m.put("gpsaddress", e.get("gps"));
        return m;
    }

    private static boolean likedBy(List<Object> likes, VendorServer.User u) {
        for (Object o : likes) {
            if (u.id.equals(((Map<?, ?>) o).get("uid"))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> find(VendorServer s, String id) {
        synchronized (s.shares) {
            for (Map<String, Object> e : s.shares) {
                if (e.get("id").equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static int toInt(String s, int d) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return d;
        }
    }

    /** The /device/... and video-cloud /v2/... calls; null when the call is unknown. */
    static String device(VendorServer s, String path, Map<String, String> p) {
        if (path.startsWith("/v2/")) {
            if (path.equals("/v2/message/client")) {
                s.deviceMessages.add(v(p, "json"));
                return json(map("ok", "1", "msg", "sent"));
            }
            if (path.equals("/v2/devices/state")) {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> d : s.devices.values()) {
                    list.add(map("cid", d.get("cid"), "cname", d.get("name"), "state", 0,
                            "tracker_ip", VendorServer.ADDRESS, "tracker_port", "8000"));
                }
                return json(map("devices", list));
            }
            return null;
        }
        VendorServer.User u = s.byToken(v(p, "tk"));
        if (u == null) {
            return fail("not logged in");
        }
        String sn = v(p, "sn");
        Map<String, Object> d = s.devices.get(sn);
        if (path.equals("/device/list")) {
            // the app reads camera (its own and shared cameras), family (the people each of its own
            // cameras is shared with) and data (the user's video-cloud login)
            List<Object> cameras = new ArrayList<Object>();
            List<Object> family = new ArrayList<Object>();
            for (Map<String, Object> x : s.devices.values()) {
                boolean own = u.id.equals(x.get("uid"));
                if (own || ((List<?>) x.get("friends")).contains(u.id)) {
                    cameras.add(map("hwsn", x.get("sn"), "hwcid", x.get("cid"), "hwname", x.get("name"),
                            "hwtime", x.get("time"), "owner", own ? "1" : "0", "token", "dev-" + x.get("cid"),
                            "tracker_ip", VendorServer.ADDRESS, "tracker_port", "8000"));
                }
                if (own) {
                    for (Object fid : (List<?>) x.get("friends")) {
                        VendorServer.User f = s.byId(String.valueOf(fid));
                        if (f != null) {
                            family.add(map("id", f.id, "name", f.name, "time", x.get("time"), "icon", f.icon,
                                    "hwsn", x.get("sn")));
                        }
                    }
                }
            }
            return json(map("ok", 1, "msg", "", "camera", cameras, "family", family,
                    "data", map("cid", u.id, "token", "cloud-" + u.id, "sign", "sign-" + u.id, "start", 0,
                            "expire", 0)));
        }
        if (path.equals("/device/bind")) {
            if (sn.isEmpty()) {
                return fail("no sn");
            }
            if (d != null && !u.id.equals(d.get("uid"))) {
                return fail("bound to another user");
            }
            s.devices.put(sn, map("sn", sn, "cid", String.valueOf(1000 + s.newId()), "mac", v(p, "mac"),
                    "name", v(p, "name"), "hw", v(p, "hw"), "time", now(), "uid", u.id,
                    "friends", new ArrayList<Object>()));
            return json(map("ok", 1, "msg", "bound", "id", sn));
        }
        if (d == null || !u.id.equals(d.get("uid"))) {
            return fail("not your device");
        }
        @SuppressWarnings("unchecked")
        List<Object> friends = (List<Object>) d.get("friends");
        if (path.equals("/device/unbind")) {
            s.devices.remove(sn);
            return json(map("ok", 1, "msg", "unbound"));
        }
        if (path.equals("/device/addfriend")) {
            VendorServer.User f = s.byId(v(p, "code"));
            if (f == null) {
                f = s.users.get(v(p, "code"));
            }
            if (f == null) {
                return fail("no such user");
            }
            if (!friends.contains(f.id)) {
                friends.add(f.id);
            }
            return json(map("ok", 1, "msg", "added", "id", f.id));
        }
        if (path.equals("/device/delfriend")) {
            return friends.remove(v(p, "pid")) ? json(map("ok", 1, "msg", "removed")) : fail("no such friend");
        }
        return null;
    }
}
