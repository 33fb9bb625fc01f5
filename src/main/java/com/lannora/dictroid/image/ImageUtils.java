package com.lannora.dictroid.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.FileOutput;
import com.lannora.dictroid.util.Log;
import com.hanpingchinese.common.analytics.Analytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Useful methods for verifying, saving, and loading images.
 *
 */
public class ImageUtils {
	public static String ocrPrefix = "ocr_";
	private static final String logTag = "ImageUtils";

    /** Density from resource information. Must be greater than 0 */
	private static float density = -1;

    /** Scaled density (for e.g. font sizes). Must be greater than 0 */
	private static float scaledDensity = -1;

	/**
	 * Maximum image size.
	 * */
	public static final Point MAX_SIZE = new Point(2048, 2048);
	
    public static Display getDisplay(Context context) {
        return ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5, returned as 18.
     */
    public static int dpToPixels(int dps, Context context) {
        return Math.round(dpToPixels(dps, context.getResources()));
    }

    public static float dpToPixels(float dps, Context context) {
        return dpToPixels(dps, context.getResources());
    }

    /**
     * Density is read from the first Resources passed in and cached for the process; -1 marks it
     * unread. Example: 48 dp at density 2.0 gives 96.0 px.
     */
    public static float dpToPixels(float dps, Resources res) {
        if (density < 0)
            density = res.getDisplayMetrics().density;
        return dps * density;
    }

    public static float spToPixels(float sps, Context context) {
        return spToPixels(sps, context.getResources());
    }

    /**
     * The result is already rounded: 14 sp at scaledDensity 1.3 gives 18.2, returned as 18.0.
     */
    public static float spToPixels(float sps, Resources res) {
        if (scaledDensity < 0)
            scaledDensity = res.getDisplayMetrics().scaledDensity;
        return Math.round(sps * scaledDensity);
    }

	/**
	 * Read downsampling size
	 * 
	 * @param in
	 * @param destinationSize
	 * @return
	 */
	private static int readSampleSize(InputStream in, Point destinationSize) {
		// Bounds-only decode fills outWidth and outHeight without allocating pixels, but consumes
		// the stream, so the caller must reset it.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);

		return computeSampleSize(options, destinationSize);
	}

	private static int computeSampleSize(BitmapFactory.Options options,
			Point destinationSize) {
		// -1 means unreadable bounds or a side under 20 px; callers treat any negative as failure.
		if (options.outWidth < 0 || options.outHeight < 0)
			return -1;
		else if (Math.min(options.outWidth, options.outHeight) < 20) {
			Log.info(logTag, "image has one dimension too small: "
					+ options.outWidth + "x" + options.outHeight);
			return -1;
		}
		int sampleSize = 1;
		if (destinationSize != null) {
			int desiredWidth = destinationSize.x;
			int desiredHeight = destinationSize.y;
			// A negative target dimension leaves that axis unconstrained; both negative keeps
			// sampleSize 1.
			if (desiredWidth >= 0 || desiredHeight >= 0) {
				// width or height greater than source is OK

				int srcWidth = options.outWidth;
				int srcHeight = options.outHeight;

				// Find the correct scale value. It should be the power of 2.
				while ((desiredWidth >= 0 && srcWidth > desiredWidth)
						|| (desiredHeight >= 0 && srcHeight > desiredHeight)) {
					// Integer halving: a 5000x3000 source with a 2048x2048 target goes to
					// 2500x1500, then 1250x750, giving sampleSize 4.
					srcWidth /= 2;
					srcHeight /= 2;
					sampleSize *= 2;
				}
				if (sampleSize > 1)
					Log.debug(logTag, "Downsampling using sampleSize: "
							+ sampleSize);
			}
		}
		return sampleSize;
	}

	private static Bitmap decodeWithSampleSize(InputStream in, int sampleSize) {
		/*
		 * On running out of memory, retry with twice the subsampling; give up
		 * once the sample size would exceed 32.
		 */
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		int currentSampleSize = sampleSize;
		// Starting at 4, attempts run at 4, 8, 16 and 32, stopping once 64 is reached. The
		// analytics event records the initial size, not the retry size.
		while (true) {
			try {
				options.inSampleSize = currentSampleSize;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				break;
			} catch (OutOfMemoryError e) {
				Analytics.trackEvent(Analytics.Category.SYSTEM, "bitmapDecodeStreamOOMError",
						String.valueOf(sampleSize));
				currentSampleSize *= 2;
				if (currentSampleSize > 32) {
					bitmap = null;
					break;
				}
				try { in.reset(); } catch (IOException x) { return null; }
			}
		}
		if (bitmap == null)
			return null;
		// Rechecked after decoding because subsampling can shrink a side below 20 even when the
		// bounds passed; the bitmap is recycled before null is returned.
		final int minSize = 20;
		if (bitmap.getWidth() < minSize || bitmap.getHeight() < minSize) {
			Log.warn(logTag,
					"Image has a dimension too small: " + bitmap.getWidth()
							+ "x" + bitmap.getHeight());
			bitmap.recycle();
			return null;
		}
		return bitmap;
	}

	/**
	 * Decode the given stream into a bitmap smaller than the given maximum size.
	 * Do this in two steps.
	 * 
	 * @param in
	 * @param destinationSize
	 *            maximum size of the destination bitmap
	 * @return sampled bitmap
	 */
	public static Bitmap decodeSampledBitmap(InputStream in, Point destinationSize) {
		if (in == null)
			throw new NullPointerException("in null");
		// The stream is read twice, for bounds and then pixels, so mark and reset are required;
		// non-markable streams get a 16 KB buffer.
		if (!in.markSupported()) {
			Log.warn(logTag,
					"inputstream mark not supported, so using buffered input stream instead");
			in = new BufferedInputStream(in, 16 * 1024);
		}
		// make suitably large...
		in.mark(Integer.MAX_VALUE);
		final int sampleSize = readSampleSize(in, destinationSize);
		if (sampleSize < 0)
			return null;
		try {
			in.reset();
		} catch (IOException e) {
			// the pixels cannot be read from the start
			Log.debug(logTag, "", e);
			return null;
		}
		return decodeWithSampleSize(in, sampleSize);
	}

	/**
	 * Save a bitmap to a file as a png binary.
	 * 
	 * @param source
	 * @param destinationFile
	 *            the destination file to save to
	 * @throws IOException 
	 */
	public static final void saveAsPng(final Bitmap source, File destinationFile)
			throws IOException {
		if (source == null)
			throw new NullPointerException("source null");
		FileOutput fo = null;
		try {
			fo = FileOutput.create(destinationFile);
			// PNG is lossless, so quality 100 does not change the output.
			if (!source.compress(Bitmap.CompressFormat.PNG,
					100, fo))
				throw new IOException("bitmap not compressed");
			fo.flush();
		} finally {
			// Close errors are swallowed so they cannot replace an exception from compress or
			// flush.
			if (fo != null) try { fo.close(); } catch (IOException e) { /* ignored */ }
		}
	}
	
	public static Bitmap loadResourceBitmap(int resourceId, Context context) {
		// Resource id 0 is never valid on Android, so it maps to null.
		if (resourceId == 0)
			return null;
		Drawable drawable = ContextCompat.getDrawable(context,
				resourceId);
		return drawable == null ? null : drawableToBitmap(drawable);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables without an intrinsic size report -1; at least 1x1 is used because createBitmap
		// rejects non-positive sizes.
		int width = drawable.getIntrinsicWidth();
		width = width > 0 ? width : 1;
		int height = drawable.getIntrinsicHeight();
		height = height > 0 ? height : 1;

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	public static void loadDisplaySize(Context context, Point outSize) {
		fillDisplaySize(
				AndroidUtils.getActivity(context).getWindowManager()
						.getDefaultDisplay(), outSize);
	}
	
	public static int getSmallerDimension(Display sourceDisplay) {
		Point dpSize = getDpSize(sourceDisplay);
		return Math.min(dpSize.x, dpSize.y);
	}

    /**
     * Pixels are converted to dp with truncation: 1080x1920 px at density 2.625 gives 411x731 dp.
     */
    public static Point getDpSize(Display sourceDisplay) {
        Point dpSize = new Point();
        fillDisplaySize(sourceDisplay, dpSize);
        DisplayMetrics metrics = new DisplayMetrics();
        sourceDisplay.getMetrics(metrics);
        float density = metrics.density;
        dpSize.set((int) (dpSize.x / density), (int) (dpSize.y / density));
        return dpSize;
    }

	/**
	 * Fill the point with the width and height of the display.
	 * 
	 * @param display
	 * @param outSize
	 */
	public static void fillDisplaySize(final Display display, final Point outSize) {
		display.getSize(outSize);
	}
	
	/**
	 * Load a drawable from assets
	 * 
	 * @param assetsStyleFilename path in assets to drawable, e.g.: images/bg.jpg
	 * @param maxDimensions the maximum size to use when sampling
	 * @param context for context
	 * @return the bitmap drawable
	 * @throws IOException
	 */
	public static BitmapDrawable loadAssetDrawable(final String assetsStyleFilename,
												   final Point maxDimensions, final Context context) throws IOException {
		InputStream in = context.getAssets().open(assetsStyleFilename);
		final Bitmap bitmap;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// These options apply only to the PNG branch, decoded at full size without density
			// scaling; other files are downsampled to maxDimensions with default options.
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			if (assetsStyleFilename.endsWith(".png"))
				bitmap = BitmapFactory.decodeStream(in, null, options);
			else
				bitmap = decodeSampledBitmap(in, maxDimensions);
		} finally {
			if (in != null)
				in.close();
		}
		// Null when decoding failed or the image had a side under 20 px.
		if (bitmap == null)
			return null;
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
