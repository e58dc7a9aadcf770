/*
 * Wraps android.util.Log so each tag gets the caller's source file and line appended. All output
 * is gated by the static IS_DEBUG flag, and the stack lookup only runs when that flag is set.
 */
package com.sollario.hgpen.util;

import android.util.Log;

/**
 * 通用的日志輸出模塊
 *
 */

public class LogUtils {

    private static boolean IS_DEBUG;//是否開啓打印日誌

    public static void i(String tag, String msg) {
        if (IS_DEBUG)
            Log.i(tag + "-->:" + getTargetStackTraceElement(), msg);
    }

    public static void e(String tag, String msg) {
        if (IS_DEBUG)
            Log.e(tag + "-->" + getTargetStackTraceElement(), msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (IS_DEBUG)
            Log.e(tag + "-->" + getTargetStackTraceElement(), msg, tr);
    }


    public static void w(String tag, String msg) {
        if (IS_DEBUG)
            Log.w(tag + "-->:" + getTargetStackTraceElement(), msg);
    }

    public static void v(String tag, String msg) {
        if (IS_DEBUG)
            Log.v(tag + "-->:" + getTargetStackTraceElement(), msg);
    }


    public static void d(String tag, String msg)
    {

        if (IS_DEBUG) Log.d(tag + "-->:" + getTargetStackTraceElement(), msg);
    }

    /**
     * On Android the stack array starts with the VM's own frame and Thread.getStackTrace. Next
     * come this method and the public log method, so index 4 is the code that called LogUtils.
     */
    private static String getTargetStackTraceElement() {
        // find the target invoked method
        StackTraceElement targetStackTraceElement = null;
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();

        if (stackTraces.length >= 4)//调用日志方法的位置
            targetStackTraceElement = stackTraces[4];

        return targetStackTraceElement != null ?
                "("
                        + targetStackTraceElement.getFileName()
                        + ":"
                        + targetStackTraceElement.getLineNumber()
                        + ")" : "";
    }
}
