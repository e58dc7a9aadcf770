/*
 * What DrawView asks of a pen through its mPen field: colour and width, the three stroke events
 * with the point's force and the canvas holding the committed strokes (DrawView's cache bitmap),
 * an eraser path, a repaint of whatever the pen keeps itself, and clearing.
 */
package com.sollario.hgpen.surfaceview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class BasePen {

    public abstract void setPenColor(String color);

    public abstract void setPenColor(int color);

    public abstract void setShowPenWidth(float width);

    public abstract void setPenWidth(float width);

    public abstract String getPenColor();

    public abstract float getPenWidth();

    public abstract void onDown(float x, float y, int force, Canvas canvas);

    public abstract void onMove(float x, float y, int force, Canvas canvas);

    public abstract void onUp(float x, float y, int force, Canvas canvas);

    public abstract void drawsEraser(Canvas canvas, Path path, Paint paint);

    /**
     * Called on every frame of DrawView's render thread with the surface canvas.
     */
    public abstract void draws(Canvas canvas);

    public abstract void clear();
}
