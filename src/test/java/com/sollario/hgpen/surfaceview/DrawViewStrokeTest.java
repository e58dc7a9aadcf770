/*
 * Feeds two horizontal strokes into a DrawView, one with force 600 and one with force 0.
 * Robolectric's native graphics mode makes them land as real pixels in its cacheBitmap. The test
 * then reads pixels to check the red ink, the blank gap between the strokes and that the firmer
 * stroke covers more rows.
 */
package com.sollario.hgpen.surfaceview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawViewStrokeTest {

    /**
     * One down, eleven moves (x from 60 to 260 in steps of 20) and one up, all at the same y and
     * force, so each line spans x 40 to 280 and crosses the column x = 150 that the test probes.
     */
    private static void stroke(DrawView view, float y, int force) {
        view.processDot(40, y, force, DrawView.DRAW_TYPE_ACTION_DOWN, Color.RED);
        for (int x = 60; x <= 260; x += 20) {
            view.processDot(x, y, force, DrawView.DRAW_TYPE_ACTION_MOVE, Color.RED);
        }
        view.processDot(280, y, force, DrawView.DRAW_TYPE_ACTION_UP, Color.RED);
    }

    /**
     * Counts the pixels with nonzero alpha in column x over the half-open range [fromY, toY),
     * giving the stroke's thickness where it crosses that column.
     */
    private static int inkedRows(Bitmap bitmap, int x, int fromY, int toY) {
        int n = 0;
        for (int y = fromY; y < toY; y++) {
            if (Color.alpha(bitmap.getPixel(x, y)) > 0) n++;
        }
        return n;
    }

    @Test
    public void strokePenDrawsDownMoveUpOntoTheCanvasWithPressureWidth() {
        DrawView view = new DrawView(RuntimeEnvironment.getApplication());
        assertTrue(view.mPen instanceof StrokePen);
        view.setPenColor("#FFFF0000");
        view.setPenWidth(4);
        stroke(view, 60, 600);
        stroke(view, 160, 0);

        Bitmap ink = view.cacheBitmap;
        int center = ink.getPixel(150, 60);
        assertEquals(255, Color.red(center));
        assertEquals(0, Color.green(center));
        assertTrue(Color.alpha(center) > 200);
        // Nothing drawn away from the strokes.
        assertEquals(0, Color.alpha(ink.getPixel(150, 110)));
        // A firm stroke is wider than a light one.
        int firm = inkedRows(ink, 150, 40, 80);
        // Each window spans 20 rows either side of its stroke's y (60 or 160), and even the
        // force-0 stroke must leave some ink.
        int light = inkedRows(ink, 150, 140, 180);
        assertTrue(light > 0);
        assertTrue(firm + " vs " + light, firm > light);
    }
}
