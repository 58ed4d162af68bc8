package com.dranetor.app.event;

/**
 * 用户登出事件
 */
public class UserLogoutEvent {

}
