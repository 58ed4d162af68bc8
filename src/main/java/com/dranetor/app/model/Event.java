/*
 * Describes an event with text, images, city, organizer, category, end time and post count. The
 * static parse returns null for null or empty JSON. Only favorited has a setter, so it is the one
 * field callers can change after parsing. All other fields stay as the server sent them.
 */
package com.dranetor.app.model;

/**
 * 活动 (JSON: extra_event)
 */
public class Event extends BaseModel {
    private String title;
    private String content;
    private String image_url;
    private String image_thumb_url;
    private String city;
    private String organizer;
    private Category category;
    private String end_at;
    private int post_count;
    private boolean favorited;
    private boolean has_expired;

    public static Event parse(String json) {
        return parse(json, Event.class);
    }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public String getImage_url() { return image_url; }

    public String getImage_thumb_url() { return image_thumb_url; }

    public String getCity() { return city; }

    public String getOrganizer() { return organizer; }

    public Category getCategory() { return category; }

    /**
     * Nothing here compares this string with the clock; has_expired is a separate server flag.
     */
    public String getEnd_at() { return end_at; }

    public int getPost_count() { return post_count; }

    public boolean isFavorited() { return favorited; }

    public void setFavorited(boolean favorited) { this.favorited = favorited; }

    public boolean isHas_expired() { return has_expired; }
}
