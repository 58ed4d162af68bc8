/*
 * A private message row with sender and receiver ids, the two user objects and the text. Every
 * field has a setter, so a row can be built in code as well as parsed from JSON.
 */
package com.dranetor.app.model;

/**
 * 私信列表项
 */
public class PrivateMessageModel extends BaseModel {
    private int from_user_id;
    private int to_user_id;
    private User from_user;
    private User to_user;
    private String content;

    public int getFrom_user_id() { return from_user_id; }

    public void setFrom_user_id(int from_user_id) { this.from_user_id = from_user_id; }

    public void setTo_user_id(int to_user_id) { this.to_user_id = to_user_id; }

    public User getFrom_user() { return from_user; }

    public void setFrom_user(User from_user) { this.from_user = from_user; }

    public void setTo_user(User to_user) { this.to_user = to_user; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }
}
