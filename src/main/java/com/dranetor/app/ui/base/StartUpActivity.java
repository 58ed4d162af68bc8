/*
 * Base for start screens. After creation it fades the first child of the content frame from 30% to
 * full opacity over START_DURATION milliseconds, and it receives the animation callbacks itself.
 * The loader and animation callbacks are empty defaults for subclasses to override.
 */
package com.dranetor.app.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 启动页的基类: 创建完成后让内容淡入, 自己作为动画的监听 (子类在 onAnimationStart / onAnimationEnd 里做事)
 */
public abstract class StartUpActivity<Progress, Result> extends LoaderActivity<Progress, Result>
        implements Animation.AnimationListener {

    private static final long START_DURATION = 1500;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onCreate, so the subclass's setContentView has already filled
        // the content frame.
        super.onPostCreate(savedInstanceState);
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // When there is no child yet, the whole content frame is faded instead.
        View view = content.getChildCount() > 0 ? content.getChildAt(0) : content;
        Animation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(START_DURATION);
        animation.setAnimationListener(this);
        view.startAnimation(animation);
    }

    @Override
    public Result loadInBackground() throws Exception {
        return null;
    }

    @Override
    public void onLoadComplete(Result result) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
