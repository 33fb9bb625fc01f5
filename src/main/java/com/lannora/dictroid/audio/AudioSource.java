/*
 * Opens one voice pack, from a zip file or an unpacked folder, indexes its clip entries by
 * normalized key and reads the AAC codec config shared by every clip. Key lookups hand out
 * AudioClip objects that read their bytes back through read. The config alone fixes the sample
 * rate, channel count, MediaFormat and ADTS packet headers. One AacDecoder per source is made
 * lazily, and all other state is fixed once the constructor returns.
 */
package com.lannora.dictroid.audio;

import android.media.MediaFormat;

import com.lannora.dictroid.util.KeyUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The clips of one voice pack and their codec format. A pack is a zip file or a folder holding
 * an entry per clip, named by its key (e.g. "ni3", "bu2shi4"), and the entry {@value #CONFIG}:
 * the AAC AudioSpecificConfig of every clip (object type, sample rate index, channels). A clip
 * is an 8-byte header (type 0, sample count as a 32-bit value, leading blank samples as a 16-bit
 * value, all big-endian) followed by raw AAC frames, each prefixed by its length plus 2 as a
 * 16-bit value.
 */
public class AudioSource {

    public static final String CONFIG = "config";

    private static final String MIME = "audio/mp4a-latm";

    /**
     * Indexed by the 4-bit sample rate index of the config; indices 13 to 15 have no entry and are
     * refused when the pack opens.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000,
            24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private final String name;

    /**
     * Exactly one of zip and folder is non-null, and read picks its path by testing zip.
     */
    private final ZipFile zip;

    private final File folder;

    private final byte[] config;

    /**
     * Clip entry names by normalized key.
     */
    private final TreeMap<String, String> keys = new TreeMap<>();

    private AacDecoder decoder;

    private AudioSource(File pack) throws IOException {
        name = pack.getName();
        if (pack.isDirectory()) {
            zip = null;
            folder = pack;
            String[] names = pack.list();
            for (int i = 0; names != null && i < names.length; i++) {
                addKey(names[i]);
            }
        } else {
            zip = new ZipFile(pack);
            folder = null;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                addKey(e.nextElement().getName());
            }
        }
        // Runs after the index is built; a pack without the config entry fails here with an
        // IOException, so no source exists without a config.
        config = read(CONFIG);
        // E.g. config bytes 0x12 0x10 give object type 2, rate index 4 (44100 Hz) and 2 channels,
        // while an index of 13 or more is rejected.
        if (config.length < 2 || getSampleRateIndex() >= SAMPLE_RATES.length) {
            throw new IOException("Unsupported audio config in " + pack);
        }
    }

    /**
     * @param pack a voice pack: a zip file or a folder
     */
    public static AudioSource open(File pack) throws IOException {
        return new AudioSource(pack);
    }

    private void addKey(String entry) {
        if (!CONFIG.equals(entry)) {
            // The config entry is kept out of the index so it never appears as a clip; two entries
            // that normalize alike leave the later one.
            keys.put(KeyUtils.normalize(entry), entry);
        }
    }

    byte[] read(String entry) throws IOException {
        ZipEntry zipEntry = zip == null ? null : zip.getEntry(entry);
        if (zip != null && zipEntry == null) {
            throw new IOException("No " + entry + " in " + name);
        }
        // The array is sized from the file's length or the zip entry's recorded size, and
        // readFully throws EOFException if fewer bytes arrive.
        long size = zip == null ? new File(folder, entry).length() : zipEntry.getSize();
        try (InputStream in = zip == null ? new FileInputStream(new File(folder, entry))
                : zip.getInputStream(zipEntry)) {
            byte[] data = new byte[(int) size];
            new DataInputStream(in).readFully(data);
            return data;
        }
    }

    /**
     * @return the keys of the clips whose key starts with the given prefix
     */
    public Iterable<String> findKeys(String prefix) {
        String start = KeyUtils.normalize(prefix);
        // Character.MAX_VALUE as the exclusive upper bound makes the range hold the keys that
        // begin with the normalized prefix, e.g. "ni" gives "ni", "ni3" and "nian2".
        return keys.subMap(start, start + Character.MAX_VALUE).keySet();
    }

    /**
     * @return the clip stored under the key, or null if there is none
     */
    public AudioClip getAudio(String key) {
        String entry = keys.get(KeyUtils.normalize(key));
        return entry == null ? null : new AudioClip(this, entry);
    }

    private int getObjectType() {
        return (config[0] & 0xff) >> 3;
    }

    private int getSampleRateIndex() {
        return (config[0] & 0x07) << 1 | (config[1] & 0xff) >> 7;
    }

    public int getSampleRate() {
        return SAMPLE_RATES[getSampleRateIndex()];
    }

    public int getChannelCount() {
        return (config[1] >> 3) & 0x0f;
    }

    /**
     * @param rawHeaderMode true if each packet is given an ADTS header (see createPacketHeader)
     */
    public MediaFormat createMediaFormat(boolean rawHeaderMode) {
        MediaFormat format = MediaFormat.createAudioFormat(MIME, getSampleRate(), getChannelCount());
        if (rawHeaderMode) {
            format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        } else {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(config));
        }
        return format;
    }

    /**
     * Writes the codec config (the AudioSpecificConfig) into the buffer.
     *
     * @return the number of bytes written
     */
    public int writeConfig(ByteBuffer buffer, boolean rawHeaderMode) {
        buffer.put(config);
        return config.length;
    }

    /**
     * @return the 7-byte ADTS header of a packet with the given payload length
     */
    public byte[] createPacketHeader(int payloadLength) {
        // The 13-bit frame length counts the 7 header bytes and spans bytes 3 to 5: a 200-byte
        // payload gives 207, so byte 4 is 25 and byte 5 is 0xff. The profile field is the object
        // type minus one.
        int frameLength = payloadLength + 7;
        int channels = getChannelCount();
        return new byte[]{(byte) 0xff, (byte) 0xf1,
                (byte) ((getObjectType() - 1) << 6 | getSampleRateIndex() << 2 | channels >> 2),
                (byte) ((channels & 3) << 6 | frameLength >> 11),
                (byte) (frameLength >> 3), (byte) ((frameLength & 7) << 5 | 0x1f), (byte) 0xfc};
    }

    /**
     * @return the number of PCM bytes that the number of samples (per channel) decodes to
     */
    public int toOutputLength(int samples) {
        // Two bytes per 16-bit sample per channel: 1024 stereo samples make 4096 bytes.
        return samples * getChannelCount() * 2;
    }

    /**
     * @return the decoder of this source's clips, made on first use and kept
     */
    public synchronized AacDecoder getDecoder() {
        // Synchronized, so concurrent first callers share one decoder for every clip of this
        // source.
        if (decoder == null) {
            decoder = AacDecoder.create(this, AacDecoder.defaultFlags);
        }
        return decoder;
    }

    @Override
    public String toString() {
        return name + " (" + getSampleRate() + " Hz, " + getChannelCount() + " ch)";
    }
}
