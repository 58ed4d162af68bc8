/*
 * Relays a view click to the activity's _lambda$setDefaultLayout$9 method with the same View that
 * was clicked.
 */
package com.dranetor.app.ui;

import android.view.View;

final class PostDetailActivityLambda10 implements View.OnClickListener {

  private final PostDetailActivity activity;

  private PostDetailActivityLambda10(PostDetailActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener getLambda(PostDetailActivity activity) {
    return new PostDetailActivityLambda10(activity);
  }

  /**
   * Each call returns a new listener bound to the given activity, so different activities never
   * share one.
   */
  public static View.OnClickListener lambdaFactory$(PostDetailActivity activity) {
    return new PostDetailActivityLambda10(activity);
  }

  @Override
  public void onClick(View view) {
    activity._lambda$setDefaultLayout$9(view);
  }
}
