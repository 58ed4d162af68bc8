/*
 * Abstract result carrying a code, message, success flag and typed data, all supplied by
 * subclasses.
 */
package cn.ixrira.api;

/**
 * 表示一个结果类型
 *
 * @param <D> 数据类型
 */
public abstract class Result<D> {
    public abstract int getResultCode();

    public abstract String getResultMessage();

    public abstract boolean isSuccess();

    public abstract D getData();
}
