/*
 * Each HTTP exchange goes through serve, which parses it into a Req, calls dispatch and writes
 * either raw bytes or a JSON envelope of code, msg, data and timeStamp. dispatch is synchronized,
 * so handlers touch the shared maps and lists one request at a time; a few fixed paths go to
 * pages, files and the OSS upload, and the rest go to api. api matches the method and path
 * segments against the table routes() fills, binds {name} segments into Req.vars, checks the
 * deviceUUID time header and, where marked, the session, then runs the handler. Errors travel as a
 * returned or thrown Reply.
 */
package com.obmerix.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SERVER STAND-IN: a small working replacement for the app's backend, which can't be had here.
 * It serves, on localhost only, every endpoint the app calls from
 * in-memory state: users with salted password hashes, verification codes (the "mail/SMS" is a log
 * line), sessions with the AES header time rule (106 stale time, 105 expired, 101 unknown, 102
 * revoked, 104 replaced by a login elsewhere), devices, binds and shares, rides, faults, firmware
 * records and files, announcements, kits, gear data, uploads (including the OSS PUT), the web pages
 * the app opens (ServerPages) and the walking route.
 *
 * Usage in a test:
 * <pre>
 *   String base = TestServer.start();        // starts once per JVM/sandbox; points Configuration.SERVER_HOST here
 *   ... let the app request a code for "user@example.com" ...
 *   String code = TestServer.lastCode("user@example.com");   // or the phone number without dial code
 *   TestServer.get().expireTokens();         // next call answers 105, the app refreshes and resends
 * </pre>
 * main() runs it standalone: {@code java ... com.obmerix.server.TestServer [port]}.
 */
public class TestServer {
    /** Same scheme and key as the app's AESUtil. */
    static final String PHONE_KEY = "Sh1ftPh0neK3y_16";
    static final long TOKEN_TTL = 7 * 24 * 3600L;
    static final long TIME_WINDOW = 300L;
    static final String[] LANGS = {"zh", "en", "fr", "ja", "ko", "pt", "it", "es", "de"};
    /** Product catalogue: product id -> type key (DeviceManager.isTargetDevice accepts these). */
    static final String[][] PRODUCTS = {{"1", "LF_GEARS"}, {"2", "EDS GeX"}, {"3", "EDS OX2.0"}, {"4", "EDS TX"}};
    /** Role activation codes -> role ("2" R&D, "3" dealer, "4" OE factory). */
    static final String[][] ROLE_CODES = {{"RD2026", "2"}, {"DEALER2026", "3"}, {"OEM2026", "4"}};

    private static TestServer instance;

    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    HttpServer http;
    String base;
    ServerBroker broker;

    // ---- state (guarded by this) ----
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, String[]> codes = new HashMap<>();          // account -> {code, type, sentAtSeconds}
    final Map<String, Integer> codesToday = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Integer, Device> devices = new LinkedHashMap<>();
    final List<String[]> shares = new ArrayList<>();              // {lockId, userId, role}
    final List<Map<String, Object>> rides = new ArrayList<>();
    final List<Map<String, Object>> faults = new ArrayList<>();
    final List<Map<String, Object>> firmware = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Map<String, Object>> announcements = new ArrayList<>();
    final List<Map<String, Object>> brands = new ArrayList<>();
    final Map<String, List<Map<String, Object>>> gears = new HashMap<>();
    final List<Object> records = new ArrayList<>();              // feedback, device logs, after-sales, test records
    int nextId = 1000;

    static class Session {
        String token, userId, deviceUUID, state = "live";
        long expiresAt;
    }

    static class Device {
        int id;
        String mac, imei, name, nameAlias = "", typeKey, type, ownerId = "", shareMode = "1", password = "",
                icon = "", remarks = "", firmwareVersion = "", snapshot = "";
        final Map<String, String> accessories = new LinkedHashMap<>(); // deviceType -> mac
    }

    /** A reply: an envelope, or raw bytes. */
    static class Reply extends RuntimeException {
        final int code;
        final Object data;
        final String msg;
        byte[] raw;
        String type;
        int status = 200;

        Reply(int code, Object data, String msg) {
            super(null, null, false, false);
            this.code = code;
            this.data = data;
            this.msg = msg;
        }

        static Reply raw(int status, String type, byte[] bytes) {
            Reply r = new Reply(0, null, null);
            r.status = status;
            r.type = type;
            r.raw = bytes;
            return r;
        }
    }

    /** One request, with path segments, query, form fields and body. */
    static class Req {
        String method, path, rawBody;
        byte[] body;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>(), vars = new HashMap<>();
        HttpExchange ex;
        Session session;

