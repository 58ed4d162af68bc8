/*
 * Two read-only flags returned by a dislike action.
 */
package com.dranetor.app.model;

/**
 * 踩的结果
 */
public class Dislike {
    private boolean disliked;
    private boolean is_first;

    public boolean isDisliked() { return disliked; }

    public boolean is_first() { return is_first; }
}
