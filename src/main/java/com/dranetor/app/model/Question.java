/*
 * Models a question with author, topic, text, cover images, video, location, counters and flags.
 * It also keeps the question being edited in AppConfig. getEditQuestion reads the JSON string
 * stored under edit_question and parses it. saveEditQuestion writes question.toJSONString() under
 * that same key.
 */
package com.dranetor.app.model;

import com.dranetor.app.AppConfig;

import java.util.List;

/**
 * 问题 (JSON: question_detail, draft; 编辑中的问题存于 AppConfig "edit_question")
 */
public class Question extends BaseModel {
    private static final String KEY_EDIT_QUESTION = "edit_question";

    private User user;
    private String user_name;
    /**
     * The numeric topic id sits beside the topic name in type. Only type_id has a setter, so an
     * edit changes the id and leaves the name as parsed.
     */
    private int type_id;
    private String type;
    private String content;
    private String cover_url;
    private String cover_thumb_url;
    /**
     * Extra cover images, separate from cover_url and cover_thumb_url. The list stays null if the
     * JSON has no such key.
     */
    private List<QuestionImage> cover_libraries;
    private String video;
    private String area;
    private double longitude;
    private double latitude;
    /**
     * The like and dislike counts and their flags each have their own setter and are independent.
     * Toggling liked does not touch like_count.
     */
    private int like_count;
    private int dislike_count;
    private boolean liked;
    private boolean disliked;
    private boolean collected;
    private int read_count;
    private int answer_count;
    private int is_great;
    private String date_or_time;
    private String updated_at;

    public static Question parseObject(String json) {
        return parse(json, Question.class);
    }

    /**
     * When the stored value is absent and the empty default comes back, parse returns null, so
     * callers must handle a null question.
     */
    public static Question getEditQuestion() {
        return parseObject(AppConfig.getString(KEY_EDIT_QUESTION, ""));
    }

    /**
     * Serializes the whole object, including the inherited id and created_at. A null argument
     * throws NullPointerException.
     */
    public static void saveEditQuestion(Question question) {
        AppConfig.putString(KEY_EDIT_QUESTION, question.toJSONString());
    }

    public User getUser() { return user; }

    public String getUser_name() { return user_name; }

    public int getType_id() { return type_id; }

    public void setType_id(int type_id) { this.type_id = type_id; }

    public String getType() { return type; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getCover_url() { return cover_url; }

    public void setCover_url(String cover_url) { this.cover_url = cover_url; }

    public String getCover_thumb_url() { return cover_thumb_url; }

    public List<QuestionImage> getCover_libraries() { return cover_libraries; }

    public String getVideo() { return video; }

    public void setVideo(String video) { this.video = video; }

    public String getArea() { return area; }

    public void setArea(String area) { this.area = area; }

    public double getLongitude() { return longitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public double getLatitude() { return latitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public int getLike_count() { return like_count; }

    public void setLike_count(int like_count) { this.like_count = like_count; }

    public int getDislike_count() { return dislike_count; }

    public void setDislike_count(int dislike_count) { this.dislike_count = dislike_count; }

    public boolean isLiked() { return liked; }

    public void setLiked(boolean liked) { this.liked = liked; }

    public boolean isDisliked() { return disliked; }

    public void setDisliked(boolean disliked) { this.disliked = disliked; }

    public boolean isCollected() { return collected; }

    public void setCollected(boolean collected) { this.collected = collected; }

    public int getRead_count() { return read_count; }

    public int getAnswer_count() { return answer_count; }

    public int getIs_great() { return is_great; }

    public String getDate_or_time() { return date_or_time; }

    public String getUpdated_at() { return updated_at; }
}
