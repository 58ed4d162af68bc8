// Stand-in for the Xiaomi MiPush SDK (not served by any registry): the message a push carries.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    /** Intent extra under which a push broadcast carries its MiPushMessage. */
    public static final String KEY_MESSAGE = "key_message";

    private String messageId;
    private String title;
    private String description;
    private String content;
    private String alias;
    private String topic;
    private boolean passThrough;
    private Map<String, String> extra = new HashMap<>();

    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
    public boolean isPassThrough() { return passThrough; }
    public void setPassThrough(boolean passThrough) { this.passThrough = passThrough; }
    public Map<String, String> getExtra() { return extra; }
    public void setExtra(Map<String, String> extra) { this.extra = extra; }
}
