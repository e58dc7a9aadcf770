package com.sollario.hgpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sollario.hgpen.api.ApiConfig;
import com.sollario.hgpen.server.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the job tests share: the replacement server, waiting for the app's background work, the next screen. */
public final class JobSupport {

    /** Starts the replacement server and points the app's server and socket settings at it. */
    public static ReplacementServer startServer() throws Exception {
        ReplacementServer server = new ReplacementServer();
        String[] urls = server.start();
        ApiConfig.setHost(urls[0], urls[1]);
        return server;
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

    /** Creates and shows the next activity that the app started (in the order started), which must be of the given type. */
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
