/*
 * Carries the post whose like or dislike changed, fixed at construction.
 */
package com.dranetor.app.event;

import com.dranetor.app.model.Post;

/**
 * 帖子点赞/踩事件
 */
public class PostLikeOrDislikeEvent {
    private Post post;

    public PostLikeOrDislikeEvent(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }
}
