/*
 * Callback pairing a typed success result with a failure code and message.
 */
package com.dranetor.app.logic;

public interface LogicCallback<T>{
    public void success(T result);

    public void failure(int code, String msg);
}
