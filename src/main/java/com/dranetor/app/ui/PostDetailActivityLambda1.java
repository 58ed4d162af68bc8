/*
 * Relays each click on a view to the activity's _lambda$onCreate$0 method, passing the clicked
 * View through unchanged. The activity is fixed when lambdaFactory$ builds the listener.
 */
package com.dranetor.app.ui;

import android.view.View;

final class PostDetailActivityLambda1 implements View.OnClickListener {

  private final PostDetailActivity activity;

  private PostDetailActivityLambda1(PostDetailActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener getLambda(PostDetailActivity activity) {
    return new PostDetailActivityLambda1(activity);
  }

  public static View.OnClickListener lambdaFactory$(PostDetailActivity activity) {
    return new PostDetailActivityLambda1(activity);
  }

  @Override
  public void onClick(View view) {
    activity._lambda$onCreate$0(view);
  }
}
