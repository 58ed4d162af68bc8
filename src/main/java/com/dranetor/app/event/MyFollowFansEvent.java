/*
 * Event object carrying one public boolean flag, given to its constructor.
 */
package com.dranetor.app.event;

public class MyFollowFansEvent {

    public boolean isFollow;

    public MyFollowFansEvent(boolean isFollow) {
        this.isFollow = isFollow;
    }
}
