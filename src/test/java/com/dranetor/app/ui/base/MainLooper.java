/*
 * Lets tests wait for background work under Robolectric. Each helper repeatedly advances the main
 * looper's clock and briefly sleeps the test thread, so worker threads get a chance to run.
 */
package com.dranetor.app.ui.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.ProgressBar;

import com.dranetor.app.R;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** 测试中等待后台加载: 让主线程的时钟前进, 直到条件成立 */
public class MainLooper {

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 20 ms looper time each, about 6 s in total, with a 5 ms real sleep
        // per round. The final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * AppCompat 23.2.1 的 TintResources 用系统类加载器, Robolectric 下载入不了框架进度条的图
     * (AnimationScaleListDrawable); 先经应用的 Resources 载入一次, 之后走缓存
     */
    public static void preloadProgressDrawables() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Building both the default and the small progress bar loads both drawables once through
        // the app's resources.
        new ProgressBar(context);
        new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
    }

    /**
     * Runs 20 fixed rounds (400 ms of looper time) with no condition to wait on. Tests use it to
     * make sure nothing more happens.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
