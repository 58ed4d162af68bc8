/*
 * Relays a dialog button or item click to the activity's _lambda$deletePost$12 method.
 */
package com.dranetor.app.ui;

import android.content.DialogInterface;

final class PostDetailActivityLambda13 implements DialogInterface.OnClickListener {

  private final PostDetailActivity activity;

  private PostDetailActivityLambda13(PostDetailActivity activity) {
    this.activity = activity;
  }

  private static DialogInterface.OnClickListener getLambda(PostDetailActivity activity) {
    return new PostDetailActivityLambda13(activity);
  }

  public static DialogInterface.OnClickListener lambdaFactory$(PostDetailActivity activity) {
    return new PostDetailActivityLambda13(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity._lambda$deletePost$12(dialog, which);
  }
}
