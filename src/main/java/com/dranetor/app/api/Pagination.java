/*
 * Gson fills these fields from a result's pagination object; the field names match its JSON keys.
 */
package com.dranetor.app.api;

/**
 * 分页信息 (页码从 1 开始)
 */
public class Pagination {
    private int current_page;
    private int last_page;

    public int getCurrent_page() { return current_page; }

    public int getLast_page() { return last_page; }
}
