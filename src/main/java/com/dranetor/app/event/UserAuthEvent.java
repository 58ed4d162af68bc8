/*
 * Carries one action code, fixed at construction; the codes are listed on the class.
 */
package com.dranetor.app.event;

/**
 * 用户认证事件: 1 注册, 2 登录(或设置当前用户), 3 退出登录, 4 认证失效(关闭需要登录的对话框)
 */
public class UserAuthEvent {
    private int action;

    public UserAuthEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
