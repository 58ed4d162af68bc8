/*
 * Sets up the invite-friends screen from activity_invite_friends and gives each of its three share
 * buttons its own click listener.
 */
package com.dranetor.app.ui;

import android.os.Bundle;
import android.widget.Button;

import com.dranetor.app.R;
import com.dranetor.app.ui.base.BaseActivity;

import org.ixrira.annotation.ViewById;

/**
 * 邀请好友页面，包含微信、QQ空间、QQ好友入口
 */

public class InviteFriendsActivity extends BaseActivity{

    @ViewById(R.id.btn_weixin)
    private Button mWeixin;
    @ViewById(R.id.btn_qq_space)
    private Button mQQSpace;
    @ViewById(R.id.btn_qq_friends)
    private Button mQQFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any listener is attached because the annotated button fields
        // refer to ids in this layout.
        setContentView(R.layout.activity_invite_friends);
        mWeixin.setOnClickListener(v -> {

        });

        mQQSpace.setOnClickListener(v -> {

        });

        mQQFriends.setOnClickListener(v -> {

        });
    }
}
