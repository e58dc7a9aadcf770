/*
 * Wraps android.util.Log in static methods that print nothing while isShow is false. Otherwise
 * each call builds its tag from the caller's simple class name, method name and line number, with
 * tagPrefix in front when it is set. The two-argument i and e also add a caller-supplied tag and
 * the caller's file and line. Every public method calls the stack helpers directly, because those
 * helpers depend on that exact call depth.
 */
package com.midera.tqlpencomm.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
	private static boolean isShow = true;
	public static String tagPrefix = "";

	public static void isShowLog(boolean isShowLog){
		isShow = isShowLog;
	}

	private static String generateTag() {
		// Index 4 skips the stack-walking frames, generateTag itself and the public wrapper, so
		// generateTag gives the right frame only when called directly from a wrapper that user
		// code calls.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		String tag = "%s.%s(L:%d)";
		String callerClazzName = caller.getClassName();
		// Keeps the text after the last dot, so "a.b.Foo" becomes "Foo", and a nested class keeps
		// its "Outer$Inner" form.
		callerClazzName = callerClazzName.substring(callerClazzName
				.lastIndexOf(".") + 1);
		tag = String.format(tag, callerClazzName, caller.getMethodName(),
				caller.getLineNumber());
		// With tagPrefix "App", the tag reads "App:Foo.bar(L:12)".
		tag = TextUtils.isEmpty(tagPrefix) ? tag : tagPrefix + ":" + tag;
		return tag;

	}

	public static void v(String content) {
		if (isShow)
			Log.v(generateTag(), content);
	}

	public static void v(String content, Throwable tr) {
		if (isShow)
			Log.v(generateTag(), content, tr);
	}

	public static void d(String content) {
		if (isShow)
			Log.d(generateTag(), content);
	}



	public static void d(String content, Throwable tr) {
		if (isShow)
			Log.d(generateTag(), content, tr);
	}

	public static void i(String content) {
		if (isShow)
			Log.i(generateTag(), content);
	}
	private static String getTargetStackTraceElement() {
		StackTraceElement targetStackTraceElement = null;
		StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();

		if (stackTraces.length >= 4) {
			// Called from the wrapper at the same depth as generateTag, so index 4 is again the
			// user's calling frame.
			targetStackTraceElement = stackTraces[4];
		}
		String fileName = "";
		if (targetStackTraceElement != null) {
			fileName = "("+targetStackTraceElement.getFileName()+ ":"+ targetStackTraceElement.getLineNumber()+")";

		}
		return fileName;
	}
	public static void i(String content, Throwable tr) {
		if (isShow)
			Log.i(generateTag(), content, tr);
	}

	public static void w(String content) {
		if (isShow)
			Log.w(generateTag(), content);
	}

	public static void w(String content, Throwable tr) {
		if (isShow)
			Log.w(generateTag(), content, tr);
	}

	public static void e(String object) {
		if (isShow)
			Log.e(generateTag(), object);
	}

	public static void i(String tag,String content) {
		// The final tag is the generated tag, then the caller's tag, then "-->:", then a file
		// position such as "(Foo.java:12)".
		if (isShow)
			Log.i(generateTag()+tag+ "-->:"+getTargetStackTraceElement(), content);
	}

	public static void e(String tag,String content) {
		if (isShow)
			Log.e(generateTag()+tag+ "-->:"+getTargetStackTraceElement(), content);
	}

	public static void e(String content, Throwable tr) {
		if (isShow)
			Log.e(generateTag(), content, tr);
	}

}
