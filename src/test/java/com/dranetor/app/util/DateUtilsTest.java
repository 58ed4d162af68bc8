/*
 * Checks the relative-time strings from DateUtils.toTimeAgo at each boundary. Each case formats a
 * moment a given span before a fixed now and passes both to the method.
 */
package com.dranetor.app.util;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class DateUtilsTest {
    private static final String NOW = "2016-05-10 12:00:00";
    private static final long SEC = 1000L, MIN = 60 * SEC, HOUR = 60 * MIN, DAY = 24 * HOUR;

    private static String ago(long millisBefore, boolean inUserDetail) throws Exception {
        // Parsing and formatting use the same default time zone, so the span between the two
        // moments stays exact.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = sdf.parse(NOW).getTime();
        // The past moment travels as a string with whole seconds; every span used here is whole
        // seconds.
        return DateUtils.toTimeAgo(sdf.format(now - millisBefore), now, inUserDetail);
    }

    @Test
    public void toTimeAgo() throws Exception {
        // Under 1 minute reads as just now; after that come minutes, then hours, then days up to
        // 6.
        assertEquals("刚刚", ago(59 * SEC, false));
        assertEquals("1分钟前", ago(MIN, false));
        assertEquals("59分钟前", ago(HOUR - SEC, false));
        assertEquals("1小时前", ago(HOUR, false));
        assertEquals("23小时前", ago(DAY - SEC, false));
        assertEquals("1天前", ago(DAY, false));
        assertEquals("6天前", ago(7 * DAY - SEC, false));
        // At 7 days the date itself is returned: 2016-05-10 minus 7 days is 2016-05-03.
        assertEquals("2016-05-03", ago(7 * DAY, false));
    }

    @Test
    public void toTimeAgoInUserDetail() throws Exception {
        // With inUserDetail, days continue up to 29, and from 30 days a month text is shown.
        assertEquals("7天前", ago(7 * DAY, true));
        assertEquals("29天前", ago(30 * DAY - SEC, true));
        assertEquals("一个月前", ago(30 * DAY, true));
    }

    @Test
    public void unparsableDateIsReturnedAsIs() {
        // An unparsable date comes back unchanged, and null comes back as an empty string.
        assertEquals("0000-00-00 00:00:00", DateUtils.toTimeAgo(null, "0000-00-00 00:00:00"));
        assertEquals("", DateUtils.toTimeAgo(null, null));
    }
}
