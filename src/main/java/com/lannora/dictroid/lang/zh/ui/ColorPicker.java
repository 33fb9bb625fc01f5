/*
 * Draws a hue wheel with a draggable pointer and keeps the chosen color as hue, saturation and
 * value in one shared array. Dragging the pointer turns its angle into a wheel color and then into
 * a hue; setColor goes the other way, from a color to an angle. Optional value and saturation bars
 * are wired up by their setters: their position listeners call back into setValue and
 * setSaturation. Each color change updates the pointer, refreshes the other bar and notifies the
 * single listener. setValue and setSaturation reach their bar without a null check, so each needs
 * its bar attached first.
 */
package com.lannora.dictroid.lang.zh.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lannora.dictroid.util.StringHelper;
import com.lannora.lib.common.R;

import java.util.Arrays;

/**
 * Can be used to pick a color by dragging a pointer on a color wheel.
 */
public class ColorPicker extends View {
    private static final String TAG = "ColorPicker";

    private Paint wheelPaint;
    private Paint pointerPaint;
    private Paint shadowPaint;
    private TextPaint centerTextPaint;

    /**
     * Set in onMeasure to a square of wheelRadius around the origin, because drawing happens after
     * translating the canvas to the center.
     */
    private RectF wheelBounds = new RectF();

    private int wheelThickness;
    /**
     * Starts at the attribute value and is recomputed on every measure from the chosen size.
     */
    private int wheelRadius;
    private int pointerRadius;
    private int pointerHaloRadius;
    /**
     * Keeps the attribute radius, so onMeasure's preferred size does not shrink along with the
     * recomputed wheelRadius.
     */
    private int initialRadius;
    private float center;
    /**
     * Pointer position in radians, measured from the positive x axis with y pointing down.
     */
    private float angle;
    private boolean dragging = false;
    /**
     * Current color as hue in degrees, saturation and value; every setter reads and writes this
     * array.
     */
    private final float[] hsv = new float[3];

    /**
     * Seven stops, with the last repeating the first so the sweep closes without a seam; that
     * leaves six segments of 60 degrees each.
     */
    private static final int[] WHEEL_COLORS = new int[]{
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
            0xFF00FF00, 0xFFFFFF00, 0xFFFF0000,
    };

    private ColorPickerControlBar valueBar = null;
    private ColorPickerControlBar saturationBar = null;

    private OnColorChangedListener colorChangedListener;

    private int textColor;
    private CharSequence centerText;

