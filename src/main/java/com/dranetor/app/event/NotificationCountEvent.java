/*
 * Carries an unread notification count, fixed at construction.
 */
package com.dranetor.app.event;

/**
 * 未读通知数事件
 */
public class NotificationCountEvent {
    private int count;

    public NotificationCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
