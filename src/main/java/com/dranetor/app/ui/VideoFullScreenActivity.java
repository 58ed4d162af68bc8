/*
 * Plays one video stream in landscape full screen and hands the playback position back when the
 * user leaves. onCreate reads the URL and start position from the intent, requests landscape, and
 * calls play after a 400 ms delay; play resets the view through stopPlayback, attaches a new
 * controller, and seeks to the start position once the stream is prepared. onInfo and
 * onBufferingUpdate pause, resume and show progress while the stream buffers. Leaving through back
 * or the controller's zoom-out posts a ResumePlayEvent carrying the URL and position, then
 * finishes.
 */
package com.dranetor.app.ui;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixrira.annotation.ViewById;

import com.dranetor.app.R;
import com.dranetor.app.event.ResumePlayEvent;
import com.dranetor.app.ui.base.BaseActivity;
import com.dranetor.app.util.TextUtils;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoViewFS;

public class VideoFullScreenActivity extends BaseActivity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaController.OnZoomListener, MediaPlayer.OnCompletionListener {

    public static final String TAG = VideoFullScreenActivity.class.getSimpleName();

    @ViewById(R.id.video)
    private VideoViewFS mVideoView;

    @ViewById(R.id.download_rate)
    private TextView downloadRateView;

    @ViewById(R.id.load_rate)
    private TextView loadRateView;

    @ViewById(R.id.probar)
    private ProgressBar pb;

    private MediaController mediaController;

    private String resourceUrl = "";

    /**
     * Start offset for the prepared stream, read from the intent; onCompletion sets it back to 0
     * so a later play starts from the beginning.
     */
    private long current_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_full_screen);

        resourceUrl = getIntent().getStringExtra("resource_url");
        current_position = getIntent().getLongExtra("current_position", 0);

        // Without a URL there is nothing to play, so the screen closes before any handler work is
        // scheduled.
        if (TextUtils.isEmpty(resourceUrl)) {
            finish();
            return;
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Requested from a posted runnable, so it runs after onCreate returns.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        // play runs 400 ms later, after the posted orientation request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, 400);
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, ">>>onBackPressed");
        // Back takes the same path as zoom-out, so the position is handed back before the screen
        // finishes.
        onZoomOut();
    }

    public void play() {

        stopPlayback();

        // Spaces are percent-encoded before parsing; the stored resourceUrl keeps this form, so it
        // is also what ResumePlayEvent carries.
        resourceUrl = resourceUrl.replace(" ", "%20");
        Uri uri = Uri.parse(resourceUrl);

        // A new controller is created on each play because stopPlayback drops the previous one.
        mediaController = new MediaController(this);
        mediaController.setZoomListener(this);
        mVideoView.setVideoURI(uri);
        mVideoView.setMediaController(mediaController);
        mVideoView.requestFocus();
        mVideoView.invalidate();
        mVideoView.requestLayout();

        //以下是关于播放过程中的一些监听事件
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);

        //此处是监听设置change of playback speed
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once prepared, speed is reset to normal and playback jumps to current_position,
                // which is 0 when the intent had no position.
                mp.setPlaybackSpeed(1.0f);
                mp.seekTo(current_position);
            }
        });
    }

    public void stopPlayback() {
        // Any exception while tearing down is printed and swallowed, so play goes on to set up the
        // new stream.
        try {

            mediaController = null;

            mVideoView.stopPlayback();
            mVideoView.setVideoURI(null);
            mVideoView.setMediaController(null);
            mVideoView.requestLayout();
            mVideoView.invalidate();

            // Hiding and re-showing the view, then showing the progress bar, leaves the spinner
            // visible until BUFFERING_END hides it.
            mVideoView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // 开始缓存，暂停播放
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Only pauses when playing, so a buffering start while already paused changes
                // nothing; the rate texts are cleared so stale values are not shown.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    pb.setVisibility(View.VISIBLE);
                    downloadRateView.setText("");
                    loadRateView.setText("");
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);

                }
                break;
            // 缓存完成，继续播放
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Resumes unconditionally, even when the start case did not pause.
                mVideoView.start();
                pb.setVisibility(View.INVISIBLE);
                downloadRateView.setVisibility(View.INVISIBLE);
                loadRateView.setVisibility(View.INVISIBLE);
                break;
            // 显示 下载速度
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra carries the rate, so 120 is shown as "120kb/s" followed by two spaces.
                downloadRateView.setText(extra + "kb/s" + "  ");
                break;
        }
        // Returning true marks every info event as handled.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The percent is shown unchanged, so 45 becomes "45%".
        loadRateView.setText(percent + "%");
    }

    @Override
    public void onZoomOut() {

        // Read before stopPlayback resets the view; this local shadows the field, so
        // onCompletion's reset does not change the value sent.
        long current_position = mVideoView.getCurrentPosition();
        stopPlayback();

        // Posted before finish, with the position captured above and the encoded URL.
        EventBus.getDefault().post(new ResumePlayEvent(resourceUrl, current_position));
        finish();
    }

    @Override
    public void onZoomIn() {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        current_position = 0;
    }
}
