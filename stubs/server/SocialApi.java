// Stand-in for the app's backend (part): friends, contacts book, chat history and the chat
// WebSocket server (path /wxSockets/chat/<user id>).
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static server.Backend.*;

class SocialApi {

    static void register() {
        route("POST /user/app/save/book", r -> {
            r.me();
            JSONArray out = new JSONArray();
            for (JSONObject c : list(r.body)) {
                String phone = text(c, "contactPhone").replace(" ", "");
                JSONObject u = find("users", "phone", phone);
                out.put(o("contactName", text(c, "contactName"), "contactPhone", phone, "registerFlag", u == null ? 0 : 1,
                        "friendFlag", u != null && friends(r.uid(), u.getLong("id")) ? 1 : 0, "headPath", u == null ? "" : u.optString("headPath")));
            }
            return out;
        });
        route("GET /user/app/get/friend/new", r -> {
            long me = r.uid();
            List<JSONObject> l = new ArrayList<>();
            int waiting = 0;
            for (JSONObject f : mine(me)) {
                if (f.getInt("state") != 2) {
                    if (f.getLong("to") == me) waiting++;
                    continue;
                }
                JSONObject u = other(f, me), row = o("friendId", u.get("id"), "remark", remark(f, me), "userNice", u.get("userNice"),
                        "userPhone", u.get("phone"), "headPath", u.optString("headPath"));
                if (hit(r.q("term"), row.optString("remark"), u.getString("userNice"), u.getString("phone"))) l.add(row);
            }
            l.sort((a, b) -> (initial(label(a)) + label(a)).compareTo(initial(label(b)) + label(b)));
            return o("newFriendSize", waiting, "userFriendList", arr(l));
        });
        route("GET /user/app/get/friend/phone", r -> {
            r.me();
            JSONObject u = find("users", "phone", r.q("phone").trim());
            if (u == null) throw new Fail(500, "该用户不存在");
            return o("id", u.get("id"), "headPath", u.optString("headPath"), "contactName", u.get("userNice"), "contactPhone", u.get("phone"),
                    "userNice", u.get("userNice"), "userPhone", u.get("phone"));
        });
        route("GET /user/app/get/friend/*/0", r -> {
            long me = r.uid();
            JSONObject u = one("users", "id", r.arg(0)), f = pair(me, u.getLong("id"));
            return pick(u, "headPath", "userNice", "realName", "gender", "birthday", "company", "position")
                    .put("userPhone", u.get("phone")).put("remark", f == null ? JSONObject.NULL : remark(f, me));
        });
        route("GET /user/app/delete/friend/*", r -> {
            long me = r.uid(), other = r.arg(0);
            if (!friends(me, other)) throw new Fail(500, "对方不是你的好友");
            rows("friends").remove(pair(me, other));
            return null;
        });
        route("GET /user/app/get/friend", r -> {
            long me = r.uid();
            JSONArray out = new JSONArray();
            for (JSONObject f : mine(me)) {
                JSONObject u = other(f, me);
                int state = f.getInt("state") == 2 ? 2 : f.getLong("from") == me ? 1 : 3;
                if (hit(r.q("term"), u.getString("userNice"), u.getString("phone")))
                    out.put(o("id", f.get("id"), "friendId", u.get("id"), "headPath", u.optString("headPath"), "userNice", u.get("userNice"),
                            "remark", remark(f, me), "source", f.get("source"), "msg", f.optString("msg"), "state", state));
            }
            return out;
        });
        route("POST /user/app/save/friend", r -> {
            long me = r.uid();
            JSONObject b = r.json(), u = find("users", "phone", text(b, "phone"));
            if (u == null) throw new Fail(500, "该用户不存在");
            long to = u.getLong("id");
            if (to == me) throw new Fail(500, "不能添加自己为好友");
            if (friends(me, to)) throw new Fail(500, "对方已是你的好友");
            JSONObject f = pair(me, to), pre = find("remarks", "owner", me, "phone", u.get("phone"));
            if (f == null) f = add("friends", o("from", me, "to", to, "state", 1, "createTime", now()));
            else if (f.getLong("to") == me) throw new Fail(500, "对方已向你发送好友请求，请在新朋友中通过");
            String remark = text(b, "remark").isEmpty() && pre != null ? pre.getString("remark") : text(b, "remark");
            f.put("msg", text(b, "msg")).put("source", b.optInt("source", 2)).put("remarkFrom", remark.isEmpty() ? null : remark);
            r.msg = "添加成功";
            return null;
        });
        route("GET /user/app/update/friend/state/*", r -> {
            JSONObject f = one("friends", "id", r.arg(0));
            if (f.getLong("to") != r.uid() || f.getInt("state") != 1) throw new Fail(500, "该请求已处理");
            f.put("state", 2).put("acceptTime", now());
            return null;
        });
        route("POST /user/app/update/friend", r -> {
            long me = r.uid();
            JSONObject b = r.json(), f;
            String remark = text(b, "remark");
            if (b.has("friendId")) {
                f = pair(me, b.getLong("friendId"));
            } else {
                JSONObject u = find("users", "phone", need(b, "phone", "手机号"));
                f = u == null ? null : pair(me, u.getLong("id"));
                if (f == null) {
                    JSONObject pre = find("remarks", "owner", me, "phone", text(b, "phone"));
                    (pre != null ? pre : add("remarks", o("owner", me, "phone", text(b, "phone")))).put("remark", remark);
                    return null;
                }
            }
            if (f == null) throw new Fail(500, "好友不存在");
            f.put(f.getLong("from") == me ? "remarkFrom" : "remarkTo", remark.isEmpty() ? null : remark);
            return null;
        });
        route("GET /chat/app/chat/list", r -> {
            long me = r.uid();
            Map<Long, JSONObject> last = new HashMap<>();
            Map<Long, Boolean> unread = new HashMap<>();
            for (JSONObject m : rows("msgs")) {
                long from = m.getLong("from"), to = m.getLong("to");
                if (from != me && to != me) continue;
                long other = from == me ? to : from;
                last.put(other, m);
                if (to == me && m.getInt("read") == 0) unread.put(other, true);
            }
            List<JSONObject> l = new ArrayList<>();
            for (Map.Entry<Long, JSONObject> e : last.entrySet()) {
                JSONObject u = one("users", "id", e.getKey()), m = e.getValue(), f = pair(me, e.getKey());
                if (find("hidden", "uid", me, "fid", e.getKey()) != null) continue;
                JSONObject row = o("friendId", e.getKey(), "remark", f == null ? null : remark(f, me), "userNice", u.get("userNice"),
                        "headPath", u.optString("headPath"), "lastMsg", m.getInt("type") == 2 ? "[图片]" : m.getString("msg"),
                        "msgState", unread.containsKey(e.getKey()) ? 2 : 1, "lastTime", m.getString("createTime"));
                if (hit(r.q("term"), row.optString("remark"), u.getString("userNice"))) l.add(row);
            }
            l.sort((a, b) -> b.optString("lastTime").compareTo(a.optString("lastTime")));
            int n = 0;
            for (JSONObject f : mine(me)) if (f.getInt("state") == 2) n++;
            return o("friendNum", n, "me", o("headPath", r.me().optString("headPath")), "chatList", arr(l));
        });
        route("GET /chat/app/chat/delete/*", r -> {
            if (find("hidden", "uid", r.uid(), "fid", r.arg(0)) == null) add("hidden", o("uid", r.uid(), "fid", r.arg(0)));
            return null;
        });
        route("GET /chat/app/chat/record/*", r -> {
            long me = r.uid(), other = r.arg(0);
            JSONArray out = new JSONArray();
            for (JSONObject m : rows("msgs")) {
                long from = m.getLong("from"), to = m.getLong("to");
                if (!(from == me && to == other) && !(from == other && to == me)) continue;
                if (to == me) m.put("read", 1);
                out.put(o("msg", m.get("msg"), "createTime", m.get("createTime"), "type", m.get("type"), "own", from == me ? 1 : 0,
                        "fromAvatar", one("users", "id", from).optString("headPath")));
            }
            return out;
        });
    }

