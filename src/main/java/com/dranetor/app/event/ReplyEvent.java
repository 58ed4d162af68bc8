package com.dranetor.app.event;

/**
 * 回答事件
 */
public class ReplyEvent {

}
