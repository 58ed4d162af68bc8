package com.dranetor.app.event;

/**
 * 问题发布事件
 */
public class PublishDraftEvent {

}
