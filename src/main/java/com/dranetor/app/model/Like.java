/*
 * Two read-only flags returned by a like action.
 */
package com.dranetor.app.model;

/**
 * 点赞结果
 */
public class Like {
    private boolean liked;
    private boolean is_first;

    public boolean isLiked() { return liked; }

    public boolean is_first() { return is_first; }
}
