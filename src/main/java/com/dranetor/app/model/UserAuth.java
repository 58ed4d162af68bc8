/*
 * Holds one user's third-party login details, built from the two string maps that a social SDK
 * sign-in returns. The static parse method picks a platform tag, then reads the unique id, name,
 * avatar and sex from different keys for each platform. It copies those values into a new instance
 * through the setters. An unsupported platform, a null map, a missing or non-numeric expires_in,
 * or a bad WeChat sex code makes it return null instead.
 */
package com.dranetor.app.model;

import com.dranetor.app.util.TextUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 发送第三方登陆参数的Model
 */
public class UserAuth {
    /**
     * These are the values stored in platform; parse maps each supported SHARE_MEDIA value to
     * exactly one of them.
     */
    public static final String PLATFORM_WEIBO = "weibo";
    public static final String PLATFORM_WECHAT = "wechat";
    public static final String PLATFORM_QQ = "qq";

    /**
     * 第三方授权码的有效期限
     */
    private int expires_in;
    /**
     * 第三方登陆流程中所返回的授权码
     */
    private String access_token;
    /**
     * 第三方平台
     * 1) WeChat(微信),  -- > wechat
     * 2) Weibo(微博),   -- > weibo
     * 3) QQ,  -- > qq
     */
    private
    @Platform
    String platform;
    /**
     * 当前用户昵称<br/>
     */
    private String name;
    /**
     * 当前用户性别<br/>
     * 男 -> male <br/>
     * 女 -> female<br/>
     */
    private String sex;

    private String refresh_token;
    private String avatar_url;
    /**
     * The per-platform user key, as chosen in parse: the WeChat unionid, the Weibo uid or the QQ
     * openid.
     */
    private String unique_id;
    /**
     * parse never sets this, so it stays 0 until setUser_id is called.
     */
    private int user_id;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(@Platform String platform) {
        this.platform = platform;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * data supplies the token fields and the Weibo identity, while info supplies the profile
     * fields for WeChat and QQ and is never read for Weibo.
     */
    public static UserAuth parse(SHARE_MEDIA share_media, Map<String, String> data, Map<String, String> info) {
        try {
            String access_token = data.get("access_token");
            String expires_in = data.get("expires_in");
            @Platform
            String platform = "";
            String unique_id = "";
            String name = "";
            String refresh_token = data.get("refresh_token");
            // Sex starts as male, so every Weibo login and any unrecognised code or text ends up
            // male.
            String sex = "male";
            String avatar_url = "";

            if (share_media == SHARE_MEDIA.WEIXIN) {
                platform = PLATFORM_WECHAT;
                unique_id = data.get("unionid");
                avatar_url = info.get("headimgurl");
                name = info.get("nickname");
                // A missing or non-numeric sex makes Integer.parseInt throw NumberFormatException,
                // which is caught below. For example, "1" gives male, "0" gives female, and "2"
                // keeps the default male.
                int sex_id = Integer.parseInt(info.get("sex"));
                if (sex_id == 1) {
                    sex = "male";
                } else if (sex_id == 0) {
                    sex = "female";
                }
            } else if (share_media == SHARE_MEDIA.SINA) {
                platform = PLATFORM_WEIBO;
                unique_id = data.get("uid");
                name = data.get("userName");
            } else if (share_media == SHARE_MEDIA.QQ) {
                platform = PLATFORM_QQ;
                unique_id = data.get("openid");
                avatar_url = info.get("profile_image_url");
                name = info.get("screen_name");
                String gender = info.get("gender");
                // QQ gives gender as Chinese text; an empty value or any other text keeps the
                // default.
                if (!TextUtils.isEmpty(gender)) {
                    if (gender.equals("男")) {
                        sex = "male";
                    } else if (gender.equals("女")) {
                        sex = "female";
                    }
                }
            } else {
                return null;
            }

            UserAuth userAuth = new UserAuth();
            userAuth.setPlatform(platform);
            userAuth.setUnique_id(unique_id);
            userAuth.setAccess_token(access_token);
            // expires_in is required: a null or non-integer value throws here and the whole result
            // becomes null, even though the platform and id were already set.
            userAuth.setExpires_in(Integer.parseInt(expires_in));
            userAuth.setRefresh_token(refresh_token);
            userAuth.setName(name);
            userAuth.setAvatar_url(avatar_url);
            userAuth.setSex(sex);

            return userAuth;
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

    }

    public @interface Platform {
    }

}
