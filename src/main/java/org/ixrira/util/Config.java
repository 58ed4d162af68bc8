/*
 * Each call forwards unchanged to the matching static PreferenceUtils method; nothing is cached
 * here.
 */
package org.ixrira.util;

import cn.ixrira.util.PreferenceUtils;

/**
 * 设置存储 (库的新名字): 与 cn.ixrira.util.PreferenceUtils 是同一个存储
 */
public class Config {

    public static String getString(String key, String defValue) {
        return PreferenceUtils.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        PreferenceUtils.putString(key, value);
    }
}
