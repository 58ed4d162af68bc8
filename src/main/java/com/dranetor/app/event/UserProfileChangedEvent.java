package com.dranetor.app.event;

/**
 * 用户个人资料更改事件
 */
public class UserProfileChangedEvent {

}
