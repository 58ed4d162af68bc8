/*
 * Relays each click on a view to the activity's _lambda$updateView$5 method, handing over the
 * clicked View unchanged. The activity is bound once, when lambdaFactory$ constructs the listener.
 */
package com.dranetor.app.ui;

import android.view.View;

final class PostDetailActivityLambda6 implements View.OnClickListener {

  private final PostDetailActivity activity;

  private PostDetailActivityLambda6(PostDetailActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener getLambda(PostDetailActivity activity) {
    return new PostDetailActivityLambda6(activity);
  }

  public static View.OnClickListener lambdaFactory$(PostDetailActivity activity) {
    return new PostDetailActivityLambda6(activity);
  }

  @Override
  public void onClick(View view) {
    activity._lambda$updateView$5(view);
  }
}
