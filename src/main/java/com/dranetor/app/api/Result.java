/*
 * Gson fills the fields by name from a v1 answer; the type of data comes from the Result type that
 * the Call declares.
 */
package com.dranetor.app.api;

/**
 * 新接口(v1, retrofit 2)的结果:
 * {"status":"success"|"error"|"unauthorized", "data":..., "errors":"...", "pagination":{...}}
 */
public class Result<T> {
    private String status;
    private T data;
    private String errors;
    private Pagination pagination;

    /**
     * The constant is written first, so a missing status yields false instead of throwing.
     */
    public boolean isSuccess() { return "success".equals(status); }

    public boolean isUnauthorized() { return "unauthorized".equals(status); }

    public String getStatus() { return status; }

    public T getData() { return data; }

    public String getErrors() { return errors; }

    public Pagination getPagination() { return pagination; }
}
