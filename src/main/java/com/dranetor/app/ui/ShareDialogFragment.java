/*
 * Untitled dialog with four share buttons. Each click passes the stored image URL, text and target
 * URL to the matching SharingLogic method, together with a callback. The three strings travel in
 * the arguments bundle and are read back in onCreate. The callback lives only in a plain field set
 * by newInstance, so a fragment recreated by the system starts without it. In that case onCreate
 * falls back to the host activity when it implements ShareCallback.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetor.app.R;
import com.dranetor.app.logic.SharingLogic;
import com.dranetor.app.ui.base.BaseDialogFragment;

/**
 * 分享到 微信 / 朋友圈 / 微博 / QQ (SharingLogic), 结果交给 callback (重建后为实现 ShareCallback 的页面)
 */
public class ShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private String imageUrl, content, targetUrl;
    private SharingLogic.ShareCallback callback;

    public static ShareDialogFragment newInstance(String imageUrl, String content, String targetUrl,
                                                  SharingLogic.ShareCallback callback) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        args.putString("content", content);
        args.putString("target_url", targetUrl);
        fragment.setArguments(args);
        // The callback is not put in the bundle, so it lasts only for this instance.
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        imageUrl = getArguments().getString("image_url");
        content = getArguments().getString("content");
        targetUrl = getArguments().getString("target_url");
        // If the activity does not implement the interface, callback stays null and is handed to
        // SharingLogic as null.
        if (callback == null && getActivity() instanceof SharingLogic.ShareCallback) {
            // 系统重建的对话框: 结果交给重建的页面
            callback = (SharingLogic.ShareCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_dialog, container, false);
        view.findViewById(R.id.share_weixin).setOnClickListener(this);
        view.findViewById(R.id.share_weixin_circle).setOnClickListener(this);
        view.findViewById(R.id.share_weibo).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_weixin) {
            SharingLogic.shareToWeixin(getActivity(), content, imageUrl, targetUrl, callback);
        } else if (v.getId() == R.id.share_weixin_circle) {
            SharingLogic.shareToWeixinCircle(getActivity(), content, imageUrl, targetUrl, callback);
        } else if (v.getId() == R.id.share_weibo) {
            SharingLogic.shareToWeibo(getActivity(), content, imageUrl, targetUrl, callback);
        } else {
            SharingLogic.shareToQQ(getActivity(), content, imageUrl, targetUrl, callback);
        }
    }
}
