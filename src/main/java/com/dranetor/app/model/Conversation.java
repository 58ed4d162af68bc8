/*
 * Plain data holder for one conversation: the owner's user id, the other user as both an id and a
 * User object, an unread count and the last Message. Each getter and setter only reads or writes
 * its own field, with no checks, so to_user_id and to_user are not kept in step by this class.
 */
package com.dranetor.app.model;

public class Conversation extends BaseModel {
    private int user_id;
    private User to_user;
    private int unread_count;
    private Message last_message;
    private int to_user_id;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public User getTo_user() {
        return to_user;
    }

    public void setTo_user(User to_user) {
        this.to_user = to_user;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public Message getLast_message() {
        return last_message;
    }

    public void setLast_message(Message last_message) {
        this.last_message = last_message;
    }

    public int getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(int to_user_id) {
        this.to_user_id = to_user_id;
    }

}
