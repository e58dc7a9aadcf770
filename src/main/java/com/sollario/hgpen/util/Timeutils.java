/*
 * Static helpers that convert between epoch-millisecond timestamps, date strings and Calendar
 * fields, using the default locale and time zone. Each method builds its own SimpleDateFormat or
 * Calendar per call, so calls do not depend on one another. Most string parsers swallow
 * ParseException and return 0, or fall back to the current time when they start from
 * Calendar.getInstance(). The only state carried between calls is lastClickTime, which
 * isNotDoubleClick reads and overwrites on every call.
 */
package com.sollario.hgpen.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.hgpen.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class Timeutils {
    /**
     * 将Timestamp转化成date类型再转化成String date类型用于展现日期给用户 getTime
     */
    public static String millSecondsFormatDate(Long time, String format) {
        // The null check must come first: the || short-circuits, so time == 0 only unboxes a
        // non-null Long. Both null and 0 render as an empty string.
        if (time == null || time == 0) {
            return "";
        }
        String TempString = "";
        try {
            SimpleDateFormat simpleDateFormat = null;
            // A null or empty pattern falls back to minute precision. An invalid pattern throws
            // IllegalArgumentException, which the catch below turns into "".
            if (TextUtils.isEmpty(format))
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            else
                simpleDateFormat = new SimpleDateFormat(format);
            Date date = new Date();
            date.setTime(time);
            TempString = simpleDateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
        return TempString;
    }
    /**
     * 将指定格式的字符串转化为时间戳 用于插入数据库
     */
    public static long getTimeMills(String text, SimpleDateFormat sdf) {
        // Only the formatter falls back to a default pattern. If text does not match it, the
        // ParseException is printed and 0 is returned, so callers cannot tell failure from the
        // epoch.
        if (sdf == null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        long time = 0;
        try {
            Date date = sdf.parse(text);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String timeStamp2String2(long timestamp) {
        String timeStr = "";
        // "hh" is the 12-hour field and the pattern has no AM/PM marker, so 13:05:00 prints as
        // 01:05:00. timeStamp2String3 uses "HH" and prints 13:05:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds.
        timeStr = sdf.format(new Long(timestamp));
        return timeStr;
    }
    public static String timeStamp2String3(long timestamp) {
        String timeStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeStr = sdf.format(new Long(timestamp));
        return timeStr;
    }

    /**
     * Same as getTimeMills with its default pattern; returns 0 when the text does not parse.
     */
    public static long getTime(String text) {
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(text);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    /**
     * 将字符串按指定格式解析为Calendar，格式为空时使用yyyy-MM-dd
     */
    public static Calendar getCalendar(String str, String format) {
        // The calendar starts at the current time. If parsing fails, the caller gets "now" rather
        // than an error.
        Calendar calendar = Calendar.getInstance();
        Date dateTime = new Date();
        try {
            SimpleDateFormat simpleDateFormat;
            if (TextUtils.isEmpty(format)) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            } else {
                simpleDateFormat = new SimpleDateFormat(format);
            }
            dateTime = simpleDateFormat.parse(str);
            calendar.setTime(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public static String millSecondsToHourTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        date.setTime(time);
        String TempString = simpleDateFormat.format(date);
        return TempString;
    }

    /**
     * 两个日期相隔多少天 date1起始时间 date2 结束时间
     */
    public static long getDaysBetweenTwoDate(String date1, String date2) {
        long day = 0;
        // Both strings are parsed to local midnight, so only the date part of each counts.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = simpleDateFormat.parse(date1);
            Date d2 = simpleDateFormat.parse(date2);
            //毫秒ms
            day = Math.round((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000.0));
            System.out.println("date1=" + date1 + "  ,date2=" + date2 + "间隔天数= " + day);
        } catch (Exception e) {
            // Any failure, such as null or unparseable input, returns 1, not 0.
            return 1;
        }
        // The absolute value makes the argument order irrelevant, despite the start/end wording
        // above.
        return Math.abs(day);
    }

    /**
     * 根据指定时间 获取周几（Calendar.DAY_OF_WEEK）
     */
    public static int getWeek(long startime) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(startime);
        calendar.setTime(date);
        // Calendar numbers weekdays 1 for Sunday through 7 for Saturday.
        int mWay = calendar.get(Calendar.DAY_OF_WEEK);
        return mWay;
    }
    public static String getWeekStr(Context context, long startime) {
        String mWay="";
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(startime);
        calendar.setTime(date);
        // Maps 1..7 to localized string resources. mWay stays "" only if no case matches.
        switch (calendar.get(Calendar.DAY_OF_WEEK)){
            case 1:
                mWay=context.getResources().getString(R.string.sunday);
                break;
            case 2:
                mWay=context.getResources().getString(R.string.monday);
                break;
            case 3:
                mWay=context.getResources().getString(R.string.tuesday);
                break;
            case 4:
                mWay=context.getResources().getString(R.string.wednesday);
                break;
            case 5:
                mWay=context.getResources().getString(R.string.thursday);
                break;
            case 6:
                mWay=context.getResources().getString(R.string.friday);
                break;
            case 7:
                mWay=context.getResources().getString(R.string.saturday);
                break;
        }
        return mWay;
    }
    /**
     * 根据指定日期 获取所在周是周几
     */
    public static String getWeek(String TimeString) {
        String mWay = "";
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        try {
            // On a parse failure cd keeps the current time, so the result is today's weekday.
            cd.setTime(simpleDateFormat.parse(TimeString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int mWay2 = cd.get(Calendar.DAY_OF_WEEK);
        // Unlike getWeekStr, these labels are fixed Chinese literals, not resources.
        if (mWay2 == 1) mWay += ("周日");
        if (mWay2 == 2) mWay += ("周一");
        if (mWay2 == 3) mWay += ("周二");
        if (mWay2 == 4) mWay += ("周三");
        if (mWay2 == 5) mWay += ("周四");
        if (mWay2 == 6) mWay += ("周五");
        if (mWay2 == 7) mWay += ("周六");
        return mWay;
    }


    /**
     * 根据指定日期 获取所在周是周几（周日为0）
     */
    public static int getWeekPositon(String TimeString) {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        try {
            cd.setTime(simpleDateFormat.parse(TimeString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int mWay2 = cd.get(Calendar.DAY_OF_WEEK);
        // Shifts DAY_OF_WEEK down by one: Sunday gives 0 and Saturday gives 6.
        return mWay2 - 1;
    }
  /**
     * 两个日期的月份相差几个月（不足时加12），任一为空返回-1
     */
    public static int getMothPosition(String TimeString, String TimeString1) {
        if(TextUtils.isEmpty(TimeString) || TextUtils.isEmpty(TimeString1))
            return -1;
        // Compares only 0-based month fields and ignores year and day. Example: months 2 and 10
        // give 2 - 10 + 12 = 4, and equal months give 0. Each string is parsed twice.
        return getMonth(TimeString) >= getMonth(TimeString1) ? getMonth(TimeString)-getMonth(TimeString1): getMonth(TimeString)-getMonth(TimeString1)+12;
    }



    /**
     * 根据指定日期 获取所在月（从0开始）
     */
    public static int getMonth(String TimeString) {
        int year = 0;
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        try {
            cd.setTime(simpleDateFormat.parse(TimeString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.MONTH is 0-based (January is 0), unlike getMonth(Long), which adds 1.
        year = cd.get(Calendar.MONTH);
        return year;
    }
    /**
     * 根据指定时间 获取所在月是几号
     */
    public static int getDay(Long timeLong) {
        int year = 0;
        // A null timestamp yields 0, which is never a valid day of the month.
        if (timeLong == null)
            return year;
        Calendar cd = Calendar.getInstance();
        Date date = new Date(timeLong);
        cd.setTime(date);
        year = cd.get(Calendar.DAY_OF_MONTH);
        return year;
    }
    /**
     * 根据指定时间 获取所在年
     */
    public static int getYear(Long timeLong) {
        int year = 0;
        // Null yields 0 instead of throwing on unboxing.
        if (timeLong == null)
            return year;
        Calendar cd = Calendar.getInstance();
        Date date = new Date(timeLong);
        cd.setTime(date);
        year = cd.get(Calendar.YEAR);
        return year;
    }
    /**
     * 根据指定时间 获取所在月
     */
    public static int getMonth(Long timeLong) {
        int year = 0;
        if (timeLong == null)
            return year;
        Calendar cd = Calendar.getInstance();
        Date date = new Date(timeLong);
        cd.setTime(date);
        // The +1 gives 1 to 12, so this overload and getMonth(String) differ by one for the same
        // moment.
        year = cd.get(Calendar.MONTH) + 1;
        return year;
    }
    /**
     * 根据指定日期 获取所在年
     */
    public static int getYear(String TimeString) {
        int year = 0;
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        try {
            cd.setTime(simpleDateFormat.parse(TimeString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        year = cd.get(Calendar.YEAR);
        return year;
    }



    /**
     * 距离结束还有多小时
     * @param timeEnd 结束时间
     * @return 单位为小时
     */
    public static long getRemainingTimeHours(long timeEnd) {
        // 3,600,000 ms per hour. Division truncates, so 5,399,999 ms remaining reports 1 hour. A
        // past or current end time gives 0.
        long remainMillis = timeEnd - System.currentTimeMillis();
        if (remainMillis > 0) {
            return remainMillis / 3600000;
        }
        return 0;
    }

    /**
     * 是否过期
     * @param timeEnd 结束时间
     */
    public static boolean ifExpried(long timeEnd) {
        // An end time exactly equal to now still counts as not expired.
        return timeEnd < System.currentTimeMillis();
    }

    public static String getToday() {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = simpleDateFormat.format(new Date());
        return date1;
    }
    public static String getDaysToToday(int day) {
        Calendar rightNow = Calendar.getInstance();
        Date date1 = new Date();// 取时间
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        rightNow.setTime(date1);
        // A negative day moves backwards. Calendar.add carries across month and year boundaries,
        // so adding 1 to the last day of a month lands on the 1st of the next.
        rightNow.add(Calendar.DAY_OF_MONTH, day);// 把日期移动day天.整数往后推,负数往前移动
        Date date1_ = rightNow.getTime(); // 这个时间就是日期移动day天后的结果
        String mAddDate1 = formatter1.format(date1_);
        return mAddDate1;
    }


    /**
     * 分别计算两个日期的年、月、日字段之差（后者减前者，不借位）
     */
    public static int[] dayComparePrecise(Long whfDate, Long eunomiaDate) {
        // Each field is subtracted on its own with no borrowing. Day 28 of month 0 to day 3 of
        // month 1 in the same year gives [0, 1, -25], not a normalized span. A null argument
        // throws on unboxing.
        int[] timeArr = new int[3];
        Date date1 = new Date(whfDate);
        Date date2 = new Date(eunomiaDate);
        Calendar calendar1 = Calendar.getInstance();//日历对象
        calendar1.setTime(date1);//设置开日期时间
        Calendar calendar2 = Calendar.getInstance();//日历对象
        calendar2.setTime(date2);//设置完成日期时间

        int y1 = calendar1.get(Calendar.YEAR);
        int m1 = calendar1.get(Calendar.MONTH);
        int d1 = calendar1.get(Calendar.DAY_OF_MONTH);

        int y2 = calendar2.get(Calendar.YEAR);
        int m2 = calendar2.get(Calendar.MONTH);
        int d2 = calendar2.get(Calendar.DAY_OF_MONTH);
        int year = y2 - y1;
        int month = m2 - m1;
        int day = d2 - d1;
        Log.e("TAG", "year--" + year + ", month--" + month + ", day--" + day);
        timeArr[0] = year;
        timeArr[1] = month;
        timeArr[2] = day;
        return timeArr;
    }

    public static String generateTimeForString(long time) {
        StringBuilder mFormatBuilder = new StringBuilder();
        //用于格式化时间
        Formatter mFormatter;
        // A fresh builder per call keeps output from earlier calls out of the returned string.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // 转换为秒
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped at 24. 90,061,000 ms gives 90,061 s, then 25 h, 1 min, 1 s, and
        // prints "25:01:01".
        int hours = totalSeconds / 3600;
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }
    //需要进行检测的判断条件，点击间隔
    private static int FAST_CLICK_DELAY_TIME = 1000;
    //上次点击的时间
    private static long lastClickTime;
    /**
     * 当前点击的时间与上次点击的时间的差值不小于点击间隔时返回true，每次调用都记录本次点击时间
     */
    public static boolean isNotDoubleClick() {
        long time = System.currentTimeMillis();
        // On the first call lastClickTime is 0, so the difference is huge and the click is
        // allowed.
        long timeD = time - lastClickTime;
        // The timestamp is stored even when the click is rejected, so rapid clicks keep extending
        // the block. With clicks at t, t+600 and t+1500, the second fails (600) and the third also
        // fails (900 since t+600).
        lastClickTime = time;
        return timeD >= FAST_CLICK_DELAY_TIME;
    }
    //用于格式化日期
    private static StringBuilder mFormatBuilder = new StringBuilder();
    //用于格式化日期
    private static Formatter mFormatter = new Formatter(new StringBuilder(), Locale.getDefault());
}
