package com.dranetor.app.logic;

/**
 * 手机绑定事件
 */
public class MobileBindingEvent {

}
