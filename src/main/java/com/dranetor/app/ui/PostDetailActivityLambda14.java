/*
 * Relays dialog clicks to the static PostDetailActivity._lambda$deletePost$13 method, with the
 * dialog and index unchanged.
 */
package com.dranetor.app.ui;

import android.content.DialogInterface;

final class PostDetailActivityLambda14 implements DialogInterface.OnClickListener {

  /**
   * The listener holds no state, so this one shared instance serves every caller.
   */
  private static final PostDetailActivityLambda14 instance = new PostDetailActivityLambda14();

  private PostDetailActivityLambda14() {
  }

  public static DialogInterface.OnClickListener lambdaFactory$() {
    return instance;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    PostDetailActivity._lambda$deletePost$13(dialog, which);
  }
}
