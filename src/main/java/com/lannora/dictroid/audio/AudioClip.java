/*
 * Names one clip entry inside an AudioSource and reads its bytes through that source on demand.
 */
package com.lannora.dictroid.audio;

import java.io.IOException;

/**
 * One recorded pronunciation held by an {@link AudioSource}.
 */
public final class AudioClip {

    private final AudioSource source;

    private final String name;

    AudioClip(AudioSource source, String name) {
        this.source = source;
        this.name = name;
    }

    public AudioSource getSource() {
        return source;
    }

    /**
     * @return the clip as AacDecoder reads it: the 8-byte header, then the packets
     */
    public byte[] getData() throws IOException {
        // Goes back to the pack's zip or folder on every call, because nothing is cached here.
        return source.read(name);
    }

    @Override
    public String toString() {
        return source + "/" + name;
    }
}
