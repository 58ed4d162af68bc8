/*
 * Writes one second of a 440 Hz sine as PCM and encodes it through the Lame singleton. The output
 * is then walked frame by frame: each header must carry the sync byte, MPEG-2 Layer III and 16
 * kHz. The frame lengths derived from those headers must cover the file exactly.
 */
package org.ixrira.lame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/** 录音的 PCM (单声道 16 位大端, 16 kHz) 编成一串合法的 MPEG-2 Layer III 帧 */
public class LameTest {

    /**
     * Indexed by the 4-bit bitrate field. Index 0 maps to 0 and is rejected; index 15 has no
     * entry.
     */
    private static final int[] BITRATES_MPEG2_L3 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    @Test
    public void oneSecondOfPcmBecomesMp3Frames() throws Exception {
        File pcm = File.createTempFile("voice", ".pcm");
        File mp3 = File.createTempFile("voice", ".mp3");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(pcm))) {
            for (int i = 0; i < 16000; i++) {
                // DataOutputStream writes each sample big-endian, with a peak of 8000.
                out.writeShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
            }
        }

        // 与 VoiceRecorder 相同的参数
        Lame.getDefault().initEncoder(2, 16000, 128, 4, 2);
        int written = Lame.getDefault().encodeFile(pcm.getAbsolutePath(), mp3.getAbsolutePath());
        Lame.getDefault().destroyEncoder();

        byte[] data = Files.readAllBytes(mp3.toPath());
        // The byte count that encodeFile returns must equal the file's size.
        assertEquals(written, data.length);
        int frames = 0;
        int pos = 0;
        while (pos < data.length) {
            assertEquals("sync at " + pos, 0xFF, data[pos] & 0xFF);
            int b1 = data[pos + 1] & 0xFF;
            int b2 = data[pos + 2] & 0xFF;
            // The mask drops the protection bit. 0xF2 leaves the last three sync bits, version
            // bits 10 for MPEG-2 and layer bits 01 for Layer III.
            assertEquals("MPEG-2, Layer III", 0xF2, b1 & 0xFE);
            // Sample-rate index 2 in MPEG-2 is 16000 Hz.
            assertEquals("16000 Hz", 2, (b2 >> 2) & 3);
            int bitrate = BITRATES_MPEG2_L3[b2 >> 4];
            assertTrue(bitrate > 0);
            // The frame length is 72 × bitrate × 1000 / 16000, plus the padding bit. For example,
            // 64 kbit/s gives 288 bytes, or 289 when padded.
            pos += 72 * bitrate * 1000 / 16000 + ((b2 >> 1) & 1);
            frames++;
        }
        // The last frame must end exactly at the end of the file.
        assertEquals(data.length, pos);
        // 1 s = 16000 / 576 帧, 另加编码器的延迟与补齐
        assertTrue("frames: " + frames, frames >= 28 && frames < 40);
        pcm.delete();
        mp3.delete();
    }
}
