/*
 * Robolectric tests that run the app's Api, UpdateSynchronizeManage backup sync and
 * JWebSocketClient meeting socket against a ReplacementServer that is started before each test and
 * stopped after. setUp points ApiConfig at the server's two URLs and places RECORD_PATH in the
 * app's files directory, where the sync code finds the per-user database. The helpers turn
 * callbacks into blocking waits with timeouts: post parses the reply JSON, await wraps a
 * CallbackManage.Callback, and Client queues each socket message for next().
 */
package com.sollario.hgpen.api;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollario.hgpen.JobSupport;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.manager.CallbackManage;
import com.sollario.hgpen.manager.UpdateSynchronizeManage;
import com.sollario.hgpen.server.ReplacementServer;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.websocket.JWebSocketClient;

import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

/** The app's Api, backup sync and meeting socket against the replacement server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private final ReplacementServer server = new ReplacementServer();

    @Before
    public void setUp() throws Exception {
        // start() returns two URLs for ApiConfig.setHost, and connect() later reads the socket one
        // back from ApiConfig.SOCKET_URL.
        String[] urls = server.start();
        ApiConfig.setHost(urls[0], urls[1]);
        SharePreferencesUtils.getInstance().init(RuntimeEnvironment.getApplication());
        // The database path in the first test is built from RECORD_PATH, so it must be set before
        // the sync calls.
        App.RECORD_PATH = RuntimeEnvironment.getApplication().getFilesDir().getPath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerLoginAndBackupRoundTrip() throws Exception {
        // The server keeps the code it sends, and lastCode reads it back for registration.
        post("/api/index/sendEmail", "email", "ann@example.com");
        JsonObject reg = post("/api/index/emailReg", "email", "ann@example.com", "password", "secret1",
                "code", server.lastCode("ann@example.com"));
        assertEquals("200", reg.get("code").getAsString());
        // A wrong password must be refused with code "201" before the correct login is tried.
        assertEquals("201", post("/api/index/login", "type", "2", "email", "ann@example.com",
                "password", "wrong1", "code", "KR").get("code").getAsString());
        JsonObject login = post("/api/index/login", "type", "2", "email", "ann@example.com",
                "password", "secret1", "code", "KR");
        assertEquals("200", login.get("code").getAsString());
        JsonObject user = login.getAsJsonObject("data");
        String uid = user.get("uid").getAsString();
        // The token from the login reply is stored under SPKey.USER_TOKEN before the sync calls
        // run.
        SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_TOKEN, user.get("token").getAsString());

        File db = new File(App.RECORD_PATH + "/" + uid + "/SmartPenDB.sqlite");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), "pages of ann".getBytes("UTF-8"));
        // uploadLocalSQL reads RECORD_PATH/uid/SmartPenDB.sqlite and finishes with a String, which
        // updateTxt then sends as the content of "<uid>.txt".
        String encoded = (String) await(cb -> UpdateSynchronizeManage.uploadLocalSQL(uid, cb));
        assertEquals("SUCCESS", await(cb -> UpdateSynchronizeManage.updateTxt(encoded, uid + ".txt", cb)));
        // Deleting the local copy means the file read back below can only come from the server's
        // download.
        db.delete();
        assertEquals("SUCCESS", await(cb -> UpdateSynchronizeManage.downLoadSQL(uid, cb)));
        assertEquals("pages of ann", new String(Files.readAllBytes(db.toPath()), "UTF-8"));
    }

    @Test
    public void ownersStrokeReachesJoinerOfSameRoomOnly() throws Exception {
        Client owner = connect(), joiner = connect(), other = connect();
        // The owner logs into room 123456 with is_owner "1", and its reply carries that room_id.
        owner.send("{\"type\":\"login\",\"client_name\":\"1\",\"room_id\":\"123456\",\"is_owner\":\"1\"}");
        assertEquals("123456", owner.next().get("room_id").getAsString());
        // A second owner takes a different room, 654321, to check that broadcasts do not cross
        // rooms.
        other.send("{\"type\":\"login\",\"client_name\":\"3\",\"room_id\":\"654321\",\"is_owner\":\"1\"}");
        assertEquals("login", other.next().get("type").getAsString());
        joiner.send("{\"type\":\"login\",\"client_name\":\"2\",\"room_id\":\"123456\"}");
        assertEquals("login", joiner.next().get("type").getAsString());

        owner.send("{\"type\":\"say\",\"to_client_id\":\"all\",\"client_name\":\"1\",\"content\":\"c3Ryb2tl\"}");
        // Each client has already taken its login reply off its queue, so the joiner's next
        // message must be the owner's say.
        JsonObject said = joiner.next();
        assertEquals("say", said.get("type").getAsString());
        assertEquals("c3Ryb2tl", said.get("content").getAsString());
        // The client in the other room must receive nothing within 300 ms.
        assertNull(other.messages.poll(300, MILLISECONDS));
    }

    private static JsonObject post(String path, String... keysAndValues) throws Exception {
        return JsonParser.parseString(JobSupport.post(path, keysAndValues)).getAsJsonObject();
    }

    /**
     * onFail completes the future with an AssertionError, so get() throws and fails the test, and
     * it also fails if nothing arrives within 20 s.
     */
    private static Object await(Consumer<CallbackManage.Callback> call) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        call.accept(new CallbackManage.Callback() {
            @Override
            public void onFinish(Object t) {
                result.complete(t);
            }

            @Override
            public void onFail(Object t) {
                result.completeExceptionally(new AssertionError("onFail " + t));
            }
        });
        return result.get(20, SECONDS);
    }

    private static Client connect() throws InterruptedException {
        Client client = new Client(URI.create(ApiConfig.SOCKET_URL));
        // connectBlocking waits until the handshake finishes, so messages can be sent right away.
        client.connectBlocking();
        return client;
    }

    /**
     * Queues each text message for next(), and its open, close and error callbacks do nothing.
     */
    static class Client extends JWebSocketClient {
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

        Client(URI uri) {
            super(uri);
        }

        JsonObject next() throws InterruptedException {
            // Waits up to 10 s, and a null result from a timeout fails the assertion.
            String message = messages.poll(10, SECONDS);
            assertNotNull(message);
            return JsonParser.parseString(message).getAsJsonObject();
        }

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
