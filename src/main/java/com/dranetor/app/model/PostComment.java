/*
 * A comment on a post, holding the post, its author, the text and a floor number, all read-only
 * after parsing.
 */
package com.dranetor.app.model;

/**
 * 作品评论
 */
public class PostComment extends BaseModel {
    private Post post;
    private User user;
    private String content;
    private int floor;

    public Post getPost() { return post; }

    public User getUser() { return user; }

    public String getContent() { return content; }

    public int getFloor() { return floor; }
}
