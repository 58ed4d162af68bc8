/*
 * Relays each click on a view to the _lambda$onViewCreated$0 method of the PostItemFragment nested
 * in PostDetailActivity, passing the View through.
 */
package com.dranetor.app.ui;

import android.view.View;

final class PostDetailActivityPostItemFragmentLambda1 implements View.OnClickListener {

  /**
   * Holds the fragment itself rather than its activity, so the click is handled by the fragment
   * instance given to lambdaFactory$.
   */
  private final PostDetailActivity.PostItemFragment fragment;

  private PostDetailActivityPostItemFragmentLambda1(
      PostDetailActivity.PostItemFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener getLambda(PostDetailActivity.PostItemFragment fragment) {
    return new PostDetailActivityPostItemFragmentLambda1(fragment);
  }

  public static View.OnClickListener lambdaFactory$(PostDetailActivity.PostItemFragment fragment) {
    return new PostDetailActivityPostItemFragmentLambda1(fragment);
  }

  @Override
  public void onClick(View view) {
    fragment._lambda$onViewCreated$0(view);
  }
}