        String p(String name) {
            String v = form.containsKey(name) ? form.get(name) : query.get(name);
            return v == null ? "" : v;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final List<Object[]> routes = new ArrayList<>(); // {method, pattern segments, auth, handler}

    // ------------------------------------------------------------------ entry

    /** Starts the shared server once (on a free localhost port), points the app's server setting at it and returns its base URL. */
    public static synchronized String start() {
        if (instance == null) {
            instance = new TestServer();
            instance.listen(0);
        }
        setAppServer(instance.base);
        return instance.base;
    }

    /** The shared server (start() first). */
    public static TestServer get() {
        return instance;
    }

    /** The last verification code "sent" to an account (phone without dial code, or e-mail); null if none. */
    public static String lastCode(String account) {
        synchronized (instance) {
            String[] c = instance.codes.get(account);
            return c == null ? null : c[0];
        }
    }

    public static void main(String[] args) throws Exception {
        TestServer server = new TestServer();
        server.listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[server] listening on " + server.base + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private static void setAppServer(String base) {
        try {
            Class.forName("com.obmerix.commonutils.utils.Configuration").getField("SERVER_HOST").set(null, base);
        } catch (ReflectiveOperationException ignored) {
            // not on the class path (standalone run)
        }
    }

    /** Binds HTTP on port (0 = a free one whose next port is also free, for the MQTT broker). */
    public void listen(int port) {
        try {
            if (port == 0) port = freePortPair();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", this::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "test-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            base = "http://127.0.0.1:" + port;
            broker = ServerBroker.start(port + 1);
            seed();
            routes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        if (broker != null) broker.stop();
    }

    public String baseUrl() {
        return base;
    }

    /** Marks every live session expired: their next call gets 105 (refresh). */
    public synchronized void expireTokens() {
        for (Session s : sessions.values()) s.expiresAt = now() - 1;
    }

    /** Registers a device as the factory would (the same rule as an unknown MAC bound by its BLE name). */
    public synchronized int addDevice(String mac, String bleName) {
        return register(mac.toUpperCase(Locale.ROOT), bleName).id;
    }

    private static int freePortPair() throws IOException {
        for (int i = 0; i < 50; i++) {
            int p;
            try (ServerSocket s = new ServerSocket(0)) {
                p = s.getLocalPort();
            }
            try (ServerSocket s = new ServerSocket(p + 1)) {
                return p;
            } catch (IOException busy) {
                // try another pair
            }
        }
        throw new IOException("no free port pair");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void log(String s) {
        System.out.println("[server] " + s);
    }

    // ------------------------------------------------------------------ crypto and hashes

    static String aesEncrypt(String s) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PHONE_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String aesDecrypt(String s) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PHONE_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(s.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void setPassword(Map<String, Object> user, String clientHash) {
        String salt = Long.toHexString(random.nextLong());
        user.put("_salt", salt);
        user.put("_hash", sha256(salt + clientHash));
    }

    static boolean passwordOk(Map<String, Object> user, String clientHash) {
        return user.get("_hash") != null && user.get("_hash").equals(sha256(user.get("_salt") + clientHash));
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            reply = dispatch(r);
        } catch (Reply rp) {
            reply = rp;
        } catch (Exception e) {
            log("error " + e);
            reply = new Reply(500, "", String.valueOf(e.getMessage()));
        }
        byte[] out;
        String type;
        if (reply.raw != null) {
            out = reply.raw;
            type = reply.type;
        } else {
            JsonObject env = new JsonObject();
            env.addProperty("code", reply.code);
            env.addProperty("msg", reply.msg != null ? reply.msg : reply.code == 200 ? "success" : "fail");
            env.add("data", gson.toJsonTree(reply.data == null ? "" : reply.data));
            env.addProperty("timeStamp", now());
            out = env.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        }
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        decodeInto(r.query, ex.getRequestURI().getRawQuery());
        r.body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        r.rawBody = new String(r.body, StandardCharsets.UTF_8);
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) decodeInto(r.form, r.rawBody);
        if (ct != null && ct.startsWith("multipart/form-data") && ct.contains("boundary=")) {
            multipart(r, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        }
        return r;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    static void decodeInto(Map<String, String> map, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Multipart: text parts go to form, the file part's bytes and name to form "_file"/"_fileName" and body. */
    private static void multipart(Req r, String boundary) {
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (file.find()) {
                r.form.put("_fileName", file.group(1));
                r.body = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                r.form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private synchronized Reply dispatch(Req r) throws Exception {
        String path = r.path;
        if (path.startsWith("/api/app/")) {
            String rest = path.substring("/api/app/".length());
            if (rest.equals("msg.html")) return page(ServerPages.message(this, r));
            if (rest.equals("login/oss")) return file(r.p("url"));
            return api(r, rest);
        }
        // Any PUT outside /api/app/ is stored as an upload with no signature check, unlike OSS,
        // which checks the request signature.
        if (r.method.equals("PUT")) return ossPut(r);
        if (path.equals("/sale.html")) return page(ServerPages.sale(this, r));
        if (path.equals("/list.html")) return page(ServerPages.helpList(this, r));
        if (path.startsWith("/news/")) return page(ServerPages.news(this, path.substring(6)));
        if (path.startsWith("/files/")) return file(path.substring(7));
        if (path.equals("/ping")) return Reply.raw(200, "text/plain", "pong".getBytes(StandardCharsets.UTF_8));
        // No API key is asked for, where the Directions web service answers REQUEST_DENIED without
        // a valid one.
        if (path.equals("/maps/api/directions/json")) {
            return Reply.raw(200, "application/json", ServerPages.route(r.query.get("origin"), r.query.get("destination")).toString().getBytes(StandardCharsets.UTF_8));
        }
        return api(r, path.substring(1)); // resource service at the root
    }

    private Reply api(Req r, String rest) throws Exception {
        String[] segs = rest.split("/", -1);
        for (Object[] route : routes) {
            String[] pat = (String[]) route[1];
            if (!route[0].equals(r.method) || pat.length != segs.length) continue;
            boolean ok = true;
            r.vars.clear();
            for (int i = 0; i < pat.length && ok; i++) {
                if (pat[i].startsWith("{")) r.vars.put(pat[i].substring(1, pat[i].length() - 1), URLDecoder.decode(segs[i].replace("+", "%2B"), "UTF-8"));
                else ok = pat[i].equals(segs[i]);
            }
            if (!ok) continue;
            checkTime(r, "deviceUUID");
            if ((Boolean) route[2]) r.session = auth(r);
            Object result = ((Handler) route[3]).handle(r);
            return result instanceof Reply ? (Reply) result : ok(result);
        }
        return Reply.raw(404, "text/plain", ("no such endpoint: " + r.method + " " + rest).getBytes(StandardCharsets.UTF_8));
    }

    private void on(String method, String pattern, boolean auth, Handler h) {
        routes.add(new Object[]{method, pattern.split("/", -1), auth, h});
    }

    static Reply ok(Object data) {
        return new Reply(200, data, "success");
    }

    static Reply fail(int code, String msg) {
        return new Reply(code, "", msg);
    }

    static Reply page(String html) {
        return Reply.raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Reply file(String key) {
        byte[] b = files.get(key);
        if (b == null) return Reply.raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        String type = key.endsWith(".png") ? "image/png" : key.endsWith(".jpg") ? "image/jpeg"
                : key.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        return Reply.raw(200, type, b);
    }

    /** OSS PUT: path-style /bucket/key, or /key; the object is served by login/oss?url=key. */
    private Reply ossPut(Req r) {
        // Only the last path segment names the object, so the bucket is ignored and the same key
        // in two buckets is one file.
        String key = r.path.substring(r.path.lastIndexOf('/') + 1);
        files.put(key, r.body);
        log("OSS PUT " + r.path + " (" + r.body.length + " bytes)");
        Reply rep = Reply.raw(200, null, new byte[0]);
        // OSS gives a simple upload the uppercase MD5 of its content as ETag; here it comes from
        // the key's SHA-256, so it does not change with the content.
        r.ex.getResponseHeaders().set("ETag", "\"" + sha256(key).substring(0, 32).toUpperCase(Locale.ROOT) + "\"");
        r.ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        return rep;
    }

    // ------------------------------------------------------------------ auth and the time rule

    /** The header is AES("value,seconds"); seconds older than the window answer 106. Returns the value. */
    private static String checkTime(Req r, String header) {
        String h = r.ex.getRequestHeaders().getFirst(header);
        if (h == null || h.isEmpty()) return null;
        String plain = aesDecrypt(h);
        int i = plain == null ? -1 : plain.lastIndexOf(',');
        if (i < 0) throw fail(101, "bad " + header);
        long secs;
        try {
            secs = Long.parseLong(plain.substring(i + 1));
        } catch (NumberFormatException e) {
            throw fail(101, "bad " + header);
        }
        if (secs < now() - TIME_WINDOW) throw fail(106, "time out of sync");
        return plain.substring(0, i);
    }

    private Session auth(Req r) {
        String token = checkTime(r, "token");
        Session s = token == null ? null : sessions.get(token);
        if (s == null) throw fail(101, "not logged in");
        if (s.state.equals("kicked")) throw fail(104, "logged in on another device");
        if (s.state.equals("revoked")) throw fail(102, "login revoked");
        if (s.expiresAt < now()) throw fail(105, "token expired");
        return s;
    }

    private Map<String, Object> me(Req r) {
        return users.get(r.session.userId);
    }

    String deviceId(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("deviceUUID");
        String plain = h == null ? null : aesDecrypt(h);
        return plain == null || plain.lastIndexOf(',') < 0 ? r.p("deviceUUID") : plain.substring(0, plain.lastIndexOf(','));
    }

    /** A new session; other live sessions of the user on another device are kicked (104 + MQTT otherLogin). */
    private Map<String, Object> login(Req r, Map<String, Object> user) {
        String uid = (String) user.get("id");
        String device = deviceId(r);
        for (Session old : sessions.values()) {
            if (old.userId.equals(uid) && old.state.equals("live") && !old.deviceUUID.equals(device)) {
                old.state = "kicked";
                publish("app/user/" + uid, "{\"type\":\"otherLogin\",\"title\":\"Remote login\",\"content\":\"Your account was logged in on another device.\"}");
            }
        }
        Session s = newSession(uid, device);
        if (!r.p("deviceToken").isEmpty()) user.put("_pushToken", r.p("deviceToken"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", s.token);
        data.put("expiredTimeStamp", s.expiresAt);
        data.put("user", userView(user));
        log("login user " + uid + " on device " + device);
        return data;
    }

    private Session newSession(String uid, String device) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.userId = uid;
        s.deviceUUID = device;
        s.expiresAt = now() + TOKEN_TTL;
        sessions.put(s.token, s);
        return s;
    }

    void publish(String topic, String json) {
        log("MQTT " + topic + " " + json);
        if (broker != null) broker.publish(topic, json);
    }

    /** The token that web pages receive raw in the query (sale.html); null unless live. */
    Session rawSession(String token) {
        Session s = sessions.get(token);
        return s != null && s.state.equals("live") && s.expiresAt >= now() ? s : null;
    }

    // ------------------------------------------------------------------ users and codes

    static Map<String, Object> userView(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : u.entrySet()) if (!e.getKey().startsWith("_")) v.put(e.getKey(), e.getValue());
        return v;
    }

    Map<String, Object> findUser(String account) {
        if (account == null || account.isEmpty()) return null;
        for (Map<String, Object> u : users.values()) {
            if (account.equals(u.get("phone")) || account.equalsIgnoreCase((String) u.get("email"))) return u;
        }
        return null;
    }

    private Object sendCode(String account, String dial, String type, boolean mail) {
        if (account == null || account.isEmpty()) return fail(201, "missing account");
        boolean exists = findUser(account) != null;
        if ((type.equals("1") || type.equals("3")) && exists) return fail(203, "account exists");
        if (type.equals("2") && !exists) return fail(202, "account does not exist");
        String day = account + "@" + now() / 86400;
        int n = codesToday.containsKey(day) ? codesToday.get(day) : 0;
        if (n >= 10) return fail(205, "send limit reached");
        codesToday.put(day, n + 1);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, new String[]{code, type, String.valueOf(now())});
        log((mail ? "MAIL to " + account : "SMS to +" + dial + " " + account) + ": your verification code is " + code);
        return 1;
    }

    /** A code is valid for 10 minutes for the account it was sent to; it is not consumed by checking. */
    private boolean codeOk(String account, String code) {
        String[] c = codes.get(account);
        return c != null && c[0].equals(code) && now() - Long.parseLong(c[2]) <= 600;
    }

    private Object register(Req r, String field) {
        String account = r.p(field);
        if (!codeOk(account, r.vars.get("code"))) return fail(204, "code invalid");
        if (findUser(account) != null) return fail(203, "account exists");
        Map<String, Object> u = new LinkedHashMap<>();
        String id = String.valueOf(nextId++);
        u.put("id", id);
        u.put("phone", field.equals("phone") ? account : "");
        u.put("phoneCode", r.p("phoneCode"));
        u.put("email", field.equals("email") ? account : "");
        u.put("nickname", r.p("nickname"));
        u.put("note", "");
        u.put("avatar", r.p("avatar"));
        u.put("sex", r.p("gender"));
        u.put("birthday", r.p("birthday"));
        u.put("role", "1");
        setPassword(u, r.p("password"));
        users.put(id, u);
        codes.remove(account);
        log("registered user " + id + " " + account);
        return 1;
    }

    private Object resetPassword(Req r, String field) {
        String account = r.p(field);
        if (!codeOk(account, r.vars.get("code"))) return fail(204, "code invalid");
        Map<String, Object> u = findUser(account);
        if (u == null) return fail(202, "account does not exist");
        setPassword(u, r.p("password"));
        codes.remove(account);
        return 1;
    }

    private Object codeLogin(Req r, String account) {
        Map<String, Object> u = findUser(account);
        if (u == null) return fail(202, "account does not exist");
        if (!codeOk(account, r.p("code"))) return fail(204, "code invalid");
        codes.remove(account);
        return login(r, u);
    }

    /** Deletes a user with their sessions, owned devices (sharers get MQTT unbound), shares and rides. */
    private void deleteUser(String uid) {
        for (Session s : sessions.values()) if (s.userId.equals(uid)) s.state = "revoked";
        for (Device d : devices.values()) if (d.ownerId.equals(uid)) unbind(d);
        for (Iterator<String[]> it = shares.iterator(); it.hasNext(); ) if (it.next()[1].equals(uid)) it.remove();
        for (Iterator<Map<String, Object>> it = rides.iterator(); it.hasNext(); ) if (uid.equals(it.next().get("uid"))) it.remove();
        users.remove(uid);
        log("deleted user " + uid);
    }

    // ------------------------------------------------------------------ devices

    static String productType(String typeKey) {
        for (String[] p : PRODUCTS) if (p[1].equals(typeKey)) return p[0];
        return "1";
    }

    static String typeKeyOf(String bleName) {
        String n = bleName == null ? "" : bleName.toLowerCase(Locale.ROOT).trim();
        if (n.equals("eds tx")) return "EDS TX";
        if (n.equals("eds gex")) return "EDS GeX";
        if (n.equals("eds ox2") || n.equals("eds ox2.0")) return "EDS OX2.0";
        return "LF_GEARS";
    }

    private Device register(String mac, String bleName) {
        for (Device d : devices.values()) if (d.mac.equals(mac)) return d;
        Device d = new Device();
        d.id = nextId++;
        d.mac = mac;
        d.imei = "86" + String.format("%013d", Math.abs(mac.hashCode()) * 1000L + d.id);
        d.name = bleName == null || bleName.isEmpty() ? "EDS" : bleName.toUpperCase(Locale.ROOT);
        d.typeKey = typeKeyOf(bleName);
        d.type = productType(d.typeKey);
        devices.put(d.id, d);
        log("registered device " + d.id + " " + mac + " " + d.typeKey);
        return d;
    }

    private Device byMac(String mac) {
        for (Device d : devices.values()) if (d.mac.equalsIgnoreCase(mac)) return d;
        return null;
    }

    private Device device(String id) {
        try {
            return devices.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String[] share(int lockId, String uid) {
        for (String[] s : shares) if (s[0].equals(String.valueOf(lockId)) && s[1].equals(uid)) return s;
        return null;
    }

    private boolean canUse(Device d, String uid) {
        return d != null && (d.ownerId.equals(uid) || share(d.id, uid) != null);
    }

    static Map<String, Object> typeVo(Device d) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", d.type);
        t.put("name", d.typeKey);
        t.put("typeKey", d.typeKey);
        t.put("icon", "");
        return t;
    }

    private Map<String, Object> deviceView(Device d, String uid) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", String.valueOf(d.id));
        v.put("mac", d.mac);
        v.put("imei", d.imei);
        v.put("name", d.nameAlias.isEmpty() ? d.name : d.nameAlias);
        v.put("nameAlias", d.nameAlias);
        v.put("typeKey", d.typeKey);
        v.put("type", d.type);
        v.put("uid", d.ownerId);
        v.put("groupAdmin", d.ownerId.equals(uid) ? "1" : "0");
        v.put("icon", d.icon);
        v.put("typeVo", typeVo(d));
        v.put("password", d.password);
        v.put("shareMode", d.shareMode);
        v.put("remarks", d.remarks);
        v.put("isShowMode", d.ownerId.equals(uid));
        v.put("firmwareVersion", d.firmwareVersion);
        v.put("deviceType", "");
        v.put("exist", !d.ownerId.isEmpty());
        Map<String, Object> lock = new LinkedHashMap<>();
        lock.put("deviceName", d.nameAlias.isEmpty() ? d.name : d.nameAlias);
        lock.put("id", d.id);
        lock.put("imei", d.imei);
        lock.put("number", d.imei);
        lock.put("typeName", d.typeKey);
        lock.put("icon", d.icon);
        v.put("lock", lock);
        return v;
    }

    /** Owner unbinds: ownership and all shares go; sharers hear MQTT "unbound" on the device topic. */
    private void unbind(Device d) {
        for (Iterator<String[]> it = shares.iterator(); it.hasNext(); ) if (it.next()[0].equals(String.valueOf(d.id))) it.remove();
        d.ownerId = "";
        d.nameAlias = "";
        d.password = "";
        d.icon = "";
        d.shareMode = "1";
        d.accessories.clear();
        publish("app/device/" + d.imei, "{\"type\":\"unbound\",\"mac\":\"" + d.mac + "\"}");
    }

    private Object bind(Req r) {
        String mac = r.vars.get("mac").toUpperCase(Locale.ROOT);
        String uid = r.session.userId;
        Device d = byMac(mac);
        if (d == null) {
            if (r.p("bleName").isEmpty()) return fail(202, "unknown device");
            d = register(mac, r.p("bleName"));
        }
        Map<String, Object> res = new LinkedHashMap<>();
        if (d.ownerId.isEmpty()) {
            d.ownerId = uid;
            if (!r.p("name").isEmpty()) d.nameAlias = r.p("name");
            if (!r.p("password").isEmpty()) d.password = r.p("password");
        } else if (d.ownerId.equals(uid) || share(d.id, uid) != null) {
            return fail(203, "already bound");
        } else if (d.shareMode.equals("1")) {
            shares.add(new String[]{String.valueOf(d.id), uid, "0"});
        } else {
            return fail(300, "device is in personal mode");
        }
        res.put("result", "1");
        res.put("lockId", String.valueOf(d.id));
        res.put("userId", d.ownerId);
        res.put("deviceName", d.nameAlias.isEmpty() ? d.name : d.nameAlias);
        log("bind " + mac + " by " + uid + " (owner " + d.ownerId + ")");
        return res;
    }

    private Object deviceList(Req r) {
        String uid = r.session.userId;
        List<Object> own = new ArrayList<>(), shared = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.ownerId.equals(uid)) own.add(deviceView(d, uid));
            String[] s = share(d.id, uid);
            if (s != null) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("lockId", String.valueOf(d.id));
                item.put("type", d.type);
                item.put("role", s[2]);
                item.put("icon", d.icon);
                item.put("userVo", userView(users.get(d.ownerId)));
                item.put("typeVo", typeVo(d));
                item.put("lockVo", deviceView(d, uid));
                shared.add(item);
            }
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("lockList", own);
        res.put("lockShareList", shared);
        return res;
    }

    private Object modifyDevice(Req r) {
        String mac = r.vars.get("mac");
        Device d = byMac(mac);
        Device owner = d;
        if (d == null) {
            for (Device x : devices.values()) if (x.accessories.containsValue(mac.toUpperCase(Locale.ROOT))) owner = x;
        }
        if (owner == null || !canUse(owner, r.session.userId)) return fail(202, "device does not exist");
        if (d == null) return 1; // an accessory keeps no own name or icon here; its lock is known
        if (!r.p("name").isEmpty()) d.nameAlias = r.p("name");
        if (!r.p("password").isEmpty()) d.password = r.p("password");
        if (!r.p("icon").isEmpty()) d.icon = r.p("icon");
        if (r.p("type").equals("2")) d.icon = "";
        return 1;
    }

    // ------------------------------------------------------------------ firmware, faults, rides

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static int num(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private Object newestFirmware(Req r) {
        List<Object> out = new ArrayList<>();
        String productType = r.p("productType");
        for (String entry : r.p("addressOrVersion").split(",")) {
            String[] parts = entry.split("-", 3);
            if (parts.length < 2) continue;
            for (Map<String, Object> f : firmware) {
                if (f.get("_product").equals(productType) && String.valueOf(f.get("address")).equals(parts[0])
                        && compareVersions((String) f.get("versionName"), parts[1]) > 0) {
                    out.add(userView(f));
                }
            }
        }
        return out;
    }

    Map<String, String> faultTexts(String code) {
        Map<String, String> t = new LinkedHashMap<>();
        String[] known = FAULTS.get(code.toUpperCase(Locale.ROOT).replace("0X", "0x"));
        for (int i = 0; i < LANGS.length; i++) {
            t.put(LANGS[i], known != null ? (i == 0 ? known[0] : known[1]) : (i == 0 ? "故障 " + code : "Fault " + code + ": please contact after-sales service"));
        }
        return t;
    }

    static final Map<String, String[]> FAULTS = new HashMap<>();

    static {
        FAULTS.put("0x1A", new String[]{"后拨电机堵转", "Rear derailleur motor stalled"});
        FAULTS.put("0x1B", new String[]{"前拨电机堵转", "Front derailleur motor stalled"});
        FAULTS.put("0x2A", new String[]{"电池电压过低", "Battery voltage too low"});
        FAULTS.put("0x3C", new String[]{"无线指拨失联", "Wireless shifter lost"});
    }

    private Map<String, Object> fault(Device d, String code, String address, String type) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", nextId++);
        f.put("lockId", d.id);
        f.put("addDate", (int) now());
        f.put("code", code);
        f.put("lockName", d.nameAlias.isEmpty() ? d.name : d.nameAlias);
        f.put("address", address.isEmpty() ? "50" : address);
        f.put("type", type.isEmpty() ? d.typeKey : type);
        f.putAll(faultTexts(code));
        faults.add(0, f);
        log("fault " + code + " on lock " + d.id);
        return f;
    }

    private Map<String, Object> openRide(String imei) {
        for (Map<String, Object> ride : rides) if (imei.equals(ride.get("imei")) && "1".equals(ride.get("rideStatus"))) return ride;
        return null;
    }

    static double dbl(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object endRide(Req r) {
        String imei = r.p("imei");
        Map<String, Object> ride = null;
        for (Map<String, Object> x : rides) if (x.get("id").equals(r.p("id")) && imei.equals(x.get("imei"))) ride = x;
        if (ride == null) ride = openRide(imei);
        if (ride == null) {
            ride = newRide(r.session.userId, imei);
            ride.put("startDate", r.p("startDate"));
        }
        long start = (long) dbl(String.valueOf(ride.get("startDate")));
        long end = (long) dbl(r.p("endDate"));
        if (end == 0) end = now();
        double km = dbl(r.p("kilometre"));
        long duration = Math.max(0, end - start);
        String[] keep = {"startLat", "startLng", "endLat", "endLng", "jsonData", "startAddress", "endAddress", "maxSpeed", "avgSpeed"};
        for (String k : keep) if (!r.p(k).isEmpty()) ride.put(k, r.p(k));
        ride.put("endDate", String.valueOf(end));
        ride.put("kilometre", String.valueOf(km));
        ride.put("duration", String.valueOf(duration));
        ride.put("calorie", String.valueOf(Math.round(km * 30)));
        ride.put("rideStatus", "0");
        double totalKm = 0, totalCal = 0, totalDur = 0;
        for (Map<String, Object> x : rides) {
            if (imei.equals(x.get("imei")) && "0".equals(x.get("rideStatus"))) {
                totalKm += dbl((String) x.get("kilometre"));
                totalCal += dbl((String) x.get("calorie"));
                totalDur += dbl((String) x.get("duration"));
            }
        }
        ride.put("totalMileage", String.valueOf(totalKm));
        ride.put("totalCalorie", String.valueOf(Math.round(totalCal)));
        ride.put("totalDuration", String.valueOf(Math.round(totalDur)));
        ride.put("endTotalMileage", String.valueOf(totalKm));
        log("ride " + ride.get("id") + " ended: " + km + " km");
        return 1;
    }

    private Map<String, Object> newRide(String uid, String imei) {
        Map<String, Object> ride = new LinkedHashMap<>();
        ride.put("id", String.valueOf(nextId++));
        ride.put("imei", imei);
        ride.put("uid", uid);
        ride.put("rideStatus", "1");
        ride.put("startDate", String.valueOf(now()));
        String[] keys = {"endDate", "startLat", "startLng", "endLat", "endLng", "kilometre", "jsonData", "startAddress", "endAddress",
            "duration", "totalDuration", "calorie", "totalCalorie", "totalMileage", "maxSpeed", "avgSpeed", "startTotalMileage", "endTotalMileage"};
        for (String k : keys) ride.put(k, "");
        Map<String, Object> last = lastRide(imei);
        for (String k : new String[]{"totalMileage", "totalCalorie", "totalDuration"}) ride.put(k, last == null ? "0" : last.get(k));
        rides.add(ride);
        return ride;
    }

    private Map<String, Object> lastRide(String imei) {
        Map<String, Object> last = null;
        for (Map<String, Object> x : rides) if (imei.equals(x.get("imei"))) last = x;
        return last;
    }

    // ------------------------------------------------------------------ seed data

    private void seed() {
        for (String[] p : PRODUCTS) {
            String[][] parts = p[1].equals("EDS TX") || p[1].equals("EDS OX2.0")
                    ? new String[][]{{"50", "1.2.0"}, {"52", "1.3.0"}, {"51", "1.1.0"}, {"53", "1.1.0"}, {"66", "1.0.1"}}
                    : new String[][]{{"50", "1.3.0"}, {"51", "1.1.0"}, {"53", "1.1.0"}};
            for (String[] part : parts) {
                String fileName = p[0] + "_" + part[0] + "_" + part[1] + ".bin";
                byte[] bin = new byte[4096];
                new java.util.Random(fileName.hashCode()).nextBytes(bin);
                byte[] version = (part[1] + "\0").getBytes(StandardCharsets.US_ASCII); // the image opens with its version
                System.arraycopy(version, 0, bin, 0, version.length);
                files.put("firmware/" + fileName, bin);
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("_product", p[0]);
                f.put("id", nextId++);
                f.put("address", Integer.parseInt(part[0]));
                f.put("code", part[0]);
                f.put("name", p[1]);
                f.put("versionName", part[1]);
                f.put("versionCode", String.valueOf(num(part[1])));
                f.put("content", "修复已知问题，提升换挡稳定性");
                for (String l : new String[]{"En", "Fr", "Ja", "Ko", "Pt", "It", "Es", "De"}) f.put("content" + l, "Fixes known issues and improves shifting stability");
                f.put("url", base + "/files/firmware/" + fileName);
                f.put("date", "2026-11-01");
                f.put("required", "0");
                firmware.add(f);
            }
        }
        String[][] brandRows = {{"Shimano", "{\"rate\":\"7-13\",\"ratios\":\"1-5\"}"}, {"SRAM", "{\"rate\":\"10-13\",\"ratios\":\"1-4\"}"}, {"SunRace", "{\"rate\":\"7-12\",\"ratios\":\"1-3\"}"}};
        for (int i = 0; i < brandRows.length; i++) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", String.valueOf(i + 1));
            b.put("type", "brand");
            b.put("label", brandRows[i][0]);
            b.put("value", brandRows[i][0]);
            b.put("description", brandRows[i][1]);
            b.put("sort", String.valueOf(i));
            brands.add(b);
        }
        long t = now();
        Object[][] news = {{"New firmware for EDS TX", t - 86400, t + 30 * 86400}, {"Winter service tips", t - 90 * 86400, t - 30 * 86400}};
        for (Object[] n : news) {
            Map<String, Object> a = new LinkedHashMap<>();
            int id = nextId++;
            a.put("id", String.valueOf(id));
            a.put("languageType", "en");
            a.put("newsTitle", n[0]);
            a.put("newsSubtitle", n[0] + " - details inside");
            a.put("newsType", "1");
            a.put("content", n[0] + ". Open the page for details.");
            a.put("newsLink", base + "/news/" + id + ".html");
            a.put("titlePage", base + "/files/news/" + id + ".png");
            a.put("startTime", String.valueOf(n[1]));
            a.put("endTime", String.valueOf(n[2]));
            a.put("createTime", String.valueOf(n[1]));
            announcements.add(a);
            files.put("news/" + id + ".png", ServerPages.png(0x2E7D32));
        }
        files.put("animation/0.png", ServerPages.png(0x1565C0));
    }

    /** Kits (the parts of a product) by shifterType: 1 front derailleur, 2 rear, 3 left, 4 right, 5 meter. */
    private Object kits(String productId, String lang) {
        String typeKey = "LF_GEARS";
        for (String[] p : PRODUCTS) if (p[0].equals(productId)) typeKey = p[1];
        String[][] parts = typeKey.equals("LF_GEARS") ? new String[][]{{"2", "Rear derailleur", "后拨"}, {"4", "Right shifter", "右指拨"}}
                : typeKey.equals("EDS GeX") ? new String[][]{{"2", "Rear derailleur", "后拨"}, {"3", "Left shifter", "左指拨"}, {"4", "Right shifter", "右指拨"}}
                : new String[][]{{"1", "Front derailleur", "前拨"}, {"2", "Rear derailleur", "后拨"}, {"3", "Left shifter", "左指拨"}, {"4", "Right shifter", "右指拨"}, {"5", "Meter", "码表"}};
        List<Object> out = new ArrayList<>();
        for (String[] part : parts) {
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("id", productId + part[0]);
            k.put("productId", productId);
            k.put("name", lang.startsWith("zh") ? part[2] : part[1]);
            k.put("icon", "");
            k.put("shifterType", part[0]);
            k.put("operation", "");
            k.put("notIds", "");
            k.put("languageType", lang);
            k.put("allowUpgrade", part[0].equals("5") ? "0" : "1");
            out.add(k);
        }
        return out;
    }

    /** Gear limits per product, mode (1 front, 2 rear) and gear count; made once, then kept. */
    private Object gearData(String type, String mode, String rate) {
        String key = type + "/" + mode + "/" + rate;
        List<Map<String, Object>> list = gears.get(key);
        if (list == null) {
            list = new ArrayList<>();
            int n = mode.equals("1") ? 6 : rate.isEmpty() ? 13 : Math.max(1, num(rate));
            for (int i = 0; i < n; i++) {
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("addDate", (int) now());
                g.put("id", nextId++);
                g.put("initData", String.valueOf(100 + i * (mode.equals("1") ? 400 : 1800 / Math.max(1, n - 1))));
                g.put("name", (mode.equals("1") ? "F" : "R") + (i + 1));
                g.put("num", i + 1);
                g.put("type", num(type));
                g.put("coefficient", "0");
                list.add(g);
            }
            gears.put(key, list);
        }
        return list;
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // codes, register, reset
        on("POST", "register/10005/{type}", false, r -> sendCode(aesDecrypt(r.p("phone")), r.p("phoneCode"), r.vars.get("type"), false));
        on("POST", "register/10006/{type}", false, r -> sendCode(aesDecrypt(r.p("email")), r.p("phoneCode"), r.vars.get("type"), true));
        on("POST", "login/10006", false, r -> codeOk(r.p("phone").isEmpty() ? r.p("email") : r.p("phone"), r.p("code")) ? (Object) 1 : fail(204, "code invalid"));
        on("POST", "register/10003/{code}", false, r -> register(r, "phone"));
        on("POST", "register/10001/{code}", false, r -> register(r, "email"));
        on("POST", "register/10004/{code}", false, r -> resetPassword(r, "phone"));
        on("POST", "register/10002/{code}", false, r -> resetPassword(r, "email"));
        // login and session
        on("POST", "login/10001", false, r -> {
            Map<String, Object> u = findUser(r.p("account"));
            return u == null || !passwordOk(u, r.p("password")) ? fail(202, "wrong account or password") : login(r, u);
        });
        on("POST", "login/10003/{phone}", false, r -> codeLogin(r, r.vars.get("phone")));
        on("POST", "login/10007/", false, r -> codeLogin(r, r.p("email")));
        on("GET", "login/10005", false, r -> {
            Session s = sessions.get(checkTime(r, "token") + "");
            if (s == null || !s.state.equals("live")) return fail(101, "not logged in");
            s.state = "revoked";
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", newSession(s.userId, s.deviceUUID).token);
            return data;
        });
        // profile and account
        on("GET", "user/10001", true, r -> userView(me(r)));
        on("POST", "user/10005", true, r -> {
            for (String k : new String[]{"nickname", "sex", "birthday", "phoneCode", "note", "avatar"}) if (!r.p(k).isEmpty()) me(r).put(k, r.p(k));
            if (r.p("type").equals("6")) me(r).put("avatar", "");
            return 1;
        });
        on("POST", "user/10004", true, r -> {
            if (!passwordOk(me(r), r.p("oldPwd"))) return fail(202, "old password wrong");
            setPassword(me(r), r.p("newPwd"));
            return 1;
        });
        on("POST", "user/10008", true, r -> findUser(r.p("account")) == me(r) && passwordOk(me(r), r.p("password")) ? (Object) 1 : fail(202, "wrong password"));
        on("POST", "user/10009", true, r -> {
            String phone = r.p("newPhone");
            if (!codeOk(phone, r.p("code"))) return fail(204, "code invalid");
            if (findUser(phone) != null) return fail(203, "phone taken");
            me(r).put("phone", phone);
            me(r).put("phoneCode", r.p("newPhoneCode"));
            return 1;
        });
        on("POST", "user/10010", true, r -> {
            String email = r.p("newEmail");
            if (!codeOk(email, r.p("code"))) return fail(204, "code invalid");
            if (findUser(email) != null) return fail(203, "e-mail taken");
            me(r).put("email", email);
            return 1;
        });
        Handler switches = r -> {
            for (Map.Entry<String, String> e : r.form.entrySet()) me(r).put(e.getKey(), e.getValue());
            return 1;
        };
        on("POST", "user/10007", true, switches);
        on("POST", "user/10011", true, switches);
        on("POST", "user/10012", true, switches);
        on("POST", "user/updateUserRole", true, r -> {
            for (String[] c : ROLE_CODES) if (c[0].equals(r.p("roleCode"))) {
                me(r).put("role", c[1]);
                return 1;
            }
            return fail(300, "unknown role code");
        });
        on("POST", "user/feedbackRecord/10001", true, r -> records.add(new HashMap<>(r.form)) ? 1 : 0);
        on("DELETE", "user/lock/20003", true, r -> {
            deleteUser(r.session.userId);
            return 1;
        });
        on("POST", "user/uploadFile/image/{type}", false, r -> {
            if (rawSession(r.p("token")) == null) return fail(101, "not logged in");
            String name = r.form.containsKey("_fileName") ? r.form.get("_fileName") : "upload.jpg";
            String key = UUID.randomUUID().toString().toUpperCase(Locale.ROOT) + name.substring(Math.max(0, name.lastIndexOf('.')));
            files.put(key, r.body);
            return base + "/api/app/login/oss?url=" + key;
        });
        // devices
        on("POST", "user/lock/queryLockByMacs", true, r -> {
            List<Object> out = new ArrayList<>();
            for (String mac : r.p("macs").split(",")) {
                Device d = byMac(mac.trim());
                if (d != null) out.add(deviceView(d, r.session.userId));
            }
            return out.isEmpty() ? fail(202, "none") : ok(out);
        });
        on("GET", "user/lock/10025/{mac}", true, r -> {
            Device d = byMac(r.vars.get("mac"));
            if (d == null) return fail(202, "device does not exist");
            if (d.ownerId.equals(r.session.userId) || share(d.id, r.session.userId) != null) return fail(203, "already bound");
            return deviceView(d, r.session.userId);
        });
        on("POST", "user/lock/10002/{mac}", true, this::bind);
        on("POST", "user/lock/setShareMode/{lockId}/{shareMode}", true, r -> {
            Device d = device(r.vars.get("lockId"));
            if (d == null) return fail(202, "device does not exist");
            if (!d.ownerId.equals(r.session.userId)) return fail(203, "not the owner");
            d.shareMode = r.vars.get("shareMode").equals("0") ? "0" : "1";
            return 1;
        });
        on("POST", "user/smartHome/10005/{mac}", true, this::modifyDevice);
        on("GET", "user/house/20000", true, this::deviceList);
        on("GET", "user/lock/10001", true, r -> ((Map<?, ?>) deviceList(r)).get("lockList"));
        Handler ownerDelete = r -> {
            Device d = device(r.vars.get("id"));
            if (d == null || !d.ownerId.equals(r.session.userId)) return fail(300, "no permission");
            unbind(d);
            return 1;
        };
        on("DELETE", "user/lock/10003/{id}", true, ownerDelete);
        on("DELETE", "user/smartHome/10006/{id}", true, ownerDelete);
        on("DELETE", "user/share/lock/10004/{id}", true, r -> {
            Device d = device(r.vars.get("id"));
            String[] s = d == null ? null : share(d.id, r.session.userId);
            if (s == null) return fail(300, "no permission");
            shares.remove(s);
            return 1;
        });
        on("GET", "user/smartHome/10008", true, r -> {
            List<Object> out = new ArrayList<>();
            for (String mac : r.p("macList").split(",")) {
                Device d = byMac(mac.trim());
                if (d != null) out.add(deviceView(d, r.session.userId));
            }
            return out.isEmpty() ? fail(202, "none") : ok(out);
        });
        on("POST", "v2/user/lock/10003/{lockId}/{brand}", true, r -> {
            Device d = device(r.vars.get("lockId"));
            if (!canUse(d, r.session.userId)) return fail(202, "device does not exist");
            d.remarks = r.vars.get("brand");
            return 1;
        });
        on("GET", "v2/user/lock/listKitByProductId/{productId}/{lang}", true, r -> kits(r.vars.get("productId"), r.vars.get("lang")));
        on("GET", "v2/user/lock/listGearByProductId/{type}", true, r -> gearData(r.vars.get("type"), r.p("gearMode"), r.p("rate")));
        on("GET", "v2/user/lock/getProductAnimation/{type}", true, r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"createBy", "createTime", "date", "icon", "lastUpdateBy", "lastUpdateTime", "note", "oldId"}) m.put(k, "");
            m.put("id", 1);
            m.put("name", "default");
            m.put("typeKey", r.vars.get("type"));
            m.put("url", base + "/files/animation/0.png");
            return m;
        });
        on("GET", "dict/findByType/{lable}", true, r -> r.vars.get("lable").equals("brand") ? ok(brands) : ok(new ArrayList<>()));
        on("POST", "user/lock/accessory/save", true, r -> {
            Device d = device(r.p("lockId"));
            if (!canUse(d, r.session.userId)) return fail(202, "device does not exist");
            d.accessories.put(r.p("deviceType"), r.p("mac").toUpperCase(Locale.ROOT));
            return 1;
        });
        on("GET", "user/lock/accessory/list", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Device d : devices.values()) {
                if (!canUse(d, r.session.userId)) continue;
                for (Map.Entry<String, String> e : d.accessories.entrySet()) {
                    Map<String, Object> a = new LinkedHashMap<>();
                    a.put("lockId", String.valueOf(d.id));
                    a.put("deviceType", e.getKey());
                    a.put("mac", e.getValue());
                    out.add(a);
                }
            }
            return out;
        });
        on("POST", "user/lock/accessory/delete", true, r -> {
            JsonObject o = JsonParser.parseString(r.rawBody).getAsJsonObject();
            Device d = device(o.has("lockId") ? o.get("lockId").getAsString() : "");
            if (!canUse(d, r.session.userId)) return fail(202, "device does not exist");
            d.accessories.values().remove(o.has("mac") ? o.get("mac").getAsString().toUpperCase(Locale.ROOT) : "");
            return 1;
        });
        on("POST", "user/lock/updateDeviceLog", true, r -> {
            JsonElement log = JsonParser.parseString(r.rawBody);
            records.add(log);
            return new Reply(200, "", "log saved");
        });
        // firmware
        on("GET", "user/firmware/10002", true, this::newestFirmware);
        on("GET", "appVersion/checkVersion/1/58", true, r -> firmware.isEmpty() ? fail(202, "none") : ok(userView(firmware.get(firmware.size() - 1))));
        // faults
        on("POST", "user/blu/uploadWarnInfoNew/{lockId}/{code}", true, r -> {
            Device d = device(r.vars.get("lockId"));
            if (!canUse(d, r.session.userId)) return fail(202, "device does not exist");
            if (!r.p("logInfo").isEmpty()) d.snapshot = r.p("logInfo");
            List<Object> out = new ArrayList<>();
            out.add(fault(d, r.vars.get("code"), r.p("address"), r.p("type")));
            return out;
        });
        on("POST", "user/blu/uploadWarnInfoNew/{lockId}", true, r -> {
            Device d = device(r.vars.get("lockId"));
            if (!canUse(d, r.session.userId)) return fail(202, "device does not exist");
            d.snapshot = r.p("logInfo");
            return 1;
        });
        on("POST", "user/blu/uploadWarnInfo/{lockId}/{code}", true, r -> {
            Device d = device(r.vars.get("lockId"));
            return canUse(d, r.session.userId) ? ok(fault(d, r.vars.get("code"), "", "")) : fail(202, "device does not exist");
        });
        on("GET", "user/blu/getWarnList/{lockId}/{pageNo}", true, r -> {
            Device d = device(r.vars.get("lockId"));
            if (!canUse(d, r.session.userId)) return fail(202, "device does not exist");
            List<Object> mine = new ArrayList<>();
            for (Map<String, Object> f : faults) if (f.get("lockId").equals(d.id)) mine.add(f);
            int page = Math.max(1, num(r.vars.get("pageNo")));
            return new ArrayList<>(mine.subList(Math.min(mine.size(), (page - 1) * 10), Math.min(mine.size(), page * 10)));
        });
        on("GET", "user/blu/getWarnById/{id}", true, r -> {
            for (Map<String, Object> f : faults) {
                if (String.valueOf(f.get("id")).equals(r.vars.get("id")) && canUse(devices.get((Integer) f.get("lockId")), r.session.userId)) return f;
            }
            return fail(202, "not found");
        });
        // rides
        on("POST", "user/trajectory/10012", true, r -> {
            String imei = r.p("imei");
            if (imei.isEmpty()) return fail(300, "imei missing");
            Map<String, Object> open = openRide(imei);
            if (open != null) open.put("rideStatus", "0");
            Map<String, Object> ride = newRide(r.session.userId, imei);
            for (String k : new String[]{"startLat", "startLng", "startTotalMileage"}) ride.put(k, r.p(k));
            log("ride " + ride.get("id") + " started for " + imei);
            return ride.get("id");
        });
        on("POST", "user/trajectory/10013", true, r -> r.p("imei").isEmpty() ? fail(300, "imei missing") : ok(endRide(r)));
        on("GET", "user/trajectory/10011/{imei}", true, r -> {
            Map<String, Object> last = lastRide(r.vars.get("imei"));
            return last == null ? fail(202, "no ride yet") : ok(last);
        });
        // content, version, resource service
        on("GET", "v2/user/lock/getAnnouncements/{languageType}", true, r -> {
            boolean nowOnly = r.p("hasNow").equals("true");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : announcements) {
                long s = Long.parseLong((String) a.get("startTime")), e = Long.parseLong((String) a.get("endTime"));
                if (!nowOnly || (s <= now() && now() <= e)) out.add(a);
            }
            return out;
        });
        on("GET", "others/version/android/{code}", false, r -> fail(202, "already the latest version"));
        on("GET", "resource/api/v1/resource", false, r -> {
            JsonArray keys = new JsonArray();
            JsonObject oss = new JsonObject();
            oss.addProperty("id", "1");
            oss.addProperty("resourceType", "0");
            oss.addProperty("accessKey", "served-oss-key");
            oss.addProperty("secretKey", "served-oss-secret");
            oss.addProperty("bucketName", "sample-bucket");
            oss.addProperty("endpoint", base);
            keys.add(oss);
            return aesEncrypt(keys.toString());
        });
        on("GET", "resource/api/v1/googleApi/maps/api/directions/json", false,
                r -> aesEncrypt(ServerPages.route(r.p("origin"), r.p("destination")).toString()));
        on("POST", "app/test/addRecord", false, r -> {
            records.add(r.rawBody);
            return new Reply(200, "", "record saved");
        });
    }
}
