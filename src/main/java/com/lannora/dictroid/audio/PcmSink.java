package com.lannora.dictroid.audio;

/**
 * Receives decoded 16-bit PCM.
 */
public interface PcmSink {

    /**
     * @return the number of bytes taken, or a negative value to abort the decode
     */
    int write(byte[] data, int offset, int length);

    /**
     * @return a buffer for writing silence, or null to let the writer make one
     */
    byte[] createBuffer();
}
