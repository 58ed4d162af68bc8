/*
 * A message with its text, plus the inherited id and created time.
 */
package com.dranetor.app.model;

/**
 * 私信 (会话的最后一条, 发送私信的结果)
 */
public class Message extends BaseModel {
    private String content;

    public String getContent() { return content; }
}
