/*
 * Relays view clicks to the static PostDetailActivity._lambda$updateView$2 method.
 */
package com.dranetor.app.ui;

import android.view.View;

final class PostDetailActivityLambda3 implements View.OnClickListener {

  /**
   * It carries no activity or other state, so a single instance is reused by every lambdaFactory$
   * call.
   */
  private static final PostDetailActivityLambda3 instance = new PostDetailActivityLambda3();

  private PostDetailActivityLambda3() {
  }

  public static View.OnClickListener lambdaFactory$() {
    return instance;
  }

  @Override
  public void onClick(View view) {
    PostDetailActivity._lambda$updateView$2(view);
  }
}
