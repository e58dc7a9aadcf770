/*
 * Stand-in for MyScript iink's IFontMetricsProvider (com.myscript.iink, a licensed recognition engine,
 * not served): what an Editor measures text with; the app passes the reference FontMetricsProvider.
 */
package com.myscript.iink;

public interface IFontMetricsProvider {
}
