/*
 * Stand-in for com.haibin.calendarview's CalendarView (library not served): a month grid built in code
 * (weeks start on Sunday) with arrows to the previous and next month and a year list. A tap on a day
 * selects it and reports it as a click; moving to another month or picking a year selects a day there
 * (today, or else the 1st) and reports it as not a click, with the month and year changes. Days outside
 * 1971-2055 are reported as out of range.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Every change of year, month, selected, weekMode or yearPage is followed by render, which refills
 * the cells from that state. The month grid covers 42 days starting from the Sunday on or before
 * the 1st. moveTo is the only place that fires the month and year listeners; the month listener
 * fires on each move, and the year listener only when the year differs.
 */
public class CalendarView extends LinearLayout {
    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private static final int MIN_YEAR = 1971;
    private static final int MAX_YEAR = 2055;
    private static final int ACCENT = 0xFF3A7BEF;

    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private int year;
    private int month;
    private Calendar selected;
    private boolean weekMode;
    /** First year of the year list on screen, or 0 while the month grid is shown. */
    private int yearPage;

    private final TextView title;
    private final LinearLayout weekHeader;
    private final LinearLayout[] weeks = new LinearLayout[6];
    private final TextView[] days = new TextView[42];
    private final Calendar[] dayDates = new Calendar[42];
    private final LinearLayout yearList;
    private final TextView[] years = new TextView[12];

    private OnYearChangeListener yearListener;
    private OnMonthChangeListener monthListener;
    private OnCalendarSelectListener selectListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        selected = new Calendar(getCurYear(), getCurMonth(), getCurDay());
        year = selected.getYear();
        month = selected.getMonth();

