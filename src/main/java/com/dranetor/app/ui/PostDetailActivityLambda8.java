/*
 * Relays a view click to the activity's _lambda$setDefaultLayout$7 method, along with a User
 * captured at construction.
 */
package com.dranetor.app.ui;

import android.view.View;

import com.dranetor.app.model.User;

final class PostDetailActivityLambda8 implements View.OnClickListener {

  private final PostDetailActivity activity;
  /**
   * Keeps the User reference passed to lambdaFactory$. Each click sends that same object first,
   * then the clicked View.
   */
  private final User user;

  private PostDetailActivityLambda8(PostDetailActivity activity,
      User user) {
    this.activity = activity;
    this.user = user;
  }

  private static View.OnClickListener getLambda(PostDetailActivity activity, User user) {
    return new PostDetailActivityLambda8(activity, user);
  }

  public static View.OnClickListener lambdaFactory$(PostDetailActivity activity, User user) {
    return new PostDetailActivityLambda8(activity, user);
  }

  @Override
  public void onClick(View view) {
    activity._lambda$setDefaultLayout$7(user, view);
  }
}
