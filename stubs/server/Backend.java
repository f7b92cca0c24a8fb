// Stand-in for the app's REST backend and chat server (not available): an in-memory replacement
// on the JDK HttpServer, org.json and Java-WebSocket, serving just what util/HttpUtil and
// custom/SocketUtil call. Starting data comes from seed.json next to this file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Backend {

    interface Handler {
        Object run(Req r) throws Exception;
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Req {
        String method, path, body = "", fileName, msg = "成功";
        byte[] file;
        JSONObject user;
        final List<String> args = new ArrayList<>();
        final Map<String, String> q = new HashMap<>();

        String q(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }

        int qi(String k) {
            return num(q(k));
        }

        long arg(int i) {
            return num(args.get(i));
        }

        JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                throw new Fail(500, "参数错误");
            }
        }

        JSONObject me() throws JSONException {
            if (user == null) throw new Fail(401, "请先登录");
            return user;
        }

        long uid() throws JSONException {
            return me().getLong("id");
        }
    }

    static final Map<String, Handler> routes = new LinkedHashMap<>();
    static Map<String, List<JSONObject>> t = new HashMap<>();
    static final Map<String, Long> sessions = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<Long, byte[]> blobs = new HashMap<>();
    static final Random rnd = new Random();
    static long nextId;
    static String host;

    static {
        UserApi.register();
        SocialApi.register();
        BizApi.register();
    }

    private HttpServer http;
    private ExecutorService pool;
    private SocialApi.Chat chat;

    /** Starts both servers on 127.0.0.1 (0 = a free port) with fresh seed data. */
    public static Backend start(int httpPort, int wsPort) throws Exception {
        Backend b = new Backend();
        b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        b.pool = Executors.newCachedThreadPool();
        b.http.setExecutor(b.pool);
        b.http.createContext("/", Backend::handle);
        synchronized (Backend.class) {
            host = "http://127.0.0.1:" + b.http.getAddress().getPort();
            load();
        }
        b.http.start();
        b.chat = SocialApi.Chat.open(wsPort);
        return b;
    }

    public String baseUrl() {
        return host + "/api";
    }

    public String chatUrl() {
        return "ws://127.0.0.1:" + chat.getPort() + "/wxSockets/chat/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            chat.stop(1000);
        } catch (InterruptedException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("-Dsalespro.http_url=" + b.baseUrl() + " -Dsalespro.chat_url=" + b.chatUrl());
    }

    /** The SMS code last sent to this phone (null if none). */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Logs in as the user with this phone (made if new) without SMS: the login reply's data {k, id, ...}. */
    public static synchronized JSONObject login(String phone) throws JSONException {
        return UserApi.session(phone);
    }

    /** Marks a pay order (from /user/app/pay) paid and applies what it bought; false if unknown or paid. */
    public static synchronized boolean markPaid(String orderId) throws JSONException {
        return BizApi.paid(orderId);
    }

    /** Moves an application (order) to a state, as the lender's back office would. */
    public static synchronized void setOrderState(long orderId, int state) throws JSONException {
        one("orders", "id", orderId).put("state", state).put("firstTime", now());
    }

    static void load() throws Exception {
        byte[] raw;
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            raw = in != null ? in.readAllBytes()
                    : Files.readAllBytes(Paths.get(System.getProperty("salespro.seed", "stubs/server/seed.json")));
        }
        JSONObject seed = new JSONObject(new String(raw, StandardCharsets.UTF_8).replace("{host}", host));
        t = new HashMap<>();
        sessions.clear();
        codes.clear();
        blobs.clear();
        nextId = 1000;
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String k = it.next();
            JSONArray a = seed.getJSONArray(k);
            for (int i = 0; i < a.length(); i++) rows(k).add(a.getJSONObject(i));
        }
    }

    static void route(String spec, Handler h) {
        routes.put(spec, h);
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().trim();
            byte[] out;
            String type = "application/json;charset=utf-8";
            int status = 200;
            synchronized (Backend.class) {
                if (path.startsWith("/api/") || path.startsWith("/share/")) {
                    out = api(ex, path.startsWith("/api/") ? path.substring(4) : path).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/files/") && path.substring(7).matches("\\d+") && blobs.containsKey((long) num(path.substring(7)))) {
                    out = blobs.get((long) num(path.substring(7)));
                    type = "image/png";
                } else if (path.startsWith("/img/")) {
                    out = png(path.substring(5));
                    type = "image/png";
                } else {
                    out = "{}".getBytes();
                    status = 404;
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static JSONObject api(HttpExchange ex, String path) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = path;
        parse(ex.getRequestURI().getRawQuery(), r.q);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9), r);
        else if (ct.startsWith("application/x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), r.q);
        else r.body = new String(body, StandardCharsets.UTF_8);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) for (String c : cookie.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv[0].equals("K") && kv.length == 2 && sessions.containsKey(kv[1])) r.user = one("users", "id", sessions.get(kv[1]));
        }
        Handler h = routes.get(r.method + " " + path);
        if (h == null) h = match(r);
        JSONObject res = new JSONObject();
        try {
            if (h == null) throw new Fail(500, "接口不存在");
            Object data = h.run(r);
            res.put("code", 200).put("message", r.msg).put("data", data == null ? JSONObject.NULL : data);
        } catch (Fail f) {
            res.put("code", f.code).put("message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            res.put("code", 500).put("message", "请求有误");
        }
        System.out.println(r.method + " " + path + " -> " + res.optInt("code") + " " + res.optString("message"));
        return res;
    }

    static Handler match(Req r) {
        String[] segs = r.path.split("/");
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String[] spec = e.getKey().split(" ");
            String[] ps = spec[1].split("/");
            if (!spec[0].equals(r.method) || ps.length != segs.length || !spec[1].contains("*")) continue;
            List<String> args = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < ps.length && ok; i++) {
                if (ps[i].endsWith("*") && segs[i].startsWith(ps[i].substring(0, ps[i].length() - 1))) args.add(segs[i]);
                else ok = ps[i].equals(segs[i]);
            }
            if (ok) {
                r.args.addAll(args);
                return e.getValue();
            }
        }
        return null;
    }

    static void parse(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String p : s.split("&")) {
            String[] kv = p.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    static void multipart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + boundary.replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"file\"")) continue;
            String head = new String(part.substring(0, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            int fn = head.indexOf("filename=\"");
            r.fileName = fn < 0 ? "file" : head.substring(fn + 10, head.indexOf('"', fn + 10));
            r.file = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        }
    }

    // ---- store and JSON helpers ----

    static List<JSONObject> rows(String table) {
        return t.computeIfAbsent(table, k -> new ArrayList<>());
    }

    static List<JSONObject> where(String table, Object... kv) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows(table)) {
            boolean ok = true;
            for (int i = 0; i < kv.length; i += 2) ok &= String.valueOf(o.opt((String) kv[i])).equals(String.valueOf(kv[i + 1]));
            if (ok) out.add(o);
        }
        return out;
    }

    static JSONObject find(String table, Object... kv) throws JSONException {
        List<JSONObject> l = where(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Like find, but a missing row refuses the request. */
    static JSONObject one(String table, Object... kv) throws JSONException {
        JSONObject o = find(table, kv);
        if (o == null) throw new Fail(500, "数据不存在");
        return o;
    }

    static JSONObject add(String table, JSONObject o) throws JSONException {
        if (!o.has("id")) o.put("id", nextId++);
        rows(table).add(o);
        return o;
    }

    static JSONObject o(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, src.has(k) ? src.get(k) : JSONObject.NULL);
        return o;
    }

    static JSONArray arr(List<?> l) {
        return new JSONArray(l);
    }

    static JSONObject page(List<?> l, int index, int size) throws JSONException {
        int from = Math.max(0, (index - 1) * size);
        return o("rows", arr(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()))), "total", l.size());
    }

    static String text(JSONObject o, String k) {
        return o.isNull(k) ? "" : o.optString(k).trim();
    }

    static String need(JSONObject o, String k, String what) throws JSONException {
        String v = text(o, k);
        if (v.isEmpty()) throw new Fail(500, "请填写" + what);
        return v;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(500, "参数错误");
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Stores an uploaded file and tells its id and the URL this server serves it at. */
    static JSONObject upload(Req r) throws JSONException {
        r.me();
        if (r.file == null) throw new Fail(500, "请选择文件");
        JSONObject f = add("files", o("owner", r.uid(), "name", r.fileName));
        long id = f.getLong("id");
        blobs.put(id, r.file);
        f.put("url", host + "/files/" + id);
        return o("id", id, "basePath", f.getString("url"), "url", f.getString("url"));
    }

    static String fileUrl(Object id) throws JSONException {
        JSONObject f = find("files", "id", id);
        return f == null ? "" : f.getString("url");
    }

    /** A plain one-colour square standing in for a picture, its colour taken from the name. */
    static byte[] png(String name) {
        try {
            BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) im.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(im, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }
}
