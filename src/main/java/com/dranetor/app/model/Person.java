/*
 * Read-only view of a poll participant: id, name, avatar, follow flag, an int score and a
 * similarity kept as a string. It does not extend BaseModel, so it has no created_at or
 * toJSONString.
 */
package com.dranetor.app.model;

/**
 * 投票参与者 (美之答主 / 品位相似)
 */
public class Person {
    private int id;
    private String name;
    private String avatar_url;
    private boolean followed;
    private int score;
    private String similarity;

    public int getId() { return id; }

    public String getName() { return name; }

    public String getAvatar_url() { return avatar_url; }

    public boolean isFollowed() { return followed; }

    public int getScore() { return score; }

    public String getSimilarity() { return similarity; }
}
