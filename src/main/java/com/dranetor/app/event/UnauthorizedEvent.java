package com.dranetor.app.event;

/**
 * 未授权事件
 */
public class UnauthorizedEvent {

}
