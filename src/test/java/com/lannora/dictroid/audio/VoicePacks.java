/*
 * Builds voice packs for tests out of the ADTS AAC clips on the test classpath. install writes one
 * config entry, then one entry per clip, either into a zip named after the key or as files in a
 * folder named after the key, both in the storage folder. The config entry is made by config from
 * the first clip's ADTS header. resource reads a clip's bytes. config packs that header's object
 * type, rate index and channel count into a two-byte AudioSpecificConfig. clip rewrites an ADTS
 * stream as an 8-byte header followed by length-prefixed raw frames.
 */
package com.lannora.dictroid.audio;

import android.content.Context;

import com.lannora.dictroid.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Installs voice packs made from the ADTS clips in src/test/resources/voice (0.1 s sines, one
 * frequency per key, made once with ffmpeg's AAC-LC encoder, which primes with 1024 samples).
 */
public final class VoicePacks {

    private VoicePacks() {
    }

    /**
     * Installs the pack as a zip file, or as a folder, in the edition's storage folder.
     *
     * @return the pack's file or folder
     */
    public static File install(Context context, String key, boolean zip, String... clips)
            throws IOException {
        File storage = AppConfig.get(context).getStorage();
        File pack = new File(storage, zip ? key + ".zip" : key);
        (zip ? storage : pack).mkdirs();
        ZipOutputStream zipOut = zip ? new ZipOutputStream(new FileOutputStream(pack)) : null;
        // Index -1 writes the config entry first, built from clips[0], so at least one clip name
        // must be given.
        for (int i = -1; i < clips.length; i++) {
            String name = i < 0 ? AudioSource.CONFIG : clips[i];
            byte[] adts = resource(i < 0 ? clips[0] : clips[i]);
            byte[] data = i < 0 ? config(adts) : clip(adts);
            OutputStream out = zipOut;
            if (zip) {
                zipOut.putNextEntry(new ZipEntry(name));
            } else {
                out = new FileOutputStream(new File(pack, name));
            }
            out.write(data);
            // Folder entries are separate files and each is closed here; zip entries are finished
            // when zipOut is closed after the loop.
            if (!zip) {
                out.close();
            }
        }
        if (zip) {
            zipOut.close();
        }
        return pack;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = VoicePacks.class.getResourceAsStream("/voice/" + name + ".aac")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * @return the AudioSpecificConfig of the first ADTS header
     */
    private static byte[] config(byte[] adts) {
        // ADTS byte 2 holds the profile (object type minus 1) in bits 7-6 and the sampling-rate
        // index in bits 5-2. The 3-bit channel count is split between bit 0 of byte 2 and bits 7-6
        // of byte 3; the masks undo the sign of Java's byte.
        int objectType = (adts[2] >> 6 & 3) + 1;
        int rateIndex = adts[2] >> 2 & 15;
        int channels = (adts[2] & 1) << 2 | (adts[3] >> 6 & 3);
        // Lays out 5 bits of object type, 4 of rate index, 4 of channels and 3 zero bits. For
        // AAC-LC (type 2), index 4 and one channel: 2<<11 | 4<<7 | 1<<3 = 0x1208, written as 0x12,
        // 0x08.
        int value = objectType << 11 | rateIndex << 7 | channels << 3;
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * @return the clip in the packs' form: the header (0.1 s of samples, none blank), then each
     * raw frame prefixed by its length plus 2
     */
    private static byte[] clip(byte[] adts) {
        // Maps the 4-bit rate index to Hz; for example, index 4 gives 44100.
        int sampleRate = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
                12000, 11025, 8000, 7350}[adts[2] >> 2 & 15];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A tenth of a second of samples, for example 44100 / 10 = 4410.
        int samples = sampleRate / 10;
        // Two zero bytes, the sample count as a 4-byte big-endian int, then two more zero bytes.
        out.write(new byte[]{0, 0, (byte) (samples >> 24), (byte) (samples >> 16),
                (byte) (samples >> 8), (byte) samples, 0, 0}, 0, 8);
        for (int p = 0; p < adts.length; ) {
            // The 13-bit ADTS frame length spans bytes 3-5 and includes the header, which this
            // code takes to be the 7-byte form without CRC.
            int length = (adts[p + 3] & 3) << 11 | (adts[p + 4] & 0xff) << 3 | (adts[p + 5] & 0xff) >> 5;
            // The two-byte big-endian prefix is the payload length plus 2. For example, a 200-byte
            // frame has a 193-byte payload and is written as 0x00, 0xC3 (195); write(int) keeps
            // only the low 8 bits.
            out.write((length - 7 + 2) >> 8);
            out.write(length - 7 + 2);
            out.write(adts, p + 7, length - 7);
            // Steps over the whole frame, header included, so a well-formed stream ends exactly at
            // adts.length.
            p += length;
        }
        return out.toByteArray();
    }
}
