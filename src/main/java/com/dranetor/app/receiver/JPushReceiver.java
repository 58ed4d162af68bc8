/*
 * Turns a JPush custom-message broadcast into a dialog screen. It ignores any other action, and
 * any intent without extras. It copies the push title and message into a JSON object under the
 * keys title and content. It then starts JPushDialogActivity with that string as
 * extra_jpush_message.
 */
package com.dranetor.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.dranetor.app.ui.JPushDialogActivity;

/**
 * JPush 自定义消息：把消息（title、content）交给 JPushDialogActivity 显示。
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) || bundle == null) {
            return;
        }
        JSONObject message = new JSONObject();
        message.put("title", bundle.getString(JPushInterface.EXTRA_TITLE));
        message.put("content", bundle.getString(JPushInterface.EXTRA_MESSAGE));

        Intent dialog = new Intent(context, JPushDialogActivity.class);
        dialog.putExtra("extra_jpush_message", message.toJSONString());
        // A broadcast receiver's context has no activity task, so starting an activity from it
        // needs FLAG_ACTIVITY_NEW_TASK.
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialog);
    }
}
