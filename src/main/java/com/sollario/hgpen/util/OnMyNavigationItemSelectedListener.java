/*
 * Debounces navigation drawer taps. A selection reaches the subclass's onmNavigationItemSelected
 * only when more than 500 ms have passed since the last accepted one; otherwise false is returned
 * without calling it.
 */
package com.sollario.hgpen.util;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import java.util.Calendar;

public abstract class OnMyNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * 两次点击按钮之间的点击间隔需大于500毫秒
     */
    public static final int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean flag = false;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // With taps at 1000, 1300 and 1600 ms, 1300 is ignored because 300 is not greater than
        // 500. 1600 is accepted because the gap is measured from 1000. Starting lastClickTime at 0
        // lets the first tap through.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            flag = onmNavigationItemSelected(item);
        }

        return flag;
    }

    public abstract boolean onmNavigationItemSelected(MenuItem item);


}
