/*
 * Holds the title and content of a push message. JPushReceiver builds a JSON object with exactly
 * these two keys, so keep the field names in step with those keys.
 */
package com.dranetor.app.model;

/**
 * 推送消息 (fastjson: extra_jpush_message)
 */
public class JPushMessage {
    private String title;
    private String content;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }
}
