// Stand-in for the Xiaomi MiPush SDK (not served by any registry): the message a push carries (the app logs it whole).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    /** Intent extra under which a push broadcast carries its MiPushMessage. */
    public static final String KEY_MESSAGE = "key_message";

    private String messageId;
    private String title;
    private String content;

    public void setMessageId(String messageId) { this.messageId = messageId; }
    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
}
