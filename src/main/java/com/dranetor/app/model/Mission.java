/*
 * A task with category, location, end time and text. The amount is an int in fen, so 1250 means
 * 12.50 yuan.
 */
package com.dranetor.app.model;

/**
 * 任务, 金额单位: 分
 */
public class Mission extends BaseModel {
    private Category category;
    private String location;
    private int amount;
    private String end_at;
    private String content;

    public Category getCategory() { return category; }

    public String getLocation() { return location; }

    public int getAmount() { return amount; }

    public String getEnd_at() { return end_at; }

    public String getContent() { return content; }
}
