/*
 * Stand-in for the app's own server, which cannot be had: the HTTP API under /api/index/ (form POSTs answered with
 * JSON {code, msg, data}), the uploaded files under /Uploads/, and the meeting WebSocket. Written from the app's
 * callers as described in shared/notes/data-api.md §2-§4. It keeps users, verification codes, tokens, notes, meeting
 * logs and rooms in memory and the uploaded files in a temp folder, and binds to 127.0.0.1 only, on free ports.
 * The user of a request is found from its form field "token". A verification code cannot be texted or mailed here:
 * the server prints it ("[server] code for <account>: 123456") and lastCode(account) hands it to a test.
 * Start: start() (returns the http:// and ws:// base addresses) and stop(); main() starts it and prints them.
 */
package com.sollario.hgpen.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServer {
    /** Endpoints that need a logged-in user (form field "token"); the others work without one. */
    private static final Set<String> USER_PATHS = Set.of("getToken", "memberUpdate", "base64Img", "appFileUpload",
            "addContent", "saveContent", "addRoomLog", "roomLoglist", "modRoomName", "delRoomLog");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();      // account (e-mail or phone number) -> user
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();    // account -> last code issued, until used
    private final Map<String, Map<String, String>> notes = new HashMap<>();
    private final List<MeetLog> logs = new ArrayList<>();
    private final Set<String> messages = new HashSet<>();
    private final Map<String, Set<WebSocket>> rooms = new HashMap<>();
    private final List<Map<String, String>> faq = List.of(
            Map.of("title", "How do I connect the pen?",
                    "content", "<p>Switch the pen on, turn on Bluetooth and pick the pen in the app's pen list.</p>"),
            Map.of("title", "Where are my pages kept?",
                    "content", "<p>On the phone. Open Settings and sync to keep a backup on the server.</p>"));
    private int nextId = 1;

    private Path dir;
    private HttpServer http;
    private ExecutorService pool;
    private Socket socket;
    private String httpUrl;

    static class User {
        String uid, account, password, mobile, name = "", avatar = "";
    }

    static class MeetLog {
        String log_id, room_id, title, img_url, addtime;
        transient String uid;
    }

    /** One connection's login in the meeting socket. */
    static class Member {
        final String name, room;
        final boolean owner;

        Member(String name, String room, boolean owner) {
            this.name = name;
            this.room = room;
            this.owner = owner;
        }
    }

    /** Starts both servers and returns their base addresses {http://127.0.0.1:p, ws://127.0.0.1:q}. */
    public String[] start() throws IOException, InterruptedException {
        dir = Files.createTempDirectory("hgpen-server");
        Files.createDirectories(dir.resolve("file"));
        Files.createDirectories(dir.resolve("img"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/index/", this::api);
        http.createContext("/Uploads/", this::download);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        httpUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        socket = new Socket();
        socket.start();
        Exception failure = socket.started.await(10, TimeUnit.SECONDS) ? socket.failure : new IOException("timed out");
        if (failure != null) {
            stop();
            throw new IOException("websocket server did not start", failure);
        }
        return new String[]{httpUrl, "ws://127.0.0.1:" + socket.getPort()};
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        try {
            if (socket != null) socket.stop(1000);
            if (dir != null) try (Stream<Path> files = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        http = null;
        socket = null;
        dir = null;
    }

    /** The verification code last issued for an account and not used yet, or null. */
    public synchronized String lastCode(String account) {
        return codes.get(account);
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer server = new ReplacementServer();
        String[] urls = server.start();
        System.out.println("[server] http " + urls[0] + "  websocket " + urls[1]);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void api(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/index/".length());
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
            System.out.println("[server] " + ex.getRequestMethod() + " /api/index/" + name);
            JsonObject reply;
            synchronized (this) {
                reply = handle(name, form);
            }
            if (reply == null) send(ex, 404, "text/plain", "no such endpoint".getBytes(UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** GET /Uploads/file/<uid>.txt (a backup, as uploaded) and /Uploads/img/<n>.<ext> (an uploaded image). */
    private void download(HttpExchange ex) throws IOException {
        try {
            Path file = dir.resolve(ex.getRequestURI().getPath().substring("/Uploads/".length())).normalize();
            if (!"GET".equals(ex.getRequestMethod()) || !file.startsWith(dir) || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                return;
            }
            send(ex, 200, file.toString().endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream",
                    Files.readAllBytes(file));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private JsonObject handle(String name, Map<String, String> f) throws IOException {
        switch (name) {
            case "sendEmail":
                return sendCode(f.get("email"));
            case "sendPhone":
                return sendCode(f.get("mobile"));
            case "emailReg":
                return register(f.get("email"), null, f);
            case "phoneReg":
                return register(f.get("mobile"), f.get("mobile"), f);
            case "login": {
                User u = users.get(f.get("2".equals(f.get("type")) ? "email" : "mobile"));
                if (u == null) return reply("203", "please register first", null);
                if (!u.password.equals(f.get("password"))) return reply("201", "wrong account or password", null);
                return reply("200", "login ok", userData(u, newToken(u)));
            }
            case "savePwd": {
                User u = users.get(f.get("username"));
                if (u == null) return reply("201", "account not registered", null);
                if (!useCode(u.account, f.get("code"))) return reply("201", "wrong verification code", null);
                if (empty(f.get("newpwd")) || !f.get("newpwd").equals(f.get("pwd"))) return reply("201", "passwords differ", null);
                u.password = f.get("newpwd");
                return reply("200", "password changed", null);
            }
            case "article":
                return reply("200", "ok", faq);
            case "addMessage":
                if (empty(f.get("content"))) return reply("201", "feedback is empty", null);
                if (!messages.add(f.get("content").trim())) return reply("202", "repeated feedback", null);
                System.out.println("[server] feedback from " + f.getOrDefault("email", "(no e-mail)") + ": " + f.get("content"));
                return reply("200", "thanks", null);
        }
        if (!USER_PATHS.contains(name)) return null;
        User u = tokens.get(f.get("token"));
        if (u == null) return reply("101", "token invalid, please log in", null);
        switch (name) {
            case "getToken":
                return reply("200", "ok", Map.of("token", f.get("token")));
            case "memberUpdate":
                if (f.get("nickname") != null) u.name = f.get("nickname");
                if (f.get("headimgurl") != null) u.avatar = f.get("headimgurl");
                return reply("200", "saved", null);
            case "base64Img": {
                String b = f.getOrDefault("base64_img", "");
                int comma = b.indexOf(',');
                Matcher m = Pattern.compile("^data:\\w+/(\\w+)").matcher(b);
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(b.substring(comma + 1));
                } catch (IllegalArgumentException e) {
                    return reply("201", "not base64", null);
                }
                if (bytes.length == 0) return reply("201", "no image", null);
                String file = (nextId++) + "." + (m.find() ? m.group(1) : "bin");
                Files.write(dir.resolve("img").resolve(file), bytes);
                return reply("200", "uploaded", Map.of("img_path", httpUrl + "/Uploads/img/" + file));
            }
            case "appFileUpload":
                if (!(u.uid + ".txt").equals(f.get("name"))) return reply("201", "name must be <uid>.txt", null);
                if (f.get("content") == null) return reply("201", "no content", null);
                Files.writeString(dir.resolve("file").resolve(f.get("name")), f.get("content"), UTF_8);
                return reply("200", "uploaded", null);
            case "addContent": {
                Map<String, String> note = new HashMap<>(f);
                note.put("note_id", String.valueOf(nextId++));
                note.put("uid", u.uid);
                notes.put(note.get("note_id"), note);
                return reply("200", "added", Map.of("note_id", note.get("note_id")));
            }
            case "saveContent": {
                Map<String, String> note = notes.get(f.get("note_id"));
                if (note == null || !u.uid.equals(note.get("uid"))) return reply("201", "no such note", null);
                note.put("title", f.get("title"));
                note.put("time_title", f.get("time_title"));
                return reply("200", "saved", null);
            }
            case "addRoomLog": {
                MeetLog log = new MeetLog();
                log.log_id = String.valueOf(nextId++);
                log.room_id = f.get("room_id");
                log.title = f.get("title");
                log.img_url = f.get("img_url");
                log.addtime = String.valueOf(System.currentTimeMillis() / 1000);
                log.uid = u.uid;
                logs.add(log);
                return reply("200", "saved", null);
            }
            case "roomLoglist": {
                List<MeetLog> own = new ArrayList<>();
                for (MeetLog log : logs) if (log.uid.equals(u.uid)) own.add(log);
                return reply("200", "ok", own);
            }
            default: { // modRoomName, delRoomLog
                MeetLog log = null;
                for (MeetLog l : logs) if (l.uid.equals(u.uid) && l.log_id.equals(f.get("log_id"))) log = l;
                if (log == null) return reply("201", "no such record", null);
                if ("delRoomLog".equals(name)) logs.remove(log);
                else log.title = f.get("title");
                return reply("200", "ok", null);
            }
        }
    }

    private JsonObject sendCode(String account) {
        if (empty(account)) return reply("201", "account missing", null);
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(account, code);
        System.out.println("[server] code for " + account + ": " + code);
        return reply("200", "code sent", null);
    }

    private boolean useCode(String account, String code) {
        if (code == null || !code.equals(codes.get(account))) return false;
        codes.remove(account);
        return true;
    }

    private JsonObject register(String account, String mobile, Map<String, String> f) {
        if (empty(account) || empty(f.get("password"))) return reply("201", "account and password are needed", null);
        if (users.containsKey(account)) return reply("201", "account already registered", null);
        if (!useCode(account, f.get("code"))) return reply("201", "wrong verification code", null);
        User u = new User();
        u.uid = String.valueOf(nextId++);
        u.account = account;
        u.password = f.get("password");
        u.mobile = mobile == null ? "" : mobile;
        users.put(account, u);
        return reply("200", "registered", userData(u, newToken(u)));
    }

    private String newToken(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, u);
        return token;
    }

    private static Map<String, String> userData(User u, String token) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("uid", u.uid);
        data.put("token", token);
        data.put("name", u.name);
        data.put("avatar", u.avatar);
        data.put("mobile", u.mobile);
        return data;
    }

    private static JsonObject reply(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", GSON.toJsonTree(data));
        return o;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- meeting WebSocket ----

    private synchronized void onSocketMessage(WebSocket c, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = str(m, "type");
        Member me = c.getAttachment();
        if ("ping".equals(type)) {
            c.send("{\"type\":\"pong\"}");
        } else if ("login".equals(type) && me == null) {
            String room = str(m, "room_id");
            boolean owner = "1".equals(str(m, "is_owner"));
            Set<WebSocket> members = rooms.get(room);
            if (room.isEmpty() || (owner ? members != null : members == null)) {
                c.send(event("login_fail", str(m, "client_name"), room, owner));
                return;
            }
            if (owner) rooms.put(room, members = new LinkedHashSet<>());
            members.add(c);
            c.setAttachment(new Member(str(m, "client_name"), room, owner));
            System.out.println("[server] " + str(m, "client_name") + (owner ? " opened" : " joined") + " room " + room);
            c.send(event("login", str(m, "client_name"), room, owner));
        } else if (me != null && ("say".equals(type) || ("clear".equals(type) && me.owner))) {
            m.addProperty("room_id", me.room);
            toOthers(c, me, GSON.toJson(m));
        }
    }

    private synchronized void onSocketClose(WebSocket c) {
        Member me = c.getAttachment();
        if (me == null) return;
        toOthers(c, me, event("logout", me.name, me.room, me.owner));
        Set<WebSocket> members = rooms.get(me.room);
        if (members != null) members.remove(c);
        if (me.owner) rooms.remove(me.room);
    }

    private void toOthers(WebSocket c, Member me, String text) {
        Set<WebSocket> members = rooms.get(me.room);
        if (members == null || !members.contains(c)) return;
        for (WebSocket o : members) if (o != c && o.isOpen()) o.send(text);
    }

    private static String event(String type, String name, String room, boolean owner) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("client_name", name);
        o.addProperty("room_id", room);
        o.addProperty("is_owner", owner ? "1" : "0");
        return GSON.toJson(o);
    }

    private static String str(JsonObject m, String key) {
        return m.has(key) && m.get(key).isJsonPrimitive() ? m.get(key).getAsString() : "";
    }

    private class Socket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Socket() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket c, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket c, String text) {
            onSocketMessage(c, text);
        }

        @Override
        public void onClose(WebSocket c, int code, String reason, boolean remote) {
            onSocketClose(c);
        }

        @Override
        public void onError(WebSocket c, Exception e) {
            if (c == null) {
                failure = e;
                started.countDown();
            } else {
                e.printStackTrace();
            }
        }
    }
}