    public ColorPicker(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorChangedListener = listener;
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return this.colorChangedListener;
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ColorPicker);
        final Resources res = getContext().getResources();
        wheelThickness = a.getDimensionPixelSize(
                R.styleable.ColorPicker_color_wheel_thickness,
                res.getDimensionPixelSize(R.dimen.color_wheel_thickness));
        wheelRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_wheel_radius,
                res.getDimensionPixelSize(R.dimen.color_wheel_radius));
        initialRadius = wheelRadius;
        pointerRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_pointer_radius,
                res.getDimensionPixelSize(R.dimen.color_pointer_radius));
        pointerHaloRadius = a.getDimensionPixelSize(
                R.styleable.ColorPicker_color_pointer_halo_radius,
                res.getDimensionPixelSize(R.dimen.color_pointer_halo_radius));
        textColor = a.getColor(R.styleable.ColorPicker_android_textColorPrimary,
                Color.BLUE);
        a.recycle();
        // Starts the pointer at the top of the wheel, since y grows downward. Its color traces as
        // unit -0.25 + 1 = 0.75, pos 4.5, halfway between stops 4 and 5, giving red 128, green 255
        // and blue 0.
        this.angle = (float) -(Math.PI / 2);
        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Centered at 0,0 because onDraw translates the canvas to the view center before drawing
        // the oval.
        wheelPaint.setShader(new SweepGradient(0, 0, WHEEL_COLORS, null));
        wheelPaint.setStyle(Paint.Style.STROKE);
        wheelPaint.setStrokeWidth(wheelThickness);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(0x50);
        final int pointerColor = angleToColor(this.angle);
        Color.colorToHSV(pointerColor, hsv);
        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setColor(pointerColor);
        centerTextPaint = new TextPaint();
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(textColor);
        centerTextPaint.setAntiAlias(true);
        updateTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(center, center);
        canvas.drawOval(wheelBounds, wheelPaint);
        final float[] pointerPosition = getPointerPosition(this.angle);
        canvas.drawCircle(pointerPosition[0], pointerPosition[1],
                pointerHaloRadius, shadowPaint);
        canvas.drawCircle(pointerPosition[0], pointerPosition[1],
                pointerRadius, pointerPaint);
        // Text is drawn only when there is some and the wheel radius is more than 20 pixels.
        if (!StringHelper.isBlank(centerText) && wheelRadius > 20) {
            Paint.FontMetricsInt fm = centerTextPaint.getFontMetricsInt();
            // Ascent is negative, so this is half the glyph height, which puts the middle of the
            // text on the wheel center; for example, ascent -30 and descent 8 give 11.
            int textHeight = -(fm.ascent + fm.descent) / 2;
            canvas.drawText(centerText, 0, centerText.length(), 0, textHeight, centerTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred side covers the wheel plus the pointer halo on both sides; radius 100 and
        // halo 20 give 240.
        final int preferredSize = 2 * (initialRadius + pointerHaloRadius);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize;
        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = widthAllowed;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(preferredSize, widthAllowed);
        } else {
            widthSize = preferredSize;
        }
        int heightSize;
        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = heightAllowed;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(preferredSize, heightAllowed);
        } else {
            heightSize = preferredSize;
        }
        // the wheel is square, so use the smaller dimension
        final int chosenSize = Math.min(widthSize, heightSize);
        setMeasuredDimension(chosenSize, chosenSize);
        center = chosenSize * 0.5f;
        // Leaves room for the stroke and the halo inside the square: size 240, thickness 8 and
        // halo 20 give 120 - 8 - 20 = 92.
        wheelRadius = chosenSize / 2 - wheelThickness - pointerHaloRadius;
        wheelBounds.set(-wheelRadius, -wheelRadius, wheelRadius, wheelRadius);
        updateTextSize();
    }

    private static int interpolate(int a, int b, float proportion) {
        // A linear blend rounded to the nearest int; blending 0 and 255 at 0.5 gives 128.
        return a + Math.round(proportion * (b - a));
    }

    private static int angleToColor(float angle) {
        // re-scale the angle to between 0...1
        float unit = (float) (angle / (2 * Math.PI));
        // atan2 and setColor produce negative angles, so one full turn is added to bring them into
        // 0...1; -0.25 becomes 0.75.
        if (unit < 0) {
            unit += 1;
        }
        // The exact ends map straight to the first or last stop, which also keeps i + 1 inside the
        // array below.
        if (unit <= 0) {
            return WHEEL_COLORS[0];
        }
        if (unit >= 1) {
            return WHEEL_COLORS[WHEEL_COLORS.length - 1];
        }
        // convert unit into an index into wheelColors
        final float pos = unit * (WHEEL_COLORS.length - 1);
        // index of prev item in wheelColors
        final int i = (int) pos;
        // blend factor
        final float p = pos - i;

        // calculate new color
        final int c0 = WHEEL_COLORS[i];
        final int c1 = WHEEL_COLORS[i + 1];
        final int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
        final int r = interpolate(Color.red(c0), Color.red(c1), p);
        final int g = interpolate(Color.green(c0), Color.green(c1), p);
        final int b = interpolate(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    private void updateTextSize() {
        if (centerTextPaint == null)
            return;
        // Integer math: a radius of 92 gives a text size of 61.
        centerTextPaint.setTextSize(wheelRadius * 2 / 3);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        // The wheel runs through hue backwards, so the hue is negated: hue 120 gives unit 1 - 1/3,
        // pos 4, which is the green stop.
        angle = (float) Math.toRadians(-hsv[0]);
        updatePointerColor();
        updateValueBar();
        updateSaturationBar();
        notifyColorChanged(color);
    }

    public void setHue(float angle) {
        hsv[0] = angle;
        // when changing hue, ensure saturation or value within
        // limits
        if (hsv[2] < 0.1f) {
            hsv[2] = 1.0f;
        } else if (hsv[2] > 0.9f && hsv[1] < 0.1f) {
            hsv[1] = 1.0f;
        }
        updatePointerColor();
        updateValueBar();
        updateSaturationBar();
        notifyColorChanged(Color.HSVToColor(hsv));
    }

    private void updatePointerColor() {
        // The pointer always shows the pure hue, faded by saturation times value: 0.5 and 0.5 give
        // alpha 64, while 1 and 1 give 256, which is clamped to 255.
        int alpha = (int) (256 * hsv[1] * hsv[2]);
        if (alpha > 255)
            alpha = 255;
        final int color = Color
                .HSVToColor(alpha, new float[]{hsv[0], 1f, 1f});
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setValue(float value) {
        // valueBar is used without a null check, so setValueBar must run first; the value bar's
        // gradient is not rebuilt here, only its pointer color.
        hsv[2] = value;
        final int color = Color.HSVToColor(hsv);
        updatePointerColor();
        valueBar.setPointerColor(color);
        updateSaturationBar();
        notifyColorChanged(color);
    }

    private void updateValueBar() {
        if (valueBar == null)
            return;
        // Works on a copy, so the shared hsv array stays unchanged while the end colors are
        // computed.
        final float[] hsvCopy = getHsvCopy();
        hsvCopy[2] = 1.0f;
        final int colorWhite = Color.HSVToColor(hsvCopy);
        hsvCopy[2] = 0.0f;
        final int colorBlack = Color.HSVToColor(hsvCopy);
        final int pointerColor = Color.HSVToColor(hsv);
        // Bar position runs opposite to value, matching the 1 - position mapping in setValueBar's
        // listener.
        final float value = 1.0f - hsv[2];
        valueBar.setGradient(colorWhite, colorBlack, pointerColor, value);
        invalidate();
    }

    public void setSaturation(float saturation) {
        hsv[1] = saturation;
        final int color = Color.HSVToColor(hsv);
        updatePointerColor();
        updateValueBar();
        // saturationBar is used without a null check, so setSaturationBar must run first.
        saturationBar.setPointerColor(color);
        notifyColorChanged(color);
    }

    private void updateSaturationBar() {
        if (saturationBar == null)
            return;
        final float saturation = hsv[1];
        final float[] hsvCopy = getHsvCopy();
        hsvCopy[1] = 0.0f;
        final int colorUnsaturated = Color.HSVToColor(hsvCopy);
        hsvCopy[1] = 1.0f;
        final int colorSaturated = Color.HSVToColor(hsvCopy);
        final int pointerColor = Color.HSVToColor(hsv);
        // Here the position equals the saturation directly, matching the listener in
        // setSaturationBar.
        saturationBar.setGradient(colorUnsaturated, colorSaturated, pointerColor,
                saturation);
        invalidate();
    }

    private float[] getHsvCopy() {
        return Arrays.copyOf(hsv, hsv.length);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims the gesture from the parent at once; the claim is released below when the touch
        // neither lands on nor drags the pointer.
        getParent().requestDisallowInterceptTouchEvent(true);
        final float x = event.getX() - center;
        final float y = event.getY() - center;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                final float[] pointerPosition = getPointerPosition(angle);
                // The hit test is a square of halo radius around the pointer, in coordinates
                // relative to the center, like the pointer itself.
                if (x >= pointerPosition[0] - pointerHaloRadius
                        && x <= pointerPosition[0] + pointerHaloRadius
                        && y >= pointerPosition[1] - pointerHaloRadius
                        && y <= pointerPosition[1] + pointerHaloRadius) {
                    dragging = true;
                    invalidate();
                    return true;
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // atan2 gives -PI...PI with y down, the same frame getPointerPosition uses, so
                    // the pointer follows the finger around the wheel.
                    this.angle = (float) Math.atan2(y, x);
                    final int color = angleToColor(this.angle);
                    pointerPaint.setColor(color);
                    // This local array shadows the field; only its hue is used, and setHue keeps
                    // the current saturation and value apart from its limits.
                    final float[] hsv = new float[3];
                    Color.colorToHSV(color, hsv);
                    setHue(hsv[0]);
                    return true;
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            case MotionEvent.ACTION_UP:
                dragging = false;
                invalidate();
                return true;
        }
        // Other actions, such as cancel, are consumed without changing the drag state.
        return true;
    }

    private float[] getPointerPosition(float angle) {
        final float[] pos = new float[2];
        // Uses the current wheelRadius, which onMeasure recomputes, so the pointer sits on the
        // drawn circle.
        pos[0] = (float) (this.wheelRadius * Math.cos(angle));
        pos[1] = (float) (this.wheelRadius * Math.sin(angle));
        return pos;
    }

    public void setValueBar(ColorPickerControlBar bar) {
        this.valueBar = bar;
        // add listener for pointer moves
        this.valueBar
                .setOnPositionChangeListener(new ColorPickerControlBar.OnPositionChangeListener() {
                    @Override
                    public void onPositionChanged(float position) {
                        // Inverts the position because updateValueBar places full value at
                        // position 0 and zero value at position 1.
                        setValue(1.0f - position);
                    }
                });
    }

    public void setSaturationBar(ColorPickerControlBar bar) {
        this.saturationBar = bar;
        // add listener for pointer moves
        this.saturationBar
                .setOnPositionChangeListener(new ColorPickerControlBar.OnPositionChangeListener() {
                    @Override
                    public void onPositionChanged(float position) {
                        setSaturation(position);
                    }
                });
    }

    public void notifyColorChanged(int color) {
        if (colorChangedListener != null) {
            colorChangedListener.onColorChanged(color);
        }
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text;
        invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parent = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("parent", parent);
        // Only the angle is saved, alongside the parent's state.
        state.putFloat("angle", this.angle);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        Bundle state = (Bundle) savedState;
        Parcelable parent = state.getParcelable("parent");
        super.onRestoreInstanceState(parent);
        this.angle = state.getFloat("angle");
        // Restoring recolors the pointer from the saved angle through the wheel color.
        pointerPaint.setColor(angleToColor(this.angle));
    }

    /**
     * Receives the ARGB color after each setColor, setHue, setValue and setSaturation call.
     */
    public static interface OnColorChangedListener {
        public void onColorChanged(int color);
    }
}
