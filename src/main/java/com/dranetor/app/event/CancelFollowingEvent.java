/*
 * Carries the user who was unfollowed; the user is fixed when the event is built.
 */
package com.dranetor.app.event;

import com.dranetor.app.model.User;

/**
 * 取消关注用户事件
 */
public class CancelFollowingEvent {
    private User user;

    public CancelFollowingEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
