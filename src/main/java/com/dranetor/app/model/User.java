/*
 * Represents a user profile with account, name, avatar, sex, counters, follow state, profile text,
 * follow prices and wallet. It also offers static helpers for the signed-in user. Those helpers
 * all forward to Auth, so User keeps no session state of its own. parse goes through
 * BaseModel.parse and returns null for null or empty JSON.
 */
package com.dranetor.app.model;

import com.dranetor.app.R;

/**
 * 用户 (Serializable: 作为 Intent extra 传递; JSON: extra_user, Auth 的 current_user)
 */
public class User extends BaseModel {
    private String account;
    private String name;
    private String avatar_url;
    private String avatar_thumb_url;
    private String avatar_color;
    /** 0 女, 1 男 */
    private int sex;
    private int age;
    private boolean followed;
    private boolean is_follow_me;
    private String mx_number;
    private String meixue_no;
    private int score;
    private int point;
    private int great_count;
    private int liked_count;
    private int like_king_count;
    /**
     * This count and followers_count are stored apart from the following and followers fields
     * below, each read from its own key. Nothing here keeps the two pairs equal. Of the four, only
     * followers has a setter.
     */
    private int following_count;
    private int followers_count;
    private int following;
    private int followers;
    private int post_count;
    private int view_count;
    private String profile;
    private String profession;
    private String constellation;
    private String bio;
    private String location;
    private String last_online_at;
    private String mipush_alias;
    /**
     * A fixed follow price plus a random range given by its min and max fields, all ints exactly
     * as the server sends them.
     */
    private int follow_price;
    private int random_min_follow_price;
    private int random_max_follow_price;
    /**
     * A nested wallet whose amount is in fen. It is null when the JSON carries no wallet and can
     * be replaced through setWallet.
     */
    private UserWallet wallet;

    public static User parse(String json) {
        return parse(json, User.class);
    }

    public static User getCurrentUser() {
        return Auth.getCurrentUser();
    }

    /**
     * Returns 0 without asking Auth for the id when getCurrentUser is null, so 0 also serves as
     * the signed-out id.
     */
    public static int getCurrentId() {
        return Auth.getCurrentUser() != null ? Auth.getCurrentUserId() : 0;
    }

    public static void setCurrentUser(User user) {
        Auth.setCurrentUser(user);
    }

    public String getAccount() { return account; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getAvatar_url() { return avatar_url; }

    public String getAvatar_thumb_url() { return avatar_thumb_url; }

    public String getAvatar_color() { return avatar_color; }

    public int getSex() { return sex; }

    /**
     * Any value other than 0 gets the male icon. A missing sex key leaves the field at 0, which
     * shows the female icon.
     */
    public int getSexResourceId() {
        return sex == 0 ? R.drawable.icn_female_small : R.drawable.icn_male_small;
    }

    public int getAge() { return age; }

    public boolean isFollowed() { return followed; }

    public void setFollowed(boolean followed) { this.followed = followed; }

    public boolean is_follow_me() { return is_follow_me; }

    public String getMx_number() { return mx_number; }

    public String getMeixue_no() { return meixue_no; }

    public int getScore() { return score; }

    public int getPoint() { return point; }

    public int getGreat_count() { return great_count; }

    public int getLiked_count() { return liked_count; }

    public int getLike_king_count() { return like_king_count; }

    public int getFollowing_count() { return following_count; }

    public int getFollowers_count() { return followers_count; }

    public int getFollowing() { return following; }

    public int getFollowers() { return followers; }

    public void setFollowers(int followers) { this.followers = followers; }

    public int getPost_count() { return post_count; }

    public int getView_count() { return view_count; }

    public String getProfile() { return profile; }

    public String getProfession() { return profession; }

    public String getConstellation() { return constellation; }

    public String getBio() { return bio; }

    public String getLocation() { return location; }

    public String getLast_online_at() { return last_online_at; }

    public String getMipush_alias() { return mipush_alias; }

    public int getFollow_price() { return follow_price; }

    public int getRandom_min_follow_price() { return random_min_follow_price; }

    public int getRandom_max_follow_price() { return random_max_follow_price; }

    public UserWallet getWallet() { return wallet; }

    public void setWallet(UserWallet wallet) { this.wallet = wallet; }
}
