package com.dranetor.app.ui;

import static com.dranetor.app.ui.base.MainLooper.settle;
import static com.dranetor.app.ui.base.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.dranetor.app.Backend;
import com.dranetor.app.R;
import com.dranetor.app.api.ApiClient;
import com.dranetor.app.api.Result;
import com.dranetor.app.model.Conversation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.ApiServer;

/** The conversation with a user: newest page first, older pages put in front, a message sent at the end. */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageActivityTest {
    private ApiServer server;
    private ApiServer.Account me;

    @After
    public void tearDown() {
        server.stop();
    }

    /** 小红 has sent 小明 25 messages; 小明, logged in, opens the conversation as NotificationConversationActivity does. */
    private PrivateMessageActivity open() throws Exception {
        // The server starts here instead of in a @Before, because each test needs these messages
        // sent first.
        server = Backend.start();
        me = Backend.account(server, "13800000001", "secret1", "小明");
        ApiServer.Account other = Backend.account(server, "13800000002", "secret2", "小红");
        Backend.login("13800000002", "secret2");
        // Sent oldest to newest, so m0 is the oldest and m24 the newest.
        for (int i = 0; i < 25; i++) {
            ApiClient.getService().sendMessage(me.id, "m" + i).execute();
        }
        Backend.login("13800000001", "secret1");
        Intent intent = new Intent().putExtra("extra_user_id", other.id).putExtra("extra_user_name", other.name)
                .putExtra("extra_user", server.userJson(other, me).toString());
        PrivateMessageActivity a = Robolectric.buildActivity(PrivateMessageActivity.class, intent).setup().get();
        // The first page holds 20 messages.
        waitUntil(() -> a.getItemCount() >= 20);
        return a;
    }

    @Test
    public void pageByPageThenSend() throws Exception {
        PrivateMessageActivity a = open();
        assertEquals("小红", a.getTitle().toString());
        // The newest 20 of 25 are m5 to m24, shown oldest at the top.
        assertEquals("m5", a.getItem(0).getContent());
        assertEquals("m24", a.getItem(19).getContent());

        a.onRefresh(); // pulled down: the older page
        // The older page puts m0 to m4 in front, for 25 in all.
        waitUntil(() -> a.getItemCount() == 25);
        assertEquals("m0", a.getItem(0).getContent());
        assertEquals("m24", a.getItem(24).getContent());

        ((EditText) a.findViewById(R.id.edit_content)).setText("你好");
        a.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> a.getItemCount() == 26);
        assertEquals("你好", a.getItem(25).getContent());
        assertEquals(me.id, a.getItem(25).getFrom_user_id());
        // The conversation list's last message is the one just sent.
        Result<ArrayList<Conversation>> conversations = ApiClient.getService().listConversations().execute().body();
        assertEquals("你好", conversations.getData().get(0).getLast_message().getContent());
    }

    /** Logged out (in the settings) and back to the screen: the send and the older page meet the server's 401; logged in again, nothing is skipped. */
    @Test
    public void afterLogoutAndLoginNoPageIsSkipped() throws Exception {
        PrivateMessageActivity a = open();

        Backend.logout(a);
        ((EditText) a.findViewById(R.id.edit_content)).setText("你好");
        a.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        a.onRefresh(); // pulled down: the older page, refused
        settle();
        // Still 20: a refused page adds nothing.
        assertEquals(20, a.getItemCount());

        Backend.login("13800000001", "secret1");
        a.onRefresh();
        // Logged in again, the same older page loads, not the one after it, so m0 is back at the
        // top.
        waitUntil(() -> a.getItemCount() == 25);
        assertEquals("m0", a.getItem(0).getContent());
    }
}
