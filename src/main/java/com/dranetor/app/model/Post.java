/*
 * Represents a post with its author, category, type, text, images, location, flags and counters.
 * The static parse delegates to BaseModel.parse, so it yields null for null or empty JSON. The
 * liked, disliked and favorited flags and the like, dislike, comment and favorite counters all
 * have setters, so screens can update a parsed Post in place. Nothing here keeps a flag and its
 * counter in step. A caller that sets liked must therefore adjust like_count itself.
 */
package com.dranetor.app.model;

import java.util.ArrayList;

/**
 * 作品 (JSON: extra_post)
 */
public class Post extends BaseModel {
    private String uuid;
    private int user_id;
    private User user;
    private Category category;
    private String type;
    private String content;
    /**
     * This is held apart from items, and nothing here ties it to an entry in that list.
     */
    private PostItem cover_post_item;
    private ArrayList<PostItem> items;
    /**
     * This is its own server value, not derived from items. items is null when the JSON omits it.
     */
    private int item_count;
    private String location;
    private double longitude;
    private double latitude;
    private boolean liked;
    private boolean disliked;
    private int like_count;
    private int dislike_count;
    private int comment_count;
    private boolean favorited;
    private int favorite_count;
    private int event_post_no;

    public static Post parse(String json) {
        return parse(json, Post.class);
    }

    public String getUuid() { return uuid; }

    public int getUser_id() { return user_id; }

    public User getUser() { return user; }

    public Category getCategory() { return category; }

    public String getType() { return type; }

    public String getContent() { return content; }

    public PostItem getCover_post_item() { return cover_post_item; }

    public ArrayList<PostItem> getItems() { return items; }

    public int getItem_count() { return item_count; }

    public String getLocation() { return location; }

    public double getLongitude() { return longitude; }

    public double getLatitude() { return latitude; }

    public boolean isLiked() { return liked; }

    public void setLiked(boolean liked) { this.liked = liked; }

    public boolean isDisliked() { return disliked; }

    public void setDisliked(boolean disliked) { this.disliked = disliked; }

    public int getLike_count() { return like_count; }

    public void setLike_count(int like_count) { this.like_count = like_count; }

    public int getDislike_count() { return dislike_count; }

    public void setDislike_count(int dislike_count) { this.dislike_count = dislike_count; }

    public int getComment_count() { return comment_count; }

    public void setComment_count(int comment_count) { this.comment_count = comment_count; }

    public boolean isFavorited() { return favorited; }

    public void setFavorited(boolean favorited) { this.favorited = favorited; }

    public int getFavorite_count() { return favorite_count; }

    public void setFavorite_count(int favorite_count) { this.favorite_count = favorite_count; }

    public int getEvent_post_no() { return event_post_no; }
}
