/*
 * Read-only text of one system message, nested inside Notification.
 */
package com.dranetor.app.model;

/**
 * 系统消息
 */
public class SystemMessage {
    private String content;

    public String getContent() { return content; }
}
