/*
 * Shared helpers for the decoding path: padding a PcmSink with zero bytes and reading big-endian
 * fields of clip headers.
 */
package com.lannora.dictroid.audio;

import java.util.Arrays;

/**
 * Helpers for decoding audio clips.
 */
public final class AudioCodecUtil {

    /**
     * Whether decoding logs each step.
     */
    public static final boolean DEBUG = false;

    private AudioCodecUtil() {
    }

    /**
     * Writes length bytes of silence to the sink.
     *
     * @return the number of bytes written, or the sink's negative result
     */
    public static int writeSilence(int length, PcmSink sink) {
        byte[] buffer = sink.createBuffer();
        if (buffer == null || buffer.length == 0) {
            // A sink without its own buffer gets a fresh zeroed array capped at 4096 bytes; a
            // length of 0 gives an empty array, the loop never runs and 0 is returned.
            buffer = new byte[Math.min(length, 4096)];
        } else {
            Arrays.fill(buffer, (byte) 0);
        }
        int written = 0;
        while (written < length) {
            int result = sink.write(buffer, 0, Math.min(buffer.length, length - written));
            if (result <= 0) {
                // A sink that takes nothing ends the loop with the count so far, while a negative
                // result is passed on so the caller can tell an abort.
                return result < 0 ? result : written;
            }
            written += result;
        }
        return written;
    }

    /**
     * @return the big-endian 16-bit value at offset
     */
    public static short readShort(int offset, byte[] data) {
        return (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
    }
}
