// Stand-in for the JPush SDK (not served by any registry). No push server can be reached here, so init registers
// nothing; a custom message reaches the app as the broadcast ACTION_MESSAGE_RECEIVED with EXTRA_TITLE and
// EXTRA_MESSAGE (the app's receiver.JPushReceiver handles it).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
