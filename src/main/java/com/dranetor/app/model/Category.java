/*
 * A plain serializable id and name pair. Being Serializable lets models that hold it, such as Post
 * and Event, be serialized as a whole.
 */
package com.dranetor.app.model;

import java.io.Serializable;

/**
 * 分类
 */
public class Category implements Serializable {
    private int id;
    private String name;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
