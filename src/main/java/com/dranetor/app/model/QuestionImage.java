/*
 * Read-only pair of image URLs whose names match the cover fields on Question.
 */
package com.dranetor.app.model;

import java.io.Serializable;

/**
 * 问题的一张图片 (整个列表作为 Serializable 放入 Intent)
 */
public class QuestionImage implements Serializable {
    private String cover_url;
    private String cover_thumb_url;

    public String getCover_url() { return cover_url; }

    public String getCover_thumb_url() { return cover_thumb_url; }
}
