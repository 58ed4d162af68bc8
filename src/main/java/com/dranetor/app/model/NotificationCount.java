/*
 * Plain holder of notification counters, mostly as a total and an unread pair per kind:
 * private_message, message, post_recomment, post_at, system, user_follow, post_like, post_comment
 * and an overall all pair. Every accessor reads or writes its own int field with no validation or
 * derivation. The all totals are therefore not computed from the per-kind numbers here, and each
 * value is whatever was last set, or 0 when never set.
 */
package com.dranetor.app.model;

public class NotificationCount {

    /**
     * Private message total and unread count; their accessors sit at the bottom of the class.
     */
    private int private_message_count;
    private int private_message_unread_count;

    /**
     * These accessors come before the declarations of message_count and message_unread_count
     * further down, which Java allows inside a class body.
     */
    public int getMessage_count() {
        return message_count;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    public int getMessage_unread_count() {
        return message_unread_count;
    }

    public void setMessage_unread_count(int message_unread_count) {
        this.message_unread_count = message_unread_count;
    }

    /**
     * General message counters, separate from the private message pair declared first.
     */
    private int message_count;
    private int message_unread_count;
    private int post_recomment_count;
    private int post_recomment_unread_count;
    private int post_at_count;
    private int post_at_unread_count;
    /**
     * Overall counters, kept as their own fields and never summed from the others in this class.
     */
    private int all_count;
    private int all_unread_count;
    /**
     * From here on, each pair declares its unread field before its total, unlike the pairs above.
     */
    private int system_unread_count;
    private int system_count;
    private int user_follow_unread_count;
    private int user_follow_count;
    private int post_like_unread_count;
    private int post_like_count;
    private int post_comment_unread_count;
    private int post_comment_count;


    /**
     * The getters and setters below return and assign fields unchanged, so negative or
     * inconsistent values, such as unread above total, are kept as given.
     */
    public int getPost_recomment_count() {
        return post_recomment_count;
    }

    public void setPost_recomment_count(int post_recomment_count) {
        this.post_recomment_count = post_recomment_count;
    }

    public int getPost_recomment_unread_count() {
        return post_recomment_unread_count;
    }

    public void setPost_recomment_unread_count(int post_recomment_unread_count) {
        this.post_recomment_unread_count = post_recomment_unread_count;
    }

    public int getPost_at_count() {
        return post_at_count;
    }

    public void setPost_at_count(int post_at_count) {
        this.post_at_count = post_at_count;
    }

    public int getPost_at_unread_count() {
        return post_at_unread_count;
    }

    public void setPost_at_unread_count(int post_at_unread_count) {
        this.post_at_unread_count = post_at_unread_count;
    }

    public int getAll_count() {
        return all_count;
    }

    public void setAll_count(int all_count) {
        this.all_count = all_count;
    }

    public int getAll_unread_count() {
        return all_unread_count;
    }

    public void setAll_unread_count(int all_unread_count) {
        this.all_unread_count = all_unread_count;
    }

    public int getSystem_count() {
        return system_count;
    }

    public void setSystem_count(int system_count) {
        this.system_count = system_count;
    }

    public int getSystem_unread_count() {
        return system_unread_count;
    }

    public void setSystem_unread_count(int system_unread_count) {
        this.system_unread_count = system_unread_count;
    }

    public int getUser_follow_count() {
        return user_follow_count;
    }

    public void setUser_follow_count(int user_follow_count) {
        this.user_follow_count = user_follow_count;
    }

    public int getUser_follow_unread_count() {
        return user_follow_unread_count;
    }

    public void setUser_follow_unread_count(int user_follow_unread_count) {
        this.user_follow_unread_count = user_follow_unread_count;
    }

    public int getPost_like_count() {
        return post_like_count;
    }

    public void setPost_like_count(int post_like_count) {
        this.post_like_count = post_like_count;
    }

    public int getPost_like_unread_count() {
        return post_like_unread_count;
    }

    public void setPost_like_unread_count(int post_like_unread_count) {
        this.post_like_unread_count = post_like_unread_count;
    }

    public int getPost_comment_count() {
        return post_comment_count;
    }

    public void setPost_comment_count(int post_comment_count) {
        this.post_comment_count = post_comment_count;
    }

    public int getPost_comment_unread_count() {
        return post_comment_unread_count;
    }

    public void setPost_comment_unread_count(int post_comment_unread_count) {
        this.post_comment_unread_count = post_comment_unread_count;
    }


    /**
     * Private message accessors, grouped apart from the other pairs.
     */
    public int getPrivate_message_count() {
        return private_message_count;
    }

    public void setPrivate_message_count(int private_message_count) {
        this.private_message_count = private_message_count;
    }

    public int getPrivate_message_unread_count() {
        return private_message_unread_count;
    }

    public void setPrivate_message_unread_count(int private_message_unread_count) {
        this.private_message_unread_count = private_message_unread_count;
    }
}
