/*
 * One notification with read state, title, text, sender, date string and slots for the related
 * object: a post, a post comment, a user, an answer or a system message. The slots are independent
 * nullable references, so readers must check which one is set. Only unread can be changed after
 * parsing, for example by marking it read locally.
 */
package com.dranetor.app.model;

/**
 * 通知 (新: post_at, post_comment, post_like, user_follow, system; 旧: 回答, 系统消息)
 */
public class Notification extends BaseModel {
    private boolean unread;
    private String title;
    private String content;
    private User from_user;
    private Post post;
    private PostComment post_comment;
    private User user;
    private Answer answer;
    private SystemMessage system_message;
    private String date_or_time;

    public boolean isUnread() { return unread; }

    public void setUnread(boolean unread) { this.unread = unread; }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public User getFrom_user() { return from_user; }

    public Post getPost() { return post; }

    public PostComment getPost_comment() { return post_comment; }

    public User getUser() { return user; }

    public Answer getAnswer() { return answer; }

    public SystemMessage getSystem_message() { return system_message; }

    public String getDate_or_time() { return date_or_time; }
}
