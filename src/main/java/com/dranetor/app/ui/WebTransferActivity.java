package com.dranetor.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.TextUtils;

public class WebTransferActivity extends BaseActivity {

  private static final String TAG = WebTransferActivity.class.getSimpleName();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String scheme = getIntent().getScheme();

    Uri uri = getIntent().getData();
    String dataUriString = getIntent().getDataString();

    // Without a data URI there is nothing to route, so the activity closes at once.
    if (uri == null || TextUtils.isEmpty(dataUriString)) {
      finish();
      return;
    }

    // Matching uses contains, so the prefix may appear anywhere in the string; checks run in order
    // and the first match wins.
    if (dataUriString.contains("dranetor://posts")) {
      jumpToPostDetail(uri);
    } else if (dataUriString.contains("dranetor://events")) {
      jumpToEventDetail(uri);
    } else if (dataUriString.contains("dranetor://users")) {
      jumpToUserDetail(uri);
    }

    // Reached on every path except the early return, so this screen never stays on the back stack.
    finish();
  }

  private void jumpToPostDetail(Uri uri) {
    // The uuid is passed through as is, null if the query lacks it.
    String postUuid = uri.getQueryParameter("uuid");
    Intent intent = new Intent(this, PostDetailActivity.class);
    intent.putExtra("extra_post_uuid", postUuid);
    startActivity(intent);
  }

  private void jumpToEventDetail(Uri uri) {
    int eventId;
    try {
      // Integer.parseInt throws NumberFormatException for a missing id as well as text such as
      // "abc", so both skip the launch.
      eventId = Integer.parseInt(uri.getQueryParameter("id"));
    } catch (NumberFormatException e) {
      return;
    }
    Intent intent = new Intent(this, EventDetailActivity.class);
    intent.putExtra("extra_event_id", eventId);
    startActivity(intent);
  }

  private void jumpToUserDetail(Uri uri) {
    int userId;
    try {
      // As with events, a missing or non-numeric id returns without starting the detail screen.
      userId = Integer.parseInt(uri.getQueryParameter("id"));
    } catch (NumberFormatException e) {
      return;
    }
    Intent intent = new Intent(this, UserDetailActivity.class);
    intent.putExtra("extra_user_id", userId);
    startActivity(intent);
  }
}
