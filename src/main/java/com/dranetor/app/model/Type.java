/*
 * Read-only id and name of one question topic.
 */
package com.dranetor.app.model;

/**
 * 问题话题
 */
public class Type {
    private int id;
    private String name;

    public int getId() { return id; }

    public String getName() { return name; }
}
