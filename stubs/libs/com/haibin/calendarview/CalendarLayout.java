/*
 * Stand-in for com.haibin.calendarview's CalendarLayout (library not served): a vertical layout holding a
 * CalendarView and the content below it. Dragging up shrinks the calendar to the week of the selected
 * day, dragging down (with the content scrolled to its top) or expand() shows the whole month again.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    private final int touchSlop;
    private boolean expand = true;
    private float downY;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isExpand() {
        return expand;
    }

    public void expand() {
        setExpand(true);
    }

    private void setExpand(boolean expand) {
        this.expand = expand;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CalendarView) {
                ((CalendarView) getChildAt(i)).setWeekMode(!expand);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (expand && dy < -touchSlop) {
                setExpand(false);
            } else if (!expand && dy > touchSlop && !contentScrolled()) {
                setExpand(true);
            }
        }
        return false;
    }

    private boolean contentScrolled() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof CalendarView) && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
