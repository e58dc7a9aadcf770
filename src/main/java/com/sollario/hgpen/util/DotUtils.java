/*
 * Coordinate maths between the pen's paper coordinates and the drawing canvas. A pen coordinate is
 * an integer code unit plus hundredths; one code unit is `factor` millimetres on paper (callers
 * pass 1.524). A paper coordinate becomes a canvas pixel through its share of the paper size:
 * pixel = coordinate * factor / paperSizeMm * canvasSizePx. The paper size in millimetres comes
 * from the page image and its dpi. getScreenPoint moves a stored pixel to a canvas of another
 * size.
 */
package com.sollario.hgpen.util;

import android.graphics.Bitmap;

public class DotUtils {

    /**
     * Millimetres per pen code unit.
     */
    private static final double CODE_UNIT_MM = 1.524;
    /**
     * Paper width assumed when only the canvas width is known (an A5 page). Both axes are then
     * scaled by the width, so the page keeps its proportions.
     */
    private static final double DEFAULT_PAPER_WIDTH_MM = 148;

    /**
     * Joins a whole code unit and its hundredths: (12, 34) gives 12.34.
     */
    public static float joiningTogether(int whole, int frac) {
        return whole + frac / 100f;
    }

    /**
     * Maps a paper coordinate (either axis) onto a canvas of the given width, for the default
     * paper width.
     */
    public static float getPoint(float paperCoord, int width) {
        return getPoint(paperCoord, width, DEFAULT_PAPER_WIDTH_MM, CODE_UNIT_MM);
    }

    /**
     * Maps a paper coordinate onto a canvas axis of canvasSize pixels whose paper is paperSize
     * millimetres long. Example: 50 units * 1.524 = 76.2 mm on a 152.4 mm paper drawn 1000 px
     * wide gives 500 px.
     */
    public static float getPoint(float paperCoord, int canvasSize, double paperSize, double factor) {
        return (float) (paperCoord * factor / paperSize * canvasSize);
    }

    /**
     * Moves a pixel position from a canvas axis of oldCanvas pixels to one of newCanvas pixels:
     * 500 on 1000 gives 540 on 1080. An unknown old size (0 or less) keeps the position.
     */
    public static float getScreenPoint(float oldPx, double oldCanvas, int newCanvas) {
        if (oldCanvas <= 0) {
            return oldPx;
        }
        return (float) (oldPx / oldCanvas * newCanvas);
    }

    /**
     * Paper size in millimetres of a page image printed at dpi: {width, height}. A 1748 x 2480
     * image at 300 dpi gives about {148.0, 210.0}.
     */
    public static Double[] calculateBookSize(Bitmap bitmap, int dpi) {
        double width = bitmap.getWidth() * 25.4 / dpi;
        double height = bitmap.getHeight() * 25.4 / dpi;
        return new Double[]{width, height};
    }
}
