package com.lannora.dictroid.stubs;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.jcodec.codecs.aac.AACDecoder;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stands in for the device's AAC decoder (the MediaCodec for "audio/mp4a-latm"): decodes AAC-LC
 * for real with jcodec (its bundled JAAD decoder), packet by packet, to 16-bit little-endian PCM,
 * channels interleaved, 1024 samples per channel per frame. Takes its config from csd-0 in the
 * format, from a 2-byte AudioSpecificConfig queued as the codec-config buffer, or from ADTS
 * headers. Register it with {@link #register()} in each test (Robolectric clears the codecs
 * between tests).
 */
public final class AacCodec implements ShadowMediaCodec.CodecConfig.Codec {

    private static final int INPUT_BUFFER_SIZE = 8192;

    /**
     * At least 1024 samples * 2 bytes * channels.
     */
    private static final int OUTPUT_BUFFER_SIZE = 16384;

    private AACDecoder decoder;

    private final ByteArrayOutputStream pendingAdts = new ByteArrayOutputStream();

    public static void register() {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(
                INPUT_BUFFER_SIZE, OUTPUT_BUFFER_SIZE, new AacCodec()));
    }

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        // one instance serves every MediaCodec made for the type: start afresh on each configure
        decoder = null;
        pendingAdts.reset();
        ByteBuffer csd = format.containsKey("csd-0") ? format.getByteBuffer("csd-0") : null;
        if (csd != null && csd.remaining() >= 2) {
            decoder = newDecoder(csd.duplicate());
        }
    }

    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);
        if (bytes.length == 0) {
            return; // end of stream
        }
        // A device AAC decoder takes ADTS input only when the format sets is-adts to 1, while this
        // stub detects ADTS by its sync bits, whatever the format says.
        if (pendingAdts.size() > 0 || isAdtsSync(bytes)) {
            pendingAdts.write(bytes, 0, bytes.length);
            byte[] buf = pendingAdts.toByteArray();
            int frameLength = (buf[3] & 0x03) << 11 | (buf[4] & 0xff) << 3 | (buf[5] & 0xff) >> 5;
            if (buf.length < frameLength) {
                return; // a header on its own: wait for the payload
            }
            pendingAdts.reset();
            if (decoder == null) {
                decoder = newDecoder(ByteBuffer.wrap(buf, 0, 7));
            }
            decodeInto(Arrays.copyOf(buf, frameLength), out);
            return;
        }
        // the flags do not reach process(): 2 bytes are taken as an AudioSpecificConfig
        // (BUFFER_FLAG_CODEC_CONFIG), since no raw AAC-LC frame is that short
        if (bytes.length == 2) {
            decoder = newDecoder(ByteBuffer.wrap(bytes));
            return;
        }
        if (decoder == null) {
            throw new IllegalStateException("raw AAC frame before any AudioSpecificConfig");
        }
        decodeInto(bytes, out);
    }

    private void decodeInto(byte[] frame, ByteBuffer out) {
        try {
            out.put(decoder.decodeFrame(ByteBuffer.wrap(frame), null).getData());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static AACDecoder newDecoder(ByteBuffer config) {
        try {
            return new AACDecoder(config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean isAdtsSync(byte[] b) {
        // 0xFFF sync and layer 00, no CRC (protection_absent 1)
        return b.length >= 7 && (b[0] & 0xff) == 0xff && (b[1] & 0xf7) == 0xf1;
    }
}
