/*
 * Returns the app-specific external files directory, or the internal one when getExternalFilesDir
 * gives null.
 */
package com.dranetor.app.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * 应用文件目录: 外部存储可用时用外部的, 否则用内部的
     */
    public static File getFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }
}
