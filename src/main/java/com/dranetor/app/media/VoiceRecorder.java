/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a .pcm file under a "record" directory,
 * then converts it to MP3 with Lame. start launches a writer thread that loops while mIsRecording
 * is set, writing samples and posting a volume level to mHandler, which forwards changed levels to
 * the listener. stop clears the flag; for takes of at least one second it waits for the writer in
 * an AsyncTask, encodes, and calls converted, while shorter takes are deleted and report 0.
 * discard stops and deletes both files. An instance reuses one file pair, so each start deletes
 * the previous output.
 */
package com.dranetor.app.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.ixrira.widget.Toaster;

import com.dranetor.app.util.FileUtils;
import com.dranetor.app.util.TextUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.ixrira.lame.Lame;

public class VoiceRecorder {
    private final String TAG = VoiceRecorder.class.getSimpleName();
    public static final int WHAT_VOLUME = 1;

    private Context mContext;
    private AudioRecord mAudioRecord;
    private short [] mBuffer;
    private File mPcm;
    private File mMp3;
    private String mOutput;
    private OnRecordingListener mListener;
    private volatile boolean mIsRecording = false;
    private Thread mWriter;
    private double mLastVolume = 0;
    private long startTime = 0;
    /**
     * A Handler made with the no-argument constructor runs on the looper of the thread that builds
     * this recorder, so volume callbacks arrive there, not on the writer thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_VOLUME:
                    double volume = msg.arg1;
                    // Levels that arrive after recording stops are dropped, and a level equal to
                    // the last one is not reported again.
                    if (mIsRecording && volume != mLastVolume) {
                        mLastVolume = volume;
                        if (mListener != null) {
                            mListener.onVolumeChanged(mLastVolume);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When output is empty, the base name becomes voice_ plus the current milliseconds; it names
     * both the .pcm and the .mp3 file.
     */
    public VoiceRecorder(Context context, String output, OnRecordingListener listener) {
        mContext = context;
        mOutput = output;
        mListener = listener;
        if (TextUtils.isEmpty(mOutput)) {
            mOutput = String.format("voice_%d", Calendar.getInstance().getTimeInMillis());
        }
        init();
    }

    public void init() {
        int sampleRateInHz = 16000;
        int channel = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        // getMinBufferSize counts bytes, but mBuffer gets that many shorts. Each read asks for up
        // to mBuffer.length samples and may return fewer.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channel, audioEncoding);
        mBuffer = new short[bufferSize];

        // Initializing audio
        int audioRecordSource = MediaRecorder.AudioSource.MIC;
        mAudioRecord = new AudioRecord(audioRecordSource, sampleRateInHz, channel, audioEncoding, bufferSize);

        String dir = FileUtils.getFilesDir(mContext).getAbsolutePath() + File.separator + "record";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        mPcm = new File(dir + File.separator + mOutput + ".pcm");
        mMp3 = new File(dir + File.separator + mOutput + ".mp3");
    }

    public File getPcm() {
        return mPcm;
    }

    public File getMp3() {
        return mMp3;
    }

    /**
     * mIsRecording must be true before the writer thread starts, or its while loop would exit at
     * once and write an empty file.
     */
    public void start() throws IOException {
        if (getPcm().exists()) {
            getPcm().delete();
            getMp3().delete();
        }
        startTime = Calendar.getInstance().getTimeInMillis();
        mAudioRecord.startRecording();
        mIsRecording = true;
        startBufferedWrite(getPcm());
        if (mListener != null) {
            mListener.startRecording();
        }
    }

