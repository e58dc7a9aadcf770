package com.midera.tqlpencomm.util;

import android.util.Log;

/**
 * android.util.Log behind one switch, so the SDK's Bluetooth logging can be turned off as a
 * whole (PenCommAgent.isShowLog).
 */
public class BLELogUtil {
    private static final String TAG = "BLE";
    private static boolean isShow = true;

    public static void isShowLog(boolean isShowLog) {
        isShow = isShowLog;
    }

    public static void d(String tag, String msg) {
        if (isShow)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isShow)
            Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isShow)
            Log.i(tag, msg);
    }

    public static void i(String msg) {
        if (isShow)
            Log.i(TAG, msg);
    }
}
