/*
 * Data-free event that Auth posts after it stores a wallet in the current user.
 */
package com.dranetor.app.event;

public class UserInfoEvent {
    public UserInfoEvent() {
    }
}
