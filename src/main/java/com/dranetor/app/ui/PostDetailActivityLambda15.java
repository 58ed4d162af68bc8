/*
 * Relays a dialog click to the activity's _lambda$reportPost$14 method. It also passes the
 * CharSequence array that was supplied when the listener was built.
 */
package com.dranetor.app.ui;

import android.content.DialogInterface;

final class PostDetailActivityLambda15 implements DialogInterface.OnClickListener {

  private final PostDetailActivity activity;
  /**
   * The field holds the array reference rather than a copy, so any change made to its elements
   * before a click is what the activity receives.
   */
  private final CharSequence[] items;

  private PostDetailActivityLambda15(PostDetailActivity activity,
      CharSequence[] items) {
    this.activity = activity;
    this.items = items;
  }

  private static DialogInterface.OnClickListener getLambda(PostDetailActivity activity, CharSequence[] items) {
    return new PostDetailActivityLambda15(activity, items);
  }

  public static DialogInterface.OnClickListener lambdaFactory$(PostDetailActivity activity,
      CharSequence[] items) {
    return new PostDetailActivityLambda15(activity, items);
  }

  @Override
  public void onClick(DialogInterface dialog, int i) {
    // The clicked index i is passed on as is, next to the same items array.
    activity._lambda$reportPost$14(items, dialog, i);
  }
}
