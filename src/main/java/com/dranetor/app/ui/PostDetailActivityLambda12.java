/*
 * Relays a view click to the activity's _lambda$setEventLayout$11 method, handing over the clicked
 * View as is.
 */
package com.dranetor.app.ui;

import android.view.View;

final class PostDetailActivityLambda12 implements View.OnClickListener {

  private final PostDetailActivity activity;

  private PostDetailActivityLambda12(PostDetailActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener getLambda(PostDetailActivity activity) {
    return new PostDetailActivityLambda12(activity);
  }

  /**
   * Each call builds a fresh listener that keeps the given activity for all of its later clicks.
   */
  public static View.OnClickListener lambdaFactory$(PostDetailActivity activity) {
    return new PostDetailActivityLambda12(activity);
  }

  @Override
  public void onClick(View view) {
    activity._lambda$setEventLayout$11(view);
  }
}
