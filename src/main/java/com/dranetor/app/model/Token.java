package com.dranetor.app.model;

/**
 * 七牛上传凭证 (taketoken 直接返回, 无 Result 包装)
 */
public class Token {
    private String token;

    public String getToken() { return token; }
}
