/*
 * Turns touch events on the drawing board into zoom and pan: a two-finger pinch reports
 * onScale(scaleFactor, focusX, focusY) (the order DrawView.onScale takes), a one-finger move
 * beyond the touch slop reports onDrag(dx, dy) for every further move, and lifting a dragging
 * finger fast enough reports onFling(startX, startY, velocityX, velocityY). No drag is reported
 * while a pinch is in progress.
 */
package com.sollario.hgpen.surfaceview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScaleDragDetector implements ScaleGestureDetector.OnScaleGestureListener {

    private final ScaleGestureDetector mScaleDetector;
    private final OnGestureListener mListener;
    /**
     * Distance in pixels from the last recorded point that a finger must move before a drag
     * begins.
     */
    private final float mTouchSlop;
    /**
     * In pixels per second, the unit the tracker reports after computeCurrentVelocity(1000).
     */
    private final float mMinimumVelocity;
    /**
     * Obtained on ACTION_DOWN and recycled on ACTION_UP or ACTION_CANCEL, so it is null between
     * gestures.
     */
    private VelocityTracker mVelocityTracker;
    private boolean mIsDragging;
    /**
     * The position at the last reported drag step (or the down), so each dx and dy is the movement
     * since then; mStartX and mStartY keep the down point for onFling.
     */
    private float mLastTouchX, mLastTouchY;
    private float mStartX, mStartY;
    /**
     * Between gestures this is INVALID_POINTER_ID, so findPointerIndex gives -1 and stray moves
     * are ignored.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    public ScaleDragDetector(Context context, OnGestureListener listener) {
        mListener = listener;
        mScaleDetector = new ScaleGestureDetector(context, this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // Returning false leaves the detector accumulating movement, so the factor is recomputed
        // on a later event instead of passing NaN or infinity on.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }
        mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true makes the detector go on to report onScale for this pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event first, so isInProgress below already reflects this
        // event.
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = mStartX = ev.getX();
                mLastTouchY = mStartY = ev.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                if (!mIsDragging) {
                    // Once set, dragging stays on until up or cancel. With a slop of 16, dx 10 and
                    // dy 13 give about 16.4, so dragging starts and that whole move is reported as
                    // the first step.
                    mIsDragging = Math.hypot(dx, dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    // The last point still advances during a pinch, so the pinch movement is not
                    // replayed as one jump when it ends.
                    if (!mScaleDetector.isInProgress()) {
                        mListener.onDrag(dx, dy);
                    }
                    mLastTouchX = x;
                    mLastTouchY = y;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The finger being followed was lifted: follow the other one from where it is.
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == mActivePointerId) {
                    // The event still contains the lifting pointer, so with two fingers the other
                    // one is at the opposite index.
                    int newIndex = index == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newIndex);
                    mLastTouchX = ev.getX(newIndex);
                    mLastTouchY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vx = mVelocityTracker.getXVelocity();
                    float vy = mVelocityTracker.getYVelocity();
                    // A fling needs only one axis to reach the minimum velocity.
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
                        mListener.onFling(mStartX, mStartY, vx, vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                mIsDragging = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        // Every event is reported as consumed, whatever happened above.
        return true;
    }
}
