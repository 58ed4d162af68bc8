/*
 * Runs a load on a shared cached thread pool and delivers its result or exception on the main
 * thread. Each restart takes a new generation number, and the posted delivery runs only if that
 * number is still current, so a newer restart or destroy discards older results. onLoadStart runs
 * on the calling thread before the work is queued.
 */
package cn.ixrira.app.simple;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 后台加载器: loadInBackground 在后台线程运行, 其余回调都回到主线程.
 * restart() 丢弃仍在进行的上一次加载的结果; destroy() 之后不再回调.
 */
public class Loader<Result> {

    public interface Callbacks<Result> {
        void onLoadStart();

        Result loadInBackground() throws Exception;

        void onLoadComplete(Result result);

        void onLoadFailure(Exception e);
    }

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final Callbacks<Result> mCallbacks;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile int mGeneration;
    private boolean mRunning;

    public Loader(Callbacks<Result> callbacks) {
        mCallbacks = callbacks;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void restart() {
        // E.g. restart twice: generations 1 and 2; when the first load ends, its check sees 1 != 2
        // and drops the result.
        final int generation = ++mGeneration;
        mRunning = true;
        mCallbacks.onLoadStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Any Exception from the load becomes a failure callback; other throwables are not
                // caught.
                Result result = null;
                Exception error = null;
                try {
                    result = mCallbacks.loadInBackground();
                } catch (Exception e) {
                    error = e;
                }
                final Result r = result;
                final Exception e = error;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        mRunning = false;
                        if (e != null) {
                            mCallbacks.onLoadFailure(e);
                        } else {
                            mCallbacks.onLoadComplete(r);
                        }
                    }
                });
            }
        });
    }

    public void destroy() {
        mGeneration++;
        mRunning = false;
    }
}
