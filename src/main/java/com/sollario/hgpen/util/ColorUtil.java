/*
 * Colour int to the "#AARRGGBB" text the pens and stored strokes use.
 */
package com.sollario.hgpen.util;

public class ColorUtil {

    /**
     * Always eight upper-case hex digits with alpha first: Color.RED gives "#FFFF0000" and
     * Color.TRANSPARENT gives "#00000000", the value that marks an eraser stroke.
     */
    public static String int2Hex(int color) {
        return String.format("#%08X", color);
    }
}
