/*
 * Shows a map location. It first sends an explicit intent to the AMap app's URI scheme. If no
 * activity handles that, it loads AMap's mobile web page in the in-app browser with the place name
 * as the title.
 */
package com.dranetor.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dranetor.app.ui.BrowserActivity;

public class AMapUtils {

    /**
     * 用高德地图 App 显示位置, 未安装时用网页版高德地图
     */
    public static void jumpToAMap(Context context, double longitude, double latitude, String name) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Both URIs put latitude before longitude.
            intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=DemoApp&poiname=" + name + "&lat=" + latitude + "&lon=" + longitude + "&dev=0"));
            // Pinning the package makes startActivity throw ActivityNotFoundException when that
            // app is not installed, and the catch block then opens the web fallback.
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra(BrowserActivity.EXTRA_TITLE, name);
            intent.putExtra(BrowserActivity.EXTRA_URL, "http://m.amap.com/?q=" + latitude + "," + longitude + "&name=" + name + "&dev=0");
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
