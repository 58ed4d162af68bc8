package com.dranetor.app.event;

/**
 * 关注用户事件
 */
public class FollowUserEvent {

}
