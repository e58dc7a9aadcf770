/*
 * Pressure-sensitive pen: each stroke is drawn at once onto the canvas DrawView passes (its cache
 * bitmap), with a width that follows the pen's force, so strokes swell where the pen presses and
 * thin out where it lifts (UP arrives with force 1, giving a tapered end). Points are joined by
 * quadratic curves through the midpoints of successive points, and every curve is drawn in short
 * pieces whose width moves from the previous width to the new one. A width change per point is
 * damped by SMOOTHING so single force spikes do not blot. A colour with zero alpha
 * ("#00000000") erases instead of painting. Nothing is kept for repainting: draws() has nothing to
 * add to the frame.
 */
package com.sollario.hgpen.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class StrokePen extends BasePen {

    /**
     * Force at and above which the full width is drawn (pen forces are 0..1023).
     */
    private static final float FULL_FORCE = 600f;
    /**
     * Share of the full width drawn at no force.
     */
    private static final float MIN_WIDTH_RATIO = 0.4f;
    /**
     * Share of the gap to a new point's width that is taken at that point.
     */
    private static final float SMOOTHING = 0.35f;
    /**
     * Length in pixels of the pieces a curve is drawn in.
     */
    private static final float PIECE_LENGTH = 2f;

    private final float density;
    private final Paint mPaint;
    private String penColor = "#FF000000";
    private float penWidth = 1;

    /**
     * Last input point, the end of the last drawn piece (midpoint of the last two points), and
     * the width drawn there.
     */
    private float mLastX, mLastY, mEndX, mEndY, mLastWidth;
    private boolean mInStroke;

    public StrokePen(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.parseColor(penColor));
    }

    @Override
    public void setPenColor(String color) {
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        int value = Color.parseColor(color);
        penColor = color;
        mPaint.setColor(value);
        mPaint.setXfermode(Color.alpha(value) == 0 ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    /**
     * Leaves the colour as it is, like NormalPen: callers pass values here that are not colours
     * (a colour index, ZYReplayActivity:683; the dot's unset colour 0, HandCodeFragment:2372) and
     * set the real colour through setPenColor(String) before drawing.
     */
    @Override
    public void setPenColor(int color) {
    }

    @Override
    public void setShowPenWidth(float width) {
        penWidth = width;
    }

    @Override
    public void setPenWidth(float width) {
        penWidth = width;
    }

    @Override
    public String getPenColor() {
        return penColor;
    }

    @Override
    public float getPenWidth() {
        return penWidth;
    }

    /**
     * Width in pixels for a force: pen width in dp at FULL_FORCE and above, down to
     * MIN_WIDTH_RATIO of it at force 0.
     */
    private float widthFor(int force) {
        float pressure = Math.min(Math.max(force, 0), FULL_FORCE) / FULL_FORCE;
        return penWidth * density * (MIN_WIDTH_RATIO + (1 - MIN_WIDTH_RATIO) * pressure);
    }

    @Override
    public void onDown(float x, float y, int force, Canvas canvas) {
        mInStroke = true;
        mLastX = mEndX = x;
        mLastY = mEndY = y;
        mLastWidth = widthFor(force);
        // A dot, so a tap without moves leaves a mark.
        drawPiece(canvas, x, y, x, y, mLastWidth);
    }

    @Override
    public void onMove(float x, float y, int force, Canvas canvas) {
        if (!mInStroke) {
            return;
        }
        float width = mLastWidth + (widthFor(force) - mLastWidth) * SMOOTHING;
        float midX = (mLastX + x) / 2;
        float midY = (mLastY + y) / 2;
        drawCurve(canvas, mEndX, mEndY, mLastX, mLastY, midX, midY, mLastWidth, width);
        mEndX = midX;
        mEndY = midY;
        mLastX = x;
        mLastY = y;
        mLastWidth = width;
    }

    @Override
    public void onUp(float x, float y, int force, Canvas canvas) {
        if (!mInStroke) {
            return;
        }
        onMove(x, y, force, canvas);
        // The last half segment, from the last midpoint to the up point itself.
        float width = mLastWidth + (widthFor(force) - mLastWidth) * SMOOTHING;
        drawCurve(canvas, mEndX, mEndY, x, y, x, y, mLastWidth, width);
        mInStroke = false;
    }

    /**
     * Draws the quadratic curve from (x0, y0) to (x1, y1) with control point (cx, cy) in pieces
     * whose width goes from w0 to w1.
     */
    private void drawCurve(Canvas canvas, float x0, float y0, float cx, float cy, float x1, float y1,
                           float w0, float w1) {
        float length = (float) (Math.hypot(cx - x0, cy - y0) + Math.hypot(x1 - cx, y1 - cy));
        int pieces = Math.max(1, (int) Math.ceil(length / PIECE_LENGTH));
        float prevX = x0;
        float prevY = y0;
        for (int i = 1; i <= pieces; i++) {
            float t = i / (float) pieces;
            float u = 1 - t;
            float px = u * u * x0 + 2 * u * t * cx + t * t * x1;
            float py = u * u * y0 + 2 * u * t * cy + t * t * y1;
            drawPiece(canvas, prevX, prevY, px, py, w0 + (w1 - w0) * t);
            prevX = px;
            prevY = py;
        }
    }

    private void drawPiece(Canvas canvas, float x0, float y0, float x1, float y1, float width) {
        if (canvas == null) {
            return;
        }
        mPaint.setStrokeWidth(width);
        canvas.drawLine(x0, y0, x1, y1, mPaint);
    }

    @Override
    public void drawsEraser(Canvas canvas, Path path, Paint paint) {
        if (canvas != null && path != null && paint != null) {
            canvas.drawPath(path, paint);
            paint.setXfermode(null);
        }
    }

    @Override
    public void draws(Canvas canvas) {
    }

    @Override
    public void clear() {
        mInStroke = false;
    }
}
