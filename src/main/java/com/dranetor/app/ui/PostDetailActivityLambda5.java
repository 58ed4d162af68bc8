/*
 * Relays view clicks to the static PostDetailActivity._lambda$updateView$4 method.
 */
package com.dranetor.app.ui;

import android.view.View;

final class PostDetailActivityLambda5 implements View.OnClickListener {

  /**
   * It has no fields, so one shared instance is enough for every caller of lambdaFactory$.
   */
  private static final PostDetailActivityLambda5 instance = new PostDetailActivityLambda5();

  private PostDetailActivityLambda5() {
  }

  public static View.OnClickListener lambdaFactory$() {
    return instance;
  }

  @Override
  public void onClick(View view) {
    PostDetailActivity._lambda$updateView$4(view);
  }
}
