// Stand-in for the Vitamio player SDK (not served by any registry). It decodes nothing: on the main looper,
// prepareAsync reports prepared, then buffering start, 100 % buffered, buffering end; once started it plays a
// nominal NOMINAL_DURATION ms (at the playback speed), through pause and seek, and then reports completion.
// An empty data source reports an error instead.
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Plays nothing, unlike Vitamio, which decodes the source. The position is worked out from the
 * uptime clock, scaled by the speed. Completion is one delayed task, posted again on each start,
 * seek while playing and speed change.
 */
public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final long NOMINAL_DURATION = 10000;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPrepared;
    private OnInfoListener mOnInfo;
    private OnCompletionListener mOnCompletion;
    private OnErrorListener mOnError;
    private OnBufferingUpdateListener mOnBufferingUpdate;
    private String mPath;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mReleased;
    private long mPosition;
    private long mStartedAt;
    private float mSpeed = 1.0f;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPlaying = false;
            mPosition = NOMINAL_DURATION;
            if (mOnCompletion != null) {
                mOnCompletion.onCompletion(MediaPlayer.this);
            }
        }
    };

    public MediaPlayer(Context context) {
    }

    public void setDataSource(String path) throws IOException {
        mPath = path;
    }

    public void prepareAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                if (mPath == null || mPath.length() == 0) {
                    if (mOnError != null) {
                        mOnError.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                mPrepared = true;
                if (mOnPrepared != null) {
                    mOnPrepared.onPrepared(MediaPlayer.this);
                }
                info(MEDIA_INFO_BUFFERING_START);
                if (!mReleased && mOnBufferingUpdate != null) {
                    mOnBufferingUpdate.onBufferingUpdate(MediaPlayer.this, 100);
                }
                info(MEDIA_INFO_BUFFERING_END);
            }
        });
    }

    private void info(int what) {
        if (!mReleased && mOnInfo != null) {
            mOnInfo.onInfo(this, what, 0);
        }
    }

    public void start() {
        if (!mPrepared || mReleased || mPlaying) {
            return;
        }
        if (mPosition >= NOMINAL_DURATION) {
            mPosition = 0;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    public void stop() {
        pause();
        mPrepared = false;
    }

    public void release() {
        stop();
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Moves the position at once and reports no seek completion, whereas Vitamio seeks
     * asynchronously and tells an OnSeekCompleteListener when done.
     */
    public void seekTo(long msec) {
        mPosition = Math.max(0, Math.min(msec, NOMINAL_DURATION));
        if (mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public long getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        long played = (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
        return Math.min(NOMINAL_DURATION, mPosition + played);
    }

    public void setPlaybackSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mStartedAt = SystemClock.uptimeMillis();
        }
        mSpeed = speed;
        if (mPlaying) {
            scheduleCompletion();
        }
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        mHandler.postDelayed(mCompletion, (long) ((NOMINAL_DURATION - mPosition) / mSpeed));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfo = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnError = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdate = listener;
    }
}