        LinearLayout header = new LinearLayout(context);
        TextView previous = cell("\u2039", v -> page(-1));
        TextView next = cell("\u203A", v -> page(1));
        previous.setTextSize(24);
        next.setTextSize(24);
        header.addView(previous, new LayoutParams(dp(48), dp(44)));
        title = cell("", null);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title, new LayoutParams(0, dp(44), 1));
        header.addView(next, new LayoutParams(dp(48), dp(44)));
        addView(header);

        weekHeader = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int d = java.util.Calendar.SUNDAY; d <= java.util.Calendar.SATURDAY; d++) {
            TextView name = cell(names[d], null);
            name.setTextColor(Color.GRAY);
            weekHeader.addView(name, new LayoutParams(0, dp(28), 1));
        }
        addView(weekHeader);

        for (int w = 0; w < 6; w++) {
            weeks[w] = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                final int index = w * 7 + d;
                days[index] = cell("", v -> onDayClick(index));
                weeks[w].addView(days[index], new LayoutParams(0, dp(40), 1));
            }
            addView(weeks[w]);
        }

        yearList = new LinearLayout(context);
        yearList.setOrientation(VERTICAL);
        for (int r = 0; r < 4; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 3; c++) {
                final int index = r * 3 + c;
                years[index] = cell("", v -> onYearClick(yearPage + index));
                row.addView(years[index], new LayoutParams(0, dp(48), 1));
            }
            yearList.addView(row);
        }
        addView(yearList);
        render();
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return today.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Shows the list of twelve years that holds the given year. */
    public void showYearSelectLayout(int year) {
        int y = Math.max(MIN_YEAR, Math.min(MAX_YEAR, year));
        yearPage = y - (y - MIN_YEAR) % 12;
        render();
    }

    /** Shows only the week of the selected day (CalendarLayout shrunk) or the whole month. */
    void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
        render();
    }

    private void onDayClick(int index) {
        Calendar day = dayDates[index];
        if (day.getYear() < MIN_YEAR || day.getYear() > MAX_YEAR) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        if (day.getMonth() != month) {
            moveTo(day.getYear(), day.getMonth());
        }
        selected = day;
        render();
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, true);
        }
    }

    private void onYearClick(int y) {
        if (y > MAX_YEAR) {
            return;
        }
        yearPage = 0;
        showMonth(y, month);
    }

    /** An arrow: the next or previous month, or twelve years on while the year list is shown. */
    private void page(int step) {
        if (yearPage != 0) {
            int start = yearPage + 12 * step;
            if (start >= MIN_YEAR && start <= MAX_YEAR) {
                yearPage = start;
                render();
            }
            return;
        }
        int m = month + step;
        int y = year + (m < 1 ? -1 : m > 12 ? 1 : 0);
        if (y >= MIN_YEAR && y <= MAX_YEAR) {
            showMonth(y, (m + 11) % 12 + 1);
        }
    }

    private void showMonth(int y, int m) {
        moveTo(y, m);
        selected = y == getCurYear() && m == getCurMonth()
                ? new Calendar(y, m, getCurDay()) : new Calendar(y, m, 1);
        render();
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, false);
        }
    }

    private void moveTo(int y, int m) {
        boolean yearChanged = y != year;
        year = y;
        month = m;
        if (monthListener != null) {
            monthListener.onMonthChange(y, m);
        }
        if (yearChanged && yearListener != null) {
            yearListener.onYearChange(y);
        }
    }

    private void render() {
        boolean yearMode = yearPage != 0;
        weekHeader.setVisibility(yearMode ? GONE : VISIBLE);
        yearList.setVisibility(yearMode ? VISIBLE : GONE);
        if (yearMode) {
            title.setText(yearPage + " - " + Math.min(yearPage + 11, MAX_YEAR));
            for (int i = 0; i < 12; i++) {
                int y = yearPage + i;
                years[i].setText(y <= MAX_YEAR ? String.valueOf(y) : "");
                mark(years[i], y == year, false, Color.BLACK);
            }
        } else {
            GregorianCalendar first = new GregorianCalendar(year, month - 1, 1);
            title.setText(new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(
                    Locale.getDefault(), "yMMMM"), Locale.getDefault()).format(first.getTime()));
            GregorianCalendar day = (GregorianCalendar) first.clone();
            day.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - first.get(java.util.Calendar.DAY_OF_WEEK));
            for (int i = 0; i < 42; i++) {
                Calendar date = new Calendar(day.get(java.util.Calendar.YEAR),
                        day.get(java.util.Calendar.MONTH) + 1, day.get(java.util.Calendar.DAY_OF_MONTH));
                dayDates[i] = date;
                days[i].setText(String.valueOf(date.getDay()));
                boolean isToday = date.isSameDay(getCurYear(), getCurMonth(), getCurDay());
                int color = date.getMonth() != month ? Color.LTGRAY : isToday ? ACCENT : Color.BLACK;
                mark(days[i], date.isSameDay(selected.getYear(), selected.getMonth(), selected.getDay()), isToday, color);
                day.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
        }
        for (int w = 0; w < 6; w++) {
            boolean holdsSelected = false;
            for (int d = 0; d < 7; d++) {
                holdsSelected |= dayDates[w * 7 + d].isSameDay(selected.getYear(), selected.getMonth(), selected.getDay());
            }
            weeks[w].setVisibility(!yearMode && (!weekMode || holdsSelected) ? VISIBLE : GONE);
        }
    }

    /** A selected cell gets a filled round mark, today (unselected) a ring. */
    private void mark(TextView cell, boolean selected, boolean today, int color) {
        GradientDrawable circle = null;
        if (selected || today) {
            circle = new GradientDrawable();
            circle.setCornerRadius(dp(20));
            if (selected) {
                circle.setColor(ACCENT);
            } else {
                circle.setStroke(dp(1), ACCENT);
            }
        }
        cell.setBackground(circle);
        cell.setTextColor(selected ? Color.WHITE : color);
    }

    private TextView cell(String text, View.OnClickListener click) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(15);
        view.setTextColor(Color.BLACK);
        view.setOnClickListener(click);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
