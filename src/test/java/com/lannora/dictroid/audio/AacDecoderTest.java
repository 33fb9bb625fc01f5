/*
 * Tests AacDecoder on clips from voice packs installed into the test context, with AacCodec
 * registered before each test. decode runs one clip into an in-memory sink and returns the
 * decoder's result together with the bytes written. frequency estimates a tone's pitch from zero
 * crossings, so decoded audio can be checked by its pitch. The tests cover a good clip, malformed
 * headers, a truncated final packet, channel counts from the codec's format, and a reused codec
 * that throws midway being replaced without duplicating output.
 */
package com.lannora.dictroid.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.lannora.dictroid.stubs.AacCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Clips decoded through MediaCodec (the AAC decoder stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class AacDecoderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so every test has AacCodec registered.
        AacCodec.register();
    }

    /**
     * @return the decoder's result, then the PCM written
     */
    static Object[] decode(AacDecoder decoder, byte[] clip) {
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int result = decoder.decode(clip, new PcmSink() {
            @Override
            public int write(byte[] data, int offset, int length) {
                pcm.write(data, offset, length);
                // Accepts every byte, so the decoder never sees a short write.
                return length;
            }

            @Override
            public byte[] createBuffer() {
                return null;
            }
        }, null);
        return new Object[]{result, pcm.toByteArray()};
    }

    /**
     * @return the frequency of the 16-bit mono PCM, from its zero crossings, in steps of 100 Hz
     */
    public static int frequency(byte[] pcm, int from, int to, int sampleRate) {
        int crossings = 0;
        // Each step compares the high byte of the previous 16-bit sample with that of the current
        // one; a change of sign counts as one crossing.
        for (int i = from + 2; i < to; i += 2) {
            // little-endian samples: the sign is in the high byte
            if (pcm[i - 1] < 0 != pcm[i + 1] < 0) {
                crossings++;
            }
        }
        // Dividing by bytes rather than samples halves the rate, which accounts for two crossings
        // per cycle. For example, 60 crossings over 3200 bytes at 16000 Hz give 60 × 16000 / 3200
        // = 300, which rounds to 300.
        return Math.round(crossings * sampleRate / (float) (to - from) / 100) * 100;
    }

    @Test
    public void decodesAClipAndRefusesBadHeadersAndLengths() throws Exception {
        AudioSource source = AudioSource.open(VoicePacks.install(context, "cmn", true, "ni3"));
        AacDecoder decoder = AacDecoder.create(source, AacDecoder.defaultFlags);
        byte[] clip = source.getAudio("ni3").getData();
        Object[] good = decode(decoder, clip);
        // The result equals the number of PCM bytes, as the check on the cut clip below also
        // shows.
        assertEquals(3200, good[0]);
        assertEquals(300, frequency((byte[]) good[1], 0, 3200, 16000));
        // header type other than 0, a header cut short, a negative count of blank samples
        byte[] badType = clip.clone();
        badType[1] = 1;
        assertEquals(-1, decode(decoder, badType)[0]);
        // Copying only seven bytes cuts the header short.
        assertEquals(-1, decode(decoder, Arrays.copyOf(clip, 7))[0]);
        byte[] negative = clip.clone();
        negative[6] = (byte) 0x80;
        assertEquals(-1, decode(decoder, negative)[0]);
        // a packet longer than the data left ends the input: silence makes up the length
        Object[] cut = decode(decoder, Arrays.copyOf(clip, clip.length - 20));
        byte[] pcm = (byte[]) cut[1];
        assertEquals(3200, cut[0]);
        assertEquals(3200, pcm.length);
        assertArrayEquals(new byte[1024], Arrays.copyOfRange(pcm, 3200 - 1024, 3200));
    }

    @Test
    public void channelCountComesFromTheCodecFormat() throws Exception {
        AudioSource stereo = AudioSource.open(VoicePacks.install(context, "stereo", true, "stereo"));
        AudioSource mono = AudioSource.open(VoicePacks.install(context, "mono", false, "ni3"));
        // Two channels for the stereo pack and one for the mono pack, both read from the codec's
        // format.
        assertEquals(2, stereo.getDecoder().getChannelCount(stereo.getAudio("stereo").getData()));
        assertEquals(1, mono.getDecoder().getChannelCount(mono.getAudio("ni3").getData()));
    }

    @Test
    public void aReusedCodecThatFailsIsReplacedAndTheClipDecodedOnceFromItsStart() throws Exception {
        // With reuse on, the second decode runs on the codec the first decode used.
        AacDecoder.reuseCodecEnabled = true;
        final AacCodec codec = new AacCodec();
        final int[] fail = {0};
        // Wraps AacCodec so that the process call which brings fail[0] down to 0 throws. At 0 it
        // never fails, and because the counter stays at 0, the replacement codec built from this
        // config runs clean.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 16384,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto,
                                             int flags) {
                        codec.onConfigured(format, surface, crypto, flags);
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        if (fail[0] > 0 && --fail[0] == 0) {
                            throw new IllegalStateException("codec died");
                        }
                        codec.process(in, out);
                    }
                }));
        AudioSource source = AudioSource.open(VoicePacks.install(context, "cmn", true, "ni3"));
        AacDecoder decoder = AacDecoder.create(source, AacDecoder.defaultFlags);
        byte[] clip = source.getAudio("ni3").getData();
        // A run with no failure gives the reference output.
        byte[] first = (byte[]) decode(decoder, clip)[1];
        // fails on the fifth input (config, three packets, end of stream), after output was written
        fail[0] = 5;
        byte[] retried = (byte[]) decode(decoder, clip)[1];
        // The counter reached 0, so the failure did happen.
        assertEquals(0, fail[0]);
        // The same bytes as the clean run: nothing written before the failure is repeated, and
        // nothing is lost.
        assertArrayEquals(first, retried);
    }
}
