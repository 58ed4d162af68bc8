/*
 * Plays one voice clip at a time from a URL with Vitamio's MediaPlayer and animates the play
 * button's AnimationDrawable while sound plays. play frees any earlier player, wires the listeners
 * and prepares asynchronously. Playback starts only when the player reports that buffering ended,
 * and it pauses when buffering starts again. Completion and error both call release, which stops
 * the animation and frees the player; completion also notifies a PlayCompleteCallback.
 */
package com.dranetor.app.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

public class VoicePlayManager {
    private final String TAG = VoicePlayManager.class.getSimpleName();
    private MediaPlayer mediaPlayer;
    private ImageView mCtrPlayButton;
    private TextView mCtrLength;
    private String remoteUrl;
    private AnimationDrawable mPlayingAnimation;
    private PlayCompleteCallback callback;

    /**
     * This first release stops the previous button's animation while the fields still point at
     * that button. Clearing the cached drawable makes the next animation fetch the new button's
     * drawable.
     */
    public void play(final Context context, ImageView playButton, TextView voiceLength, String url) {
        try {
            release();
            mPlayingAnimation = null;
        } catch (Exception e) {
        }

        mCtrPlayButton = playButton;
        mCtrLength = voiceLength;
        remoteUrl = url;
        if (mediaPlayer != null) {
            release();
        }
        mediaPlayer = new MediaPlayer(context);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setPlaybackSpeed(1.0f);
            }
        });

        // Playback is started here instead of in onPrepared, so sound and animation begin at
        // BUFFERING_END. Returning true marks each info event as handled.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, ">>>onInfo");
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        startPlayingAnimation();
                        mp.start();
                        break;
                    case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                        Log.e(TAG, extra + "kb/s" + "  ");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (mp.isPlaying()) {
                            mp.pause();
                        }
                        break;
                }
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, ">>>onCompletion");
                release();
                // The callback field is assigned only here: if the context implements the
                // interface, it is used and kept for later plays.
                if (callback == null && context instanceof PlayCompleteCallback) {
                    callback = (PlayCompleteCallback)context;
                }
                if (callback != null) callback.onPlayComplete();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                return false;
            }
        });

        // Only IOException is caught; it is printed and the player is left unprepared.
        try {
            mediaPlayer.setDataSource(remoteUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The button's drawable is fetched once and cached. If it is not an AnimationDrawable, the
     * cast failure is swallowed and nothing animates.
     */
    public void startPlayingAnimation() {
        if (mCtrPlayButton != null) {
            if (mPlayingAnimation == null) {
                try {
                    mPlayingAnimation = (AnimationDrawable) mCtrPlayButton.getDrawable();
                } catch (ClassCastException ex) {
                }
            }
            if (mPlayingAnimation != null) {
                mPlayingAnimation.start();
            }
        }
    }

    public void stopPlayingAnimation() {
        if (mCtrPlayButton != null) {
            if (mPlayingAnimation == null) {
                try {
                    mPlayingAnimation = (AnimationDrawable) mCtrPlayButton.getDrawable();
                } catch (ClassCastException ex) {
                }
            }
            if (mPlayingAnimation != null) {
                mPlayingAnimation.stop();
                // Going back to frame 0 leaves the idle button on its resting image rather than a
                // mid-animation frame.
                mPlayingAnimation.selectDrawable(0);
            }
        }
    }

    /**
     * This can be called repeatedly: once mediaPlayer is null, only the animation reset runs. Any
     * exception is printed rather than thrown.
     */
    public void release() {
        try {
            stopPlayingAnimation();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface PlayCompleteCallback {
        void onPlayComplete();
    }
}
