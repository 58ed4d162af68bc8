// Stand-in for the Vitamio player SDK's MediaController (with the app's zoom listener): a bar with a play/pause
// and a zoom button, put over the VideoView it controls. The zoom button asks for zoom in or zoom out as the
// VideoView was set up (VideoView.initVideoView).
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Vitamio's own controller also has a seek bar and time display and hides itself after a timeout.
 * This stub never hides and is added directly into the VideoView's parent.
 */
public class MediaController extends FrameLayout {

    public interface OnZoomListener {
        void onZoomIn();

        void onZoomOut();
    }

    private final Button mPlayPause;
    private OnZoomListener mZoomListener;
    private VideoView mVideoView;

    public MediaController(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        mPlayPause = new Button(context);
        mPlayPause.setText("\u25B6");
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView != null) {
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                    } else {
                        mVideoView.start();
                    }
                    updatePausePlay();
                }
            }
        });
        Button zoom = new Button(context);
        zoom.setText("\u2922");
        zoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mZoomListener != null && mVideoView != null) {
                    if (mVideoView.isZoomIn()) {
                        mZoomListener.onZoomIn();
                    } else {
                        mZoomListener.onZoomOut();
                    }
                }
            }
        });
        bar.addView(mPlayPause);
        bar.addView(zoom);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setZoomListener(OnZoomListener listener) {
        mZoomListener = listener;
    }

    void attach(VideoView videoView) {
        detach();
        mVideoView = videoView;
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        updatePausePlay();
    }

    void detach() {
        mVideoView = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    void updatePausePlay() {
        mPlayPause.setText(mVideoView != null && mVideoView.isPlaying() ? "\u275A\u275A" : "\u25B6");
    }
}
