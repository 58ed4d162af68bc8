/*
 * Receives pass-through push messages from the Xiaomi push SDK, lets the SDK base class handle
 * each one first, then logs the whole message serialized to JSON under the class-name tag.
 */
package com.dranetor.app.receiver;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = MiPushMessageReceiver.class.getSimpleName();

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        super.onReceiveMessage(context, message);
        Gson gson = new Gson();
        Log.i(TAG, gson.toJson(message));
    }
}
