// Stand-in for the Vitamio player SDK's VideoView (the app's customised fork: initVideoView(boolean, Context),
// setViewMargin(int)). It shows no picture: it plays its URI through the stand-in MediaPlayer and passes the
// player's events to the app's listeners.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class VideoView extends SurfaceView {
    private MediaPlayer mPlayer;
    private MediaController mController;
    private boolean mZoomIn;
    private MediaPlayer.OnPreparedListener mOnPrepared;
    private MediaPlayer.OnInfoListener mOnInfo;
    private MediaPlayer.OnCompletionListener mOnCompletion;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdate;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** zoomIn: the controller's zoom button asks for onZoomIn (true) or onZoomOut (false). */
    public void initVideoView(boolean zoomIn, Context context) {
        mZoomIn = zoomIn;
    }

    boolean isZoomIn() {
        return mZoomIn;
    }

    public void setViewMargin(int margin) {
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(margin, 0, margin, 0);
            requestLayout();
        }
    }

    public void setVideoURI(Uri uri) {
        release();
        if (uri == null) {
            return;
        }
        mPlayer = new MediaPlayer(getContext());
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mOnPrepared != null) {
                    mOnPrepared.onPrepared(mp);
                }
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mOnInfo != null && mOnInfo.onInfo(mp, what, extra);
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdate != null) {
                    mOnBufferingUpdate.onBufferingUpdate(mp, percent);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mController != null) {
                    mController.updatePausePlay();
                }
                if (mOnCompletion != null) {
                    mOnCompletion.onCompletion(mp);
                }
            }
        });
        // Vitamio's VideoView reports a failed data source through its error listener. This stub
        // has none: it only prints the trace and still calls prepareAsync.
        try {
            mPlayer.setDataSource(uri.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPlayer.prepareAsync();
    }

    public void setMediaController(MediaController controller) {
        if (mController != null) {
            mController.detach();
        }
        mController = controller;
        if (controller != null) {
            controller.attach(this);
        }
    }

    /**
     * Vitamio's VideoView remembers a start() made before preparation and begins playing once
     * prepared. This stub passes start to the player at once, and nothing starts it after
     * onPrepared.
     */
    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
        if (mController != null) {
            mController.updatePausePlay();
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
        if (mController != null) {
            mController.updatePausePlay();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    public void stopPlayback() {
        release();
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfo = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletion = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdate = listener;
    }
}
