package com.dranetor.app.event;

/**
 * 编辑任意事件
 */
public class EditSomethingEvent {

}
