/*
 * Logs main-thread messages that take too long: the main Looper prints a line before and after
 * each message it dispatches, and the time between the two is measured.
 */
package com.sollario.hgpen.util;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

public class BlockDetectByPrinter {

    private static final String TAG = "BlockDetect";
    private static final long BLOCK_THRESHOLD_MS = 1000;

    public static void start() {
        Looper.getMainLooper().setMessageLogging(new Printer() {
            private long startTime;

            @Override
            public void println(String x) {
                if (x.startsWith(">>>>> Dispatching")) {
                    startTime = SystemClock.uptimeMillis();
                } else if (x.startsWith("<<<<< Finished")) {
                    long cost = SystemClock.uptimeMillis() - startTime;
                    if (cost > BLOCK_THRESHOLD_MS) {
                        Log.w(TAG, "main thread blocked " + cost + " ms: " + x);
                    }
                }
            }
        });
    }
}
