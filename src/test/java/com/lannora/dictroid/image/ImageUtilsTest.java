/*
 * Tests ImageUtils' bitmap decoding under Robolectric's native graphics. png builds test images of
 * one colour or of seeded noise. The tests cover downsampling to a size limit, refusing images
 * with a side under 20, and retrying after an out-of-memory error. The OutOfMemoryOnce shadow
 * decodes natively but throws on the first full decode. A last test checks that a saved PNG reads
 * back at its size.
 */
package com.lannora.dictroid.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A PNG of one colour, or of random pixels (which compress poorly). */
    private static byte[] png(int width, int height, boolean noise) {
        int[] pixels = new int[width * height];
        // A fixed seed keeps the noise image, and so its size, the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = noise ? random.nextInt() | 0xFF000000 : 0xFF3366CC;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void largeImageDecodesDownsampledWithinMaxSize() {
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(
                new ByteArrayInputStream(png(5000, 300, false)), ImageUtils.MAX_SIZE);
        // 5000 x 300 scaled to 1250 x 75 is a sample size of 4 on both sides.
        assertEquals(1250, bitmap.getWidth());
        assertEquals(75, bitmap.getHeight());
    }

    @Test
    public void imageWithASideUnder20IsRefused() {
        // too small in the bounds, and too small once downsampled
        assertNull(ImageUtils.decodeSampledBitmap(new ByteArrayInputStream(png(300, 19, false)), null));
        // Fitting the 300 side within 100 needs a sample of at least 3, which takes the 30 side to
        // 10 or less, under 20.
        assertNull(ImageUtils.decodeSampledBitmap(new ByteArrayInputStream(png(300, 30, false)),
                new Point(100, 100)));
    }

    /** Decodes, then fails once as if the pixels could not be allocated. */
    @Implements(value = BitmapFactory.class, callNativeMethodsByDefault = true)
    public static class OutOfMemoryOnce extends ShadowNativeBitmapFactory {
        /**
         * Static so the shadow's static method can see it; each test must reset it.
         */
        static boolean failed;

        @Implementation
        protected static Bitmap decodeStream(InputStream in, Rect padding, BitmapFactory.Options opts) {
            Bitmap bitmap = ShadowNativeBitmapFactory.decodeStream(in, padding, opts);
            // Bounds-only decodes and every decode after the first failure pass through, so only
            // the first pixel decode throws.
            if (opts.inJustDecodeBounds || failed)
                return bitmap;
            failed = true;
            throw new OutOfMemoryError("test");
        }
    }

    @Test
    @Config(shadows = OutOfMemoryOnce.class)
    public void outOfMemoryRetriesFromTheStartAtTwiceTheSampleSize() {
        // not markable, so ImageUtils buffers it; larger than its 16 KB buffer
        InputStream in = new FilterInputStream(new ByteArrayInputStream(png(200, 100, true))) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
        OutOfMemoryOnce.failed = false;
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(in, null);
        // 200 x 100 decoded at 100 x 50 is a sample size of 2, twice the sample size of 1 that hit
        // the error.
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
    }

    @Test
    public void savedPngReadsBackWithItsSize() throws Exception {
        File file = new File(tmp.getRoot(), "saved.png");
        // A blank bitmap is enough, since only the width and height are checked after reading
        // back.
        ImageUtils.saveAsPng(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), file);
        byte[] saved = Files.readAllBytes(file.toPath());
        Bitmap read = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(64, read.getWidth());
        assertEquals(48, read.getHeight());
    }
}
