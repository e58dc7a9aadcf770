/*
 * Stand-in for FontMetricsProvider of MyScript's "uireferenceimplementation" (the helper module of
 * MyScript's Android examples, not served): the screen metrics and typefaces an iink Editor measures text
 * with. No stand-in Editor can exist (the stand-in Engine refuses every certificate), so it only holds them.
 */
package com.myscript.iink.uireferenceimplementation;

import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.myscript.iink.IFontMetricsProvider;

import java.util.Map;

public class FontMetricsProvider implements IFontMetricsProvider {
    private final DisplayMetrics displayMetrics;
    private final Map<String, Typeface> typefaces;

    public FontMetricsProvider(DisplayMetrics displayMetrics, Map<String, Typeface> typefaces) {
        this.displayMetrics = displayMetrics;
        this.typefaces = typefaces;
    }
}
