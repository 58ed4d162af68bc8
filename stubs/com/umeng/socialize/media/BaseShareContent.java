// Stand-in for the Umeng social SDK (old API): the share content common to every platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
    private String mShareContent;
    private String mTitle;
    private String mTargetUrl;
    private UMediaObject mShareMedia;

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public void setShareMedia(UMediaObject media) {
        mShareMedia = media;
    }
}
