/*
 * Builds share content for WeChat chat, WeChat Moments, Sina Weibo and QQ and posts it through one
 * static Umeng social controller. Each share method registers an SSO handler on the controller's
 * config, then fills a platform content object with text, a title, an image and an optional target
 * URL. Each passes that object to startShare, which posts it and maps the status code onto a
 * ShareCallback. The hosting activity must forward its results to onActivityResult so that SSO
 * authorization can finish.
 */
package com.dranetor.app.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dranetor.app.R;
import com.dranetor.app.util.TextUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class SharingLogic {

    public static final String TAG = SharingLogic.class.getSimpleName();

    /**
     * One controller is created when the class loads and is shared by every method. The static
     * block turns off the SDK's toast only if the factory returned a controller.
     */
    private static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    static {
        if (mController != null) {
            mController.getConfig().closeToast();
        }
    }

    /**
     * Receives the outcome of startShare. Success means status 200; any other code is passed to
     * onShareFailure unchanged.
     */
    public interface ShareCallback {
        void onShareSuccess();
        void onShareFailure(int statusCode);
    }

    /**
     * 响应SSO授权回调
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code selects an SSO handler registered by one of the share methods. If no
        // handler matches that code, the result is ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public static void shareToWeixin(final Context context, final String content, final String image,
                                     final String shareUrl, final ShareCallback callback) {
        // 微信
        UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        // The handler is added to the SDK and set on the config before the content is built and
        // posted.
        wxHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(wxHandler);

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 要分享的文字内容
        weixinContent.setShareContent(content);
        // 分享标题
        weixinContent.setTitle(context.getString(R.string.share_to_title));

        // 要分享的图片
        if (!TextUtils.isEmpty(image)) {
            weixinContent.setShareMedia(new UMImage(context, image));
        } else {
            // When TextUtils.isEmpty reports the image string empty, the launcher icon drawable is
            // used instead. Each share method repeats this fallback.
            weixinContent.setShareMedia(new UMImage(context, R.drawable.ic_launcher));
        }


        // 要跳转的URL
        if (!TextUtils.isEmpty(shareUrl)) {
            // Without a URL no target URL is set, and the content carries only text and image.
            weixinContent.setTargetUrl(shareUrl);
        }

        startShare(context, SHARE_MEDIA.WEIXIN, weixinContent, callback);
    }

    public static void shareToWeixinCircle(final Context context, String content,
                                           String image, String shareUrl, final ShareCallback callback) {
        UMWXHandler wxCircleHandler = new UMWXHandler(context, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        // setToCircle makes this handler post to Moments instead of a chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 朋友圈分享
        CircleShareContent circleMedia = new CircleShareContent();
        // Moments reuses the content text as the title, while the other methods take the title
        // from the share_to_title string resource.
        circleMedia.setShareContent(content);
        // 朋友圈分享标题
        circleMedia.setTitle(content);
        // 要分享的图片
        if (!TextUtils.isEmpty(image)) {
            circleMedia.setShareMedia(new UMImage(context, image));
        } else {
            circleMedia.setShareMedia(new UMImage(context, R.drawable.ic_launcher));
        }
        // 要跳转的URL
        if (!TextUtils.isEmpty(shareUrl)) {
            circleMedia.setTargetUrl(shareUrl);
        }

        mController.getConfig().setSsoHandler(wxCircleHandler);

        startShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, circleMedia, callback);
    }

    public static void shareToWeibo(final Context context, String content, String image,
                                    String shareUrl, final ShareCallback callback) {
        // Weibo registers a SinaSsoHandler on the config and sets a callback URL for its
        // authorization. No addToSocialSDK call is made here.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
        SinaShareContent sinaShareContent = new SinaShareContent();
        // 内容
        sinaShareContent.setShareContent(content);
        // 标题
        sinaShareContent.setTitle(context.getString(R.string.share_to_title));

        if (!TextUtils.isEmpty(image)) {
            sinaShareContent.setShareMedia(new UMImage(context, image));
        } else {
            sinaShareContent.setShareMedia(new UMImage(context, R.drawable.ic_launcher));
        }

        if (!TextUtils.isEmpty(shareUrl)) {
            sinaShareContent.setTargetUrl(shareUrl);

            // Only runs when a URL is given. Text over 80 characters keeps its first 79 and gains
            // "...". For example, 100 characters become 82, then a space and the URL follow. Text
            // of exactly 80 characters stays whole.
            if (content.length() > 80) {
                content = content.substring(0, 79) + "...";
            }
            // This replaces the text set earlier, so the Weibo post carries the URL inside its
            // text as well as in the target URL.
            sinaShareContent.setShareContent(content + " " + shareUrl);
        }
        startShare(context, SHARE_MEDIA.SINA, sinaShareContent, callback);
    }

    public static void shareToQQ(final Context context, String content, String image,
                                    String shareUrl, final ShareCallback callback) {
        // The context must be an Activity, or the cast throws ClassCastException.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity)context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(qqSsoHandler);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);

        qqShareContent.setTitle(context.getString(R.string.share_to_title));
        if (!TextUtils.isEmpty(image)) {
            // A given image goes through setShareImage, while the fallback icon goes through
            // setShareMedia.
            qqShareContent.setShareImage(new UMImage(context, image));
        } else {
            qqShareContent.setShareMedia(new UMImage(context, R.drawable.ic_launcher));
        }

        if (!TextUtils.isEmpty(shareUrl)) {
            qqShareContent.setTargetUrl(shareUrl);
        }

        startShare(context, SHARE_MEDIA.QQ, qqShareContent, callback);

    }

    public static void startShare(final Context context, SHARE_MEDIA platform, UMediaObject media,
                                   final ShareCallback callback) {
        // When media is null, the controller posts whatever media it already holds from an earlier
        // call.
        if (media != null) {
            mController.setShareMedia(media);
        }

        // do share
        mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                // Any status code other than 200, including other 2xx codes, is reported as a
                // failure.
                if (stCode == 200) {
                    callback.onShareSuccess();
                } else {
                    callback.onShareFailure(stCode);
                }
            }
        });
    }

}
