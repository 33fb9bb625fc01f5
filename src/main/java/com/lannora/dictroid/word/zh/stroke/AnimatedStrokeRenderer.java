package com.lannora.dictroid.word.zh.stroke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.lannora.dictroid.lang.zh.ChineseSettings;

import java.util.List;

/**
 * Writes a character stroke by stroke: the strokes still to come show faintly, the one being
 * written grows along its path, then the next starts. The host draws it in a cell of
 * {@link #getWidth()} by {@link #getHeight()} and redraws when told to {@link #invalidate()}.
 */
public abstract class AnimatedStrokeRenderer {

    /**
     * How long one stroke takes to write.
     */
    public static final long STROKE_MS = 400;

    private final StrokeData strokes;

    private final Paint inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint guidePaint;

    private final long delayMs;

    private long startTime = -1;

    private boolean released;

    /**
     * @param delayMs how long after the first draw the first stroke starts
     */
    public AnimatedStrokeRenderer(StrokeData strokes, int color, long delayMs, Context context) {
        this.strokes = strokes;
        this.delayMs = delayMs;
        inkPaint.setColor(color);
        inkPaint.setStyle(Paint.Style.STROKE);
        inkPaint.setStrokeCap(Paint.Cap.ROUND);
        inkPaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint = new Paint(inkPaint);
        guidePaint.setColor(Color.LTGRAY);
    }

    /**
     * Asks the host to draw again.
     */
    protected abstract void invalidate();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * @return ANIMATED while strokes are being written, PLAIN once all are
     */
    public ChineseSettings.Mode getMode() {
        return released || getWritten() >= strokes.getStrokes().size()
                ? ChineseSettings.Mode.PLAIN : ChineseSettings.Mode.ANIMATED;
    }

    /**
     * @return the strokes written so far, the fraction of the one being written included
     */
    private float getWritten() {
        if (startTime < 0) {
            return 0;
        }
        return Math.max(0, SystemClock.uptimeMillis() - startTime) / (float) STROKE_MS;
    }

    public void draw(Canvas canvas) {
        if (startTime < 0) {
            startTime = SystemClock.uptimeMillis() + delayMs;
        }
        float size = Math.min(getWidth(), getHeight());
        float scale = size / StrokeData.GRID;
        inkPaint.setStrokeWidth(size / 14);
        guidePaint.setStrokeWidth(size / 14);
        List<float[]> all = strokes.getStrokes();
        float written = released ? all.size() : getWritten();
        canvas.save();
        canvas.translate((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.scale(scale, scale);
        for (int i = 0; i < all.size(); i++) {
            drawStroke(all.get(i), 1, guidePaint, canvas);
            if (i < written) {
                drawStroke(all.get(i), Math.min(1, written - i), inkPaint, canvas);
            }
        }
        canvas.restore();
        if (!released && written < all.size()) {
            invalidate();
        }
    }

    /**
     * Draws the stroke's path up to the fraction of its length.
     */
    private static void drawStroke(float[] xy, float fraction, Paint paint, Canvas canvas) {
        float length = 0;
        for (int i = 2; i < xy.length; i += 2) {
            length += (float) Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1]);
        }
        float left = length * fraction;
        for (int i = 2; i < xy.length && left > 0; i += 2) {
            float dx = xy[i] - xy[i - 2], dy = xy[i + 1] - xy[i - 1];
            float part = Math.min(1, left / (float) Math.hypot(dx, dy));
            canvas.drawLine(xy[i - 2], xy[i - 1], xy[i - 2] + dx * part, xy[i - 1] + dy * part, paint);
            left -= Math.hypot(dx, dy);
        }
    }

    /**
     * Stops the animation: the character is drawn whole from now on and no more redraws are
     * asked for.
     */
    public void release() {
        released = true;
    }
}
