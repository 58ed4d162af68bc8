/*
 * A subscription made of a type string and a Category. Both fields are settable, so a subscription
 * can be built in code.
 */
package com.dranetor.app.model;

/**
 * 用户订阅 (type "category": 订阅一个分类)
 */
public class UserSubscribe extends BaseModel {
    private String type;
    private Category category;

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public Category getCategory() { return category; }

    public void setCategory(Category category) { this.category = category; }
}
