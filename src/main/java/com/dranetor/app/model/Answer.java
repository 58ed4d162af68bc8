/*
 * Holds one answer to a question as the server sends it, with id, created_at and the JSON helpers
 * inherited from BaseModel. Every field has a getter and none has a setter, so values enter only
 * through deserialization. A key missing from the JSON leaves its field at the Java default: 0,
 * 0.0, false or null.
 */
package com.dranetor.app.model;

/**
 * 回答 (status 0: 已屏蔽; is_true 1: 已采纳)
 */
public class Answer extends BaseModel {
    /**
     * The author's numeric id sits beside the nested user object. Each is read from its own key,
     * so one can be filled while the other is not.
     */
    private int user_id;
    private User user;
    private int question_id;
    private Question question;
    private String content;
    private int floor;
    private int reply_floor;
    private String to_user_name;
    private String image_url;
    private String image_thumb_url;
    private String recorder;
    private int record_time;
    private String area;
    private double longitude;
    private double latitude;
    private int status;
    private int is_true;
    private int is_great;
    private boolean liked;
    private int like_count;
    /**
     * This is the server's string as sent; nothing here parses it as a date.
     */
    private String date_or_time;

    public int getUser_id() { return user_id; }

    public User getUser() { return user; }

    public int getQuestion_id() { return question_id; }

    public Question getQuestion() { return question; }

    public String getContent() { return content; }

    public int getFloor() { return floor; }

    public int getReply_floor() { return reply_floor; }

    public String getTo_user_name() { return to_user_name; }

    public String getImage_url() { return image_url; }

    public String getImage_thumb_url() { return image_thumb_url; }

    public String getRecorder() { return recorder; }

    public int getRecord_time() { return record_time; }

    public String getArea() { return area; }

    public double getLongitude() { return longitude; }

    public double getLatitude() { return latitude; }

    public int getStatus() { return status; }

    public int getIs_true() { return is_true; }

    public int getIs_great() { return is_great; }

    public boolean isLiked() { return liked; }

    public int getLike_count() { return like_count; }

    public String getDate_or_time() { return date_or_time; }
}
