/*
 * Relays a view click to the activity's _lambda$updateView$3 method, supplying a Post captured
 * when the listener was made.
 */
package com.dranetor.app.ui;

import android.view.View;

import com.dranetor.app.model.Post;

final class PostDetailActivityLambda4 implements View.OnClickListener {

  private final PostDetailActivity activity;
  /**
   * Keeps the Post reference given to lambdaFactory$, so every click on this listener sends that
   * same object along with the clicked View.
   */
  private final Post post;

  private PostDetailActivityLambda4(PostDetailActivity activity, Post post) {
    this.activity = activity;
    this.post = post;
  }

  private static View.OnClickListener getLambda(PostDetailActivity activity, Post post) {
    return new PostDetailActivityLambda4(activity, post);
  }

  public static View.OnClickListener lambdaFactory$(PostDetailActivity activity, Post post) {
    return new PostDetailActivityLambda4(activity, post);
  }

  @Override
  public void onClick(View view) {
    activity._lambda$updateView$3(post, view);
  }
}
