/*
 * A single shared instance from getDefault owns one jump3r encoder at a time. initEncoder builds
 * and configures it, encodeFile streams a PCM file through it into an MP3 file, and destroyEncoder
 * closes it. encodeFile reads the flags initEncoder stored, so initEncoder must come first. All
 * three methods are synchronized on the instance, so calls on the shared object never overlap.
 */
package org.ixrira.lame;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * MP3 编码 (LAME 的 Java 实现 jump3r, 不用 javax.sound).
 * 输入是录音的 PCM 文件: 单声道 16 位, 大端 (VoiceRecorder 用 DataOutputStream.writeShort 写);
 * 编码器为双声道时同一路样本进左右两个声道.
 */
public class Lame {
    /**
     * This is the number of samples read per encode call, and the output buffer size is derived
     * from it.
     */
    private static final int SAMPLES = 8192;
    private static Lame sDefault;

    private de.sciss.jump3r.mp3.Lame mLame;
    private LameGlobalFlags mFlags;

    public static synchronized Lame getDefault() {
        if (sDefault == null) {
            sDefault = new Lame();
        }
        return sDefault;
    }

    /**
     * @param mode    de.sciss.jump3r.mp3.MPEGMode 的序号 (0 立体声, 1 联合立体声, 3 单声道, 4 自动)
     * @param quality 0 (最好, 最慢) .. 9
     * @return lame_init_params 的结果, 0 为成功
     */
    public synchronized int initEncoder(int channels, int sampleRate, int bitRate, int mode, int quality) {
        // Re-initialising first closes any existing encoder, so the instance never holds two.
        destroyEncoder();
        de.sciss.jump3r.mp3.Lame lame = new de.sciss.jump3r.mp3.Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        // jump3r's modules refer to one another and are wired together by hand here, ahead of
        // lame_init; each setModules call gives one module its collaborators.
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags gfp = lame.lame_init();
        gfp.num_channels = channels;
        gfp.in_samplerate = sampleRate;
        gfp.brate = bitRate;
        // mode indexes MPEGMode.values(), so an out-of-range number throws
        // ArrayIndexOutOfBoundsException.
        gfp.mode = MPEGMode.values()[mode];
        gfp.quality = quality;
        gfp.write_id3tag_automatic = false;
        // The encoder and flags are stored even when lame_init_params returns non-zero, so a later
        // destroyEncoder still closes them.
        int ret = lame.lame_init_params(gfp);
        mLame = lame;
        mFlags = gfp;
        return ret;
    }

    /** @return 写出的 MP3 字节数 */
    public synchronized int encodeFile(String pcmPath, String mp3Path) {
        int channels = mFlags.num_channels;
        int[] left = new int[SAMPLES];
        int[] right = new int[SAMPLES];
        // The output buffer follows the worst-case rule of 1.25 × samples + 7200 bytes: 1.25 ×
        // 8192 + 7200 = 17440.
        byte[] mp3 = new byte[(int) (1.25 * SAMPLES) + 7200];
        int total = 0;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(pcmPath)));
             OutputStream out = new FileOutputStream(mp3Path)) {
            boolean end = false;
            while (!end) {
                int n = 0;
                try {
                    while (n < SAMPLES) {
                        // Each big-endian 16-bit sample is shifted into the top of a 32-bit int,
                        // the scale lame_encode_buffer_int takes; -1 becomes -65536.
                        left[n] = in.readShort() << 16;
                        n++;
                    }
                } catch (EOFException e) {
                    end = true;
                }
                // A short final block is encoded with its true count n, and an empty tail sends
                // nothing.
                if (n > 0) {
                    // For stereo the mono samples are copied into right as well; in mono, right is
                    // passed but never filled.
                    if (channels == 2) {
                        System.arraycopy(left, 0, right, 0, n);
                    }
                    int bytes = mLame.lame_encode_buffer_int(mFlags, left, right, n, mp3, 0, mp3.length);
                    if (bytes < 0) {
                        throw new IOException("lame_encode_buffer_int: " + bytes);
                    }
                    out.write(mp3, 0, bytes);
                    total += bytes;
                }
            }
            // Flushing writes out the frames LAME still holds after the last block.
            int bytes = mLame.lame_encode_flush(mFlags, mp3, 0, mp3.length);
            out.write(mp3, 0, bytes);
            total += bytes;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return total;
    }

    public synchronized void destroyEncoder() {
        if (mLame != null) {
            // lame_close needs the flags, so both fields are cleared together, and a second
            // destroy call does nothing.
            mLame.lame_close(mFlags);
            mLame = null;
            mFlags = null;
        }
    }
}
