/*
 * Relays each click on a view to the activity's _lambda$onCreate$1 method, passing the clicked
 * View through. The activity is fixed when lambdaFactory$ creates the listener.
 */
package com.dranetor.app.ui;

import android.view.View;

final class PostDetailActivityLambda2 implements View.OnClickListener {

  private final PostDetailActivity activity;

  private PostDetailActivityLambda2(PostDetailActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener getLambda(PostDetailActivity activity) {
    return new PostDetailActivityLambda2(activity);
  }

  public static View.OnClickListener lambdaFactory$(PostDetailActivity activity) {
    return new PostDetailActivityLambda2(activity);
  }

  @Override
  public void onClick(View view) {
    activity._lambda$onCreate$1(view);
  }
}