    static List<JSONObject> list(String body) throws JSONException {
        String s = body.trim();
        JSONArray a = s.startsWith("[") ? new JSONArray(s) : new JSONObject(s).optJSONArray("list");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static List<JSONObject> mine(long me) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject f : rows("friends")) if (f.getLong("from") == me || f.getLong("to") == me) l.add(f);
        return l;
    }

    static JSONObject pair(long a, long b) throws JSONException {
        for (JSONObject f : mine(a)) if (f.getLong("from") == b || f.getLong("to") == b) return f;
        return null;
    }

    static boolean friends(long a, long b) throws JSONException {
        JSONObject f = pair(a, b);
        return f != null && f.getInt("state") == 2;
    }

    static JSONObject other(JSONObject f, long me) throws JSONException {
        return one("users", "id", f.getLong("from") == me ? f.get("to") : f.get("from"));
    }

    static Object remark(JSONObject f, long me) throws JSONException {
        Object v = f.opt(f.getLong("from") == me ? "remarkFrom" : "remarkTo");
        return v == null ? JSONObject.NULL : v;
    }

    static String label(JSONObject row) {
        return row.isNull("remark") ? row.optString("userNice") : row.optString("remark");
    }

    /** Pinyin initial of a name (GB2312 level-1 ranges), "[" (after Z) for the "#" group: the A-Z index reads rows in this order. */
    static String initial(String name) {
        String c = name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.US);
        if (c.matches("[A-Z]")) return c;
        byte[] g = c.getBytes(Charset.forName("GB2312"));
        int code = g.length < 2 ? 0 : (g[0] & 0xff) << 8 | (g[1] & 0xff);
        int[] starts = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
                0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
        for (int i = 0; i < starts.length - 1; i++) if (code >= starts[i] && code < starts[i + 1]) return "ABCDEFGHJKLMNOPQRSTWXYZ".substring(i, i + 1);
        return "[";
    }

    static boolean hit(String term, String... fields) {
        if (term.trim().isEmpty()) return true;
        for (String f : fields) if (f != null && f.contains(term.trim())) return true;
        return false;
    }

    /** The chat socket: one connection per user id; each message is stored, pushed to toId and acknowledged. */
    static class Chat extends WebSocketServer {
        final Map<Long, WebSocket> online = new HashMap<>();
        final CountDownLatch started = new CountDownLatch(1);

        Chat(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
            setReuseAddr(true);
        }

        static Chat open(int port) throws InterruptedException {
            Chat c = new Chat(port);
            c.start();
            c.started.await();
            return c;
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake hs) {
            try {
                synchronized (Backend.class) {
                    String path = hs.getResourceDescriptor();
                    JSONObject u = path.startsWith("/wxSockets/chat/") ? find("users", "id", path.substring(16).split("\\?")[0]) : null;
                    if (u == null) {
                        conn.close(CloseFrame.POLICY_VALIDATION, "unknown user");
                        return;
                    }
                    conn.setAttachment(u.getLong("id"));
                    online.put(u.getLong("id"), conn);
                    conn.send(o("msg", "链接成功").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            try {
                synchronized (Backend.class) {
                    receive(conn, text);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        void receive(WebSocket conn, String text) throws JSONException {
            Long from = conn.getAttachment();
            JSONObject in;
            try {
                in = new JSONObject(text);
            } catch (JSONException e) {
                in = new JSONObject();
            }
            int type = in.optInt("type");
            String msg = type == 2 ? fileUrl(in.optLong("msg")) : in.optString("msg");
            JSONObject to = find("users", "id", in.optLong("toId"));
            if ((type != 1 && type != 2) || msg.isEmpty() || to == null) {
                conn.send(o("msg", "错误的消息类型").toString());
                return;
            }
            JSONObject sender = one("users", "id", from);
            JSONObject m = add("msgs", o("from", from, "to", to.get("id"), "type", type, "msg", msg, "createTime", now(), "read", 0));
            rows("hidden").removeAll(where("hidden", "uid", to.get("id"), "fid", from));
            rows("hidden").removeAll(where("hidden", "uid", from, "fid", to.get("id")));
            WebSocket peer = online.get(to.getLong("id"));
            if (peer != null && peer.isOpen())
                peer.send(o("fromId", from, "toId", to.get("id"), "type", type, "msg", msg, "createTime", m.get("createTime"),
                        "headPath", sender.optString("headPath")).toString());
            conn.send(o("action", 1, "ide", in.opt("ide")).toString());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (Backend.class) {
                online.values().remove(conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
            started.countDown();
        }
    }
}
