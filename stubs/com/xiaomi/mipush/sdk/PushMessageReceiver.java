// Stand-in for the Xiaomi MiPush SDK (not served by any registry): the receiver a push reaches. A push broadcast
// (ACTION_RECEIVE_MESSAGE or ACTION_MESSAGE_ARRIVED) carrying a MiPushMessage under MiPushMessage.KEY_MESSAGE is
// handed to onReceiveMessage.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are dropped here; MiPush's receiver also delivers command results.
        if (ACTION_RECEIVE_MESSAGE.equals(action) || ACTION_MESSAGE_ARRIVED.equals(action)) {
            Object message = intent.getSerializableExtra(MiPushMessage.KEY_MESSAGE);
            if (message instanceof MiPushMessage) {
                onReceiveMessage(context, (MiPushMessage) message);
            }
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }
}
