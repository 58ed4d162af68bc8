/*
 * Event object that pairs an action code (created, deleted, updated, unfavorite, favorite) with a
 * Post or with only a post id. The Post constructor copies the id from a non-null post; otherwise
 * post_id stays as given.
 */
package com.dranetor.app.event;

import com.dranetor.app.model.Post;

public class PostEvent {
    public static final int ACTION_CREATED = 1;
    public static final int ACTION_DELETED = 2;
    public static final int ACTION_UPDATED = 3;
    public static final int ACTION_UNFAVORITE = 4;
    public static final int ACTION_FAVORITE = 5;
    private @Action
    int action;
    private Post post;
    private int post_id = 0;

    public PostEvent(@Action int action, int post_id) {
        this.action = action;
        this.post_id = post_id;
    }

    public PostEvent(@Action int action, Post post) {
        this.action = action;
        this.post = post;
        if (this.post != null) {
            this.post_id = post.getId();
        }
    }

    public int getAction() {
        return action;
    }

    public void setAction(@Action int action) {
        this.action = action;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public int getPostId() {
        // An id of 0 counts as unset, so a post attached later through setPost still supplies its
        // id.
        if (post_id == 0 && post != null) {
            return post.getId();
        }
        return post_id;
    }

    public void setPostId(int post_id) {
        this.post_id = post_id;
    }

    public @interface Action {
    }
}
