// Stand-in for the Umeng social SDK (old API): the share content common to every platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
    public void setShareContent(String content) {
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String url) {
    }

    public void setShareMedia(UMediaObject media) {
    }
}
