/*
 * Carries the followed user, fixed when the event is built.
 */
package com.dranetor.app.event;

import com.dranetor.app.model.User;

/**
 * 关注用户事件
 */
public class FollowingEvent {
    private User user;

    public FollowingEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
