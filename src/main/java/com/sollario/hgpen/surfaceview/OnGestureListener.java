/*
 * Callback contract for canvas gestures: pinch scaling about a focus point, dragging by an X and Y
 * offset, and flinging with velocities. Every argument is a boxed Float rather than a primitive.
 */
package com.sollario.hgpen.surfaceview;

public interface OnGestureListener {
    /**
     * 手势缩放回调
     *
     * @param focusX
     *            缩放中心X轴坐标
     * @param focusY
     *            缩放中心Y轴坐标
     * @param scale
     *            比例
     */
    void onScale(Float focusX, Float focusY, Float scale);

    /**
     * 滑动画布的回调
     *
     * @param disX
     *            两点之间的X轴偏移量
     * @param disY
     *            两点之间的Y轴偏移量
     */
    void onDrag(Float disX, Float disY);

    /**
     * 甩屏
     *
     * @param e1
     * @param e2
     * @param velocityX
     * @param velocityY
     */
    void onFling(Float e1, Float e2, Float velocityX, Float velocityY);

}