    public int stop() {
        int duration = 0;
        mIsRecording = false;
        if (mListener != null) {
            mListener.stopRecording();
        }

        mAudioRecord.stop();
        mHandler.removeMessages(WHAT_VOLUME);
        long nowTime = Calendar.getInstance().getTimeInMillis();

        // Recordings shorter than one second are dropped
        if (nowTime - startTime < 1000) {
            try {
                getPcm().delete();
                getMp3().delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (getPcm().exists()) {
                // The current writer is captured so that a later start replacing mWriter does not
                // change which thread this task joins. Joining ensures the PCM file is flushed and
                // closed before encoding.
                final Thread writer = mWriter;
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            writer.join();
                        } catch (InterruptedException e) {
                            // If interrupted, the task skips both encoding and the converted
                            // callback.
                            return null;
                        }
                        int channels = 2;
                        int sampleRate = 16000;
                        int bitRate = 128;
                        int mode = 4;
                        int quality = 2;
                        Lame.getDefault().initEncoder(channels, sampleRate, bitRate, mode, quality);
                        Lame.getDefault().encodeFile(getPcm().getAbsolutePath(), getMp3().getAbsolutePath());
                        Lame.getDefault().destroyEncoder();
                        // converted runs on the AsyncTask's background thread, not the UI thread.
                        if (mListener != null) {
                            mListener.converted(getMp3());
                        }
                        return null;
                    }
                }.execute();
            }
            // Integer division truncates the duration, so 2999 ms gives 2 seconds.
            duration = (int) ((nowTime - startTime) / 1000);
        }
        return duration;
    }

    /**
     * Unlike stop, this applies no length check, does no conversion and returns nothing; the
     * listener hears discardRecording instead.
     */
    public void discard() {
        if (mAudioRecord != null) {
            mAudioRecord.stop();
        }
        mIsRecording = false;
        mHandler.removeMessages(WHAT_VOLUME);
        if (getPcm().exists()) {
            getPcm().delete();
            getMp3().delete();
        }

        if (mListener != null) {
            mListener.discardRecording();
        }
    }

    private void startBufferedWrite(final File file) {
        mWriter = new Thread(new Runnable() {
            @Override
            public void run() {
                DataOutputStream output = null;
                try {
                    output = new DataOutputStream(new BufferedOutputStream(
                            new FileOutputStream(file)));
                    // The loop ends on its next check after stop or discard clears the flag; the
                    // finally block then flushes and closes the file.
                    while (mIsRecording) {
                        int readSize = mAudioRecord.read(mBuffer, 0, mBuffer.length);
                        long v = 0;
                        for (int i = 0; i < readSize; i++) {
                            output.writeShort(mBuffer[i]);
                            // The product of two shorts is an int of at most 32768², which fits.
                            // The sum of squares is kept in a long across the whole read.
                            v += mBuffer[i] * mBuffer[i];
                        }
                        // Mean square of the samples, scaled down as the volume level
                        Message msg = new Message();
                        msg.what = WHAT_VOLUME;
                        // The level is the mean square divided by 10000 in integer math, then
                        // halved. For example, 1000 samples of amplitude 1000 give v = 1e9, a mean
                        // of 1e6, 100 after the division, and 50 after the shift.
                        msg.arg1 = Math.abs((int) ((float)v / readSize) / 10000) >> 1;
                        mHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    // I/O errors are shown as a toast instead of being thrown, because this code
                    // runs on the writer thread.
                    Toaster.showShort((Activity) mContext, e.getMessage());
                } finally {
                    if (output != null) {
                        try {
                            output.flush();
                        } catch (IOException e) {
                            Toaster.showShort((Activity) mContext, e.getMessage());
                        } finally {
                            try {
                                output.close();
                            } catch (IOException e) {
                                Toaster.showShort((Activity) mContext, e.getMessage());
                            }
                        }
                    }
                }
            }
        });
        mWriter.start();
    }

    /**
     * The listener is called from several threads: startRecording and stopRecording on the
     * caller's thread, onVolumeChanged on the handler's thread, and converted on the encoding
     * task's background thread.
     */
    public interface OnRecordingListener {
        void startRecording();
        void stopRecording();
        void discardRecording();
        void converted(File mp3);
        void onVolumeChanged(double volume);
    }
}
