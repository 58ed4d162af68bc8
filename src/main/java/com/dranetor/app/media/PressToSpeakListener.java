/*
 * Turns a press-and-hold on a view into a voice recording. Pressing starts a VoiceRecorder, holds
 * a screen-dim wake lock and shows a status view. Releasing stops the recording, or discards it
 * when the gesture is cancelled or the finger ends above the view's top edge; moving swaps the
 * hint text. The recorder reports back through the OnRecordingListener methods: volume picks one
 * of three level images, and a finished MP3 is forwarded to the Callback. onPressed, onRelease and
 * onConverted are posted through runOnUiThread, so the context must be an Activity.
 */
package com.dranetor.app.media;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.util.ViewUtils;

import java.io.File;

public class PressToSpeakListener implements View.OnTouchListener,  VoiceRecorder.OnRecordingListener {
    private static final String TAG = PressToSpeakListener.class.getSimpleName();
    private Context mContext;
    private View mStatusView;
    private ImageView mStatusVolume;
    private TextView recordingHint;
    private Callback mCallback;
    private PowerManager.WakeLock mWakeLock;
    private VoiceRecorder mVoiceRecorder;

    public PressToSpeakListener() {

    }

    public PressToSpeakListener(Context context, View statusView, String output) {
        this(context, statusView, output, null);
    }

    /**
     * Building the recorder here already creates its AudioRecord and output paths. The callback,
     * volume image and hint view may each be null, and every later use checks for that.
     */
    public PressToSpeakListener(Context context, View statusView, String output, Callback callback) {
        mContext = context;
        mStatusView = statusView;
        mCallback = callback;
        mVoiceRecorder = new VoiceRecorder(mContext, output, this);
        mStatusVolume = (ImageView) ViewUtils.find(mStatusView, R.id.recording_image);
        recordingHint = (TextView) ViewUtils.find(mStatusView, R.id.recording_hint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The wake lock is created on the first touch and reused for every press after it.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "recording");
        }

        switch (event.getAction()) {
            // Returning true claims the gesture, so the later MOVE and UP events come back here.
            // If anything in the try throws, the pressed state, wake lock and status view are
            // undone and false is returned.
            case MotionEvent.ACTION_DOWN:
                try {
                    v.setPressed(true);
                    mWakeLock.acquire();
                    mVoiceRecorder.start();
                    mStatusView.setVisibility(View.VISIBLE);
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onPressed();
                            }
                        }
                    });
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    v.setPressed(false);
                    if (mWakeLock.isHeld()) mWakeLock.release();
                    mStatusView.setVisibility(View.INVISIBLE);
                    return false;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                mStatusView.setVisibility(View.INVISIBLE);
                if (mWakeLock.isHeld()) mWakeLock.release();
                // getY is relative to the touched view, so a negative value means the finger was
                // lifted above its top edge; for example, y = -40 discards the take just as
                // ACTION_CANCEL does.
                if (event.getY() < 0 || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mVoiceRecorder.discard();
                } else {
                    try {
                        // stop returns whole seconds and returns 0 for takes under one second; a
                        // 2.7 s hold reports 2. onRecorded is called on this thread, not posted.
                        int duration = mVoiceRecorder.stop();
                        if (mCallback != null) {
                            mCallback.onRecorded(duration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onRelease();
                        }
                    }
                });
                return true;
            // The hint follows the same y < 0 rule that release uses, so it always says what
            // lifting the finger now would do.
            case MotionEvent.ACTION_MOVE:
                if (recordingHint != null) {
                    if (event.getY() < 0) {
                        recordingHint.setText(mContext.getString(R.string.release_to_cancel));
                    } else {
                        recordingHint.setText(mContext.getString(R.string.move_up_to_cancel));
                    }
                }
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public void startRecording() {

    }

    @Override
    public void stopRecording() {

    }

    @Override
    public void discardRecording() {

    }

    /**
     * The recorder calls this from its background encoding task, so the callback is moved onto the
     * UI thread.
     */
    @Override
    public void converted(final File output) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onConverted(output);
                }
            }
        });
    }

    @Override
    public void onVolumeChanged(double volume) {
        Log.e(TAG, "音量：" + volume);
        if (mStatusVolume == null) {
            return;
        }

        // The volume is split into bands: 0–33 shows image 1, above 33 up to 66 shows image 2, and
        // above 66 up to 100 shows image 3. Anything above 100 falls back to image 1, so 50 shows
        // image 2 and 150 shows image 1.
        if (volume <= 33) {
            mStatusVolume.setImageResource(R.drawable.photo_record_notice_1);
        } else if (volume <= 66) {
            mStatusVolume.setImageResource(R.drawable.photo_record_notice_2);
        } else if (volume <= 100) {
            mStatusVolume.setImageResource(R.drawable.photo_record_notice_3);
        } else {
            mStatusVolume.setImageResource(R.drawable.photo_record_notice_1);
        }
    }

    /**
     * Receives the press, release, recorded length in seconds and converted MP3 events from this
     * listener.
     */
    public interface Callback {
        void onPressed();
        void onRelease();
        void onRecorded(int duration);
        void onConverted(File mp3);
    }
}
