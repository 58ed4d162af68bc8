/*
 * Presents a publish chooser: the post option opens PostPublishActivity and finishes this screen,
 * the mission option only shows a short toast, and a tap on the root layout acts as Back.
 */
package com.dranetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dranetor.app.R;
import com.dranetor.app.ui.base.BaseActivity;

import org.ixrira.annotation.ViewById;

public class HomePublishActivity extends BaseActivity {

    @ViewById(R.id.publish_root)
    private LinearLayout mLlRoot;
    @ViewById(R.id.publish_post)
    private LinearLayout mPublishPost;
    @ViewById(R.id.publish_mission)
    private LinearLayout mPublishMission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_publish);
        // Finishing right after the launch drops this chooser from the back stack, so pressing
        // Back in the post editor skips past it.
        mPublishPost.setOnClickListener(v -> {
            Intent intent = new Intent(this, PostPublishActivity.class);
            startActivity(intent);
            finish();
        });

        mPublishMission.setOnClickListener(v -> Toast.makeText(this, "攻城师们正在紧张开发中", Toast.LENGTH_SHORT).show());

        mLlRoot.setOnClickListener(v -> onBackPressed());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations removes the transition when leaving.
        overridePendingTransition(0, 0);
    }
}
