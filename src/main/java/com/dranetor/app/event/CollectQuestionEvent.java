package com.dranetor.app.event;

/**
 * 问题收藏状态改变事件
 */
public class CollectQuestionEvent {

}
