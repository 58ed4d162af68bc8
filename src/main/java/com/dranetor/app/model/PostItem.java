/*
 * Full and thumbnail URL of one image. It is Serializable so the ArrayList of them inside a Post
 * can be serialized too.
 */
package com.dranetor.app.model;

import java.io.Serializable;

/**
 * 作品中的一张图片
 */
public class PostItem implements Serializable {
    private String image_url;
    private String image_thumb_url;

    public String getImage_url() { return image_url; }

    public String getImage_thumb_url() { return image_thumb_url; }
}
