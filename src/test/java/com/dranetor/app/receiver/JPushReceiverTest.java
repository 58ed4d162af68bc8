/*
 * Checks that a JPush custom-message broadcast given to JPushReceiver starts JPushDialogActivity,
 * and that this activity then shows an AlertDialog with the push's title and message. The receiver
 * is called directly with the application as its context. The started intent is therefore read
 * from the application's shadow and reused to build the dialog activity.
 */
package com.dranetor.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.dranetor.app.ui.JPushDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    @Test
    public void pushedMessageIsShownOnTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_TITLE, "新的回答");
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "有人回答了你的问题");

        new JPushReceiver().onReceive(app, push);

        // getNextStartedActivity consumes the intent, so this is the one launched by onReceive
        // above.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(JPushDialogActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(JPushDialogActivity.class, started).setup();
        // Runs the tasks queued on the main looper, so a dialog that is posted rather than shown
        // directly in onCreate is also on screen before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新的回答", shadowOf(dialog).getTitle().toString());
        assertEquals("有人回答了你的问题", shadowOf(dialog).getMessage().toString());
    }
}
