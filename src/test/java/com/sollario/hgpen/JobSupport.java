package com.sollario.hgpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.api.ApiConfig;
import com.sollario.hgpen.server.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the job tests share: the replacement server and forms posted to it, waiting for the app's background work,
 *  clicks, the next screen. */
public final class JobSupport {

    /** Starts the replacement server and points the app's server and socket settings at it. */
    public static ReplacementServer startServer() throws Exception {
        ReplacementServer server = new ReplacementServer();
        String[] urls = server.start();
        ApiConfig.setHost(urls[0], urls[1]);
        return server;
    }

    /** A form posted to the server through the app's Api; returns the reply's body. */
    public static String post(String path, String... keysAndValues) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) form.put(keysAndValues[i], keysAndValues[i + 1]);
        CompletableFuture<String> reply = new CompletableFuture<>();
        Api.configForm(path, form).postFormRequest(new ApiCallback() {
            public void onSuccess(String res) { reply.complete(res); }
            public void onFailure(Exception e) { reply.completeExceptionally(e); }
        });
        return reply.get(10, TimeUnit.SECONDS);
    }

    public static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Clicks like a user: no faster than the screens' double-click filter lets through. */
    public static void click(Activity a, int id) {
        idle(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    /** Runs the main looper until {@code done} holds (server replies arrive on background threads). */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for work that also runs on delayed messages, letting the main looper's clock run. */
    public static void waitTicking(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Creates and shows the next activity that the app started (in the order started), which must be of the given type. */
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
