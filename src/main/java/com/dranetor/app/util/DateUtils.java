/*
 * Turns server timestamps in yyyy-MM-dd HH:mm:ss or plain yyyy-MM-dd form into display text. parse
 * picks the pattern and returns null for anything it cannot read. format and both toTimeAgo entry
 * points build on parse, and when it fails they return the raw input string, or "" for null. The
 * relative text comes from the package-visible toTimeAgo(date, now, flag), which takes the current
 * time as an argument; the public versions pass System.currentTimeMillis() and ignore their
 * Context.
 */
package com.dranetor.app.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具, 服务器时间格式为 "yyyy-MM-dd HH:mm:ss"
 */
public class DateUtils {
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 解析服务器时间, 失败返回 null
     */
    private static Date parse(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // A string longer than 10 characters is read with the full pattern, otherwise as a date
        // only. A 10-character date-only string parses as midnight of that day.
        String pattern = date.length() > 10 ? SERVER_PATTERN : "yyyy-MM-dd";
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe to share.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
        // them into the next year.
        sdf.setLenient(false);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 按 pattern 格式化服务器时间, 无法解析时原样返回
     */
    public static String format(String pattern, String date) {
        Date d = parse(date);
        if (d == null) {
            return date == null ? "" : date;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
    }

    /**
     * 刚刚 / N分钟前 / N小时前 / N天前 (7天内), 更早显示日期
     */
    public static String toTimeAgo(Context context, String date) {
        return toTimeAgo(date, System.currentTimeMillis(), false);
    }

    /**
     * 用户详情里的最后在线时间 (后面接 "在线"): 刚刚 / N分钟前 / N小时前 / N天前, 30天以上为 "一个月前"
     */
    public static String toTimeAgoInUserDetail(Context context, String date) {
        return toTimeAgo(date, System.currentTimeMillis(), true);
    }

    static String toTimeAgo(String date, long now, boolean inUserDetail) {
        Date d = parse(date);
        if (d == null) {
            return date == null ? "" : date;
        }
        // A timestamp in the future gives a negative diff, which lands in the first branch and
        // reads as 刚刚.
        long diff = now - d.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        // Whole units are truncated. For example, 90 minutes gives 1小时前, and 47 hours gives diff /
        // DAY = 1, so 1天前.
        long days = diff / DAY;
        if (inUserDetail) {
            return days < 30 ? days + "天前" : "一个月前";
        }
        // Outside user detail, 7 days or more shows the date reformatted to yyyy-MM-dd, so a full
        // server timestamp loses its time part.
        return days < 7 ? days + "天前" : format("yyyy-MM-dd", date);
    }
}
