/*
 * Feeds a MiPush receive-message broadcast straight into MiPushMessageReceiver.onReceive. The test
 * passes when any log line under the tag "MiPushMessageReceiver" contains the message content,
 * which shows that the message reached the receiver's handler.
 */
package com.dranetor.app.receiver;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MiPushMessageReceiverTest {

    @Test
    public void pushedMessageReachesOnReceiveMessage() {
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("m1");
        message.setTitle("通知");
        message.setContent("你关注的问题有了新回答");
        Intent push = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        push.putExtra(MiPushMessage.KEY_MESSAGE, message);

        new MiPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), push);

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiPushMessageReceiver")) {
            // The OR over every log item means a single matching line is enough, whatever else is
            // logged and in whatever order.
            logged |= item.msg.contains("你关注的问题有了新回答");
        }
        assertTrue(logged);
    }
}
