package com.dranetor.app.model;

/**
 * 旧接口(api/v3, retrofit 1)的结果: {"code":0, "msg":"...", "data":...}; code 0 为成功
 */
public class Result<T> {
    private int code = -1;
    private String msg = "没有数据";
    private T data;

    public boolean isSuccess() { return code == 0; }

    public int getCode() { return code; }

    public String getMsg() { return msg; }

    public T getData() { return data; }
}
