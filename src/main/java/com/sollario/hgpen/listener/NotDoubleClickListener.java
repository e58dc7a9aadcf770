/*
 * Abstract click listener that drops rapid repeat clicks. It forwards a click to onNotDoubleClick
 * only when more than MIN_CLICK_DELAY_TIME ms have passed since the last forwarded click.
 */
package com.sollario.hgpen.listener;

import android.view.View;

import java.util.Calendar;

/**
 * NotDoubleClickListener.java工具类，作用是屏蔽掉View的连续点击
 */
public abstract class NotDoubleClickListener implements View.OnClickListener {
    /**最小的按钮点击间隔**/
    public static final int MIN_CLICK_DELAY_TIME = 500;

    /**
     * Time of the last forwarded click; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();

        /**不连续点击，则设置点击间隔，执行OnClick操作*/
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            // Example: a forwarded click at 1000 ms and another at 1400 ms give a gap of 400,
            // which is not above 500, so the second is dropped and this stays 1000.
            lastClickTime = currentTime;
            onNotDoubleClick(v);
        }
    }

    /**
     * 点击间隔超过MIN_CLICK_DELAY_TIME时执行
     */
    public abstract void onNotDoubleClick(View v);
}
