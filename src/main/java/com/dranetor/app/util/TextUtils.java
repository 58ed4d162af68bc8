/*
 * Adds input checks to the library TextUtils: an InputFilter that caps decimal places, a mainland
 * mobile-number test and a bounded random integer.
 */
package com.dranetor.app.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * 文本工具 (isEmpty 继承自 cn.ixrira.util.TextUtils)
 */
public class TextUtils extends cn.ixrira.util.TextUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Random RANDOM = new Random();

    /**
     * 最多两位小数
     */
    public static final InputFilter decimalLengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The filter rebuilds the text as it would be after the edit. If more than two digits
            // then follow the first dot, it returns the replaced part of dest, which cancels the
            // edit; otherwise it returns null to accept it. For example, typing 5 at the end of
            // "1.23" gives "1.235", which has three decimals and is refused.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            int dot = result.indexOf('.');
            if (dot >= 0 && result.length() - dot - 1 > 2) {
                return dest.subSequence(dstart, dend);
            }
            return null;
        }
    };

    /**
     * 中国大陆手机号: 11位, 以13-19开头
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * [min, max] 之间的随机整数
     */
    public static int getRandom(int min, int max) {
        if (max <= min) {
            return min;
        }
        // Both ends are inclusive: getRandom(1, 3) draws nextInt(3) in 0..2 and returns 1..3. A
        // max equal to or below min returns min.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
