/*
 * Draws a gradient bar between haloRadius margins and a pointer placed at the fraction position of
 * the bar's length, and turns touches back into that fraction. setGradient changes colours and
 * position without notifying the listener, while drags clamp the fraction to 0..1 and report it.
 * The shader depends on the view's width, so it is rebuilt on every size change.
 */
package com.lannora.dictroid.lang.zh.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lannora.lib.common.R;

/**
 * A horizontal bar with a gradient and a pointer that can be dragged along it. The pointer
 * position runs from 0 at the left end to 1 at the right end; ColorPicker uses one bar for
 * saturation and one for value.
 */
public class ColorPickerControlBar extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thickness;
    private final int pointerRadius;
    /**
     * Also the margin at each end, so the pointer stays inside the view.
     */
    private final int haloRadius;
    private int fromColor = Color.WHITE;
    private int toColor = Color.BLACK;
    private float position;
    private OnPositionChangeListener positionChangeListener;

    public ColorPickerControlBar(Context context) {
        this(context, null);
    }

    public ColorPickerControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources res = context.getResources();
        thickness = res.getDimensionPixelSize(R.dimen.color_wheel_thickness);
        pointerRadius = res.getDimensionPixelSize(R.dimen.color_pointer_radius);
        haloRadius = res.getDimensionPixelSize(R.dimen.color_pointer_halo_radius);
        haloPaint.setColor(0x50000000);
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.positionChangeListener = listener;
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the colours at the left and right ends, and the pointer's colour and position (0 to 1).
     * The listener is not called: only a drag reports a position.
     */
    public void setGradient(int from, int to, int pointer, float position) {
        this.fromColor = from;
        this.toColor = to;
        this.position = position;
        pointerPaint.setColor(pointer);
        updateShader();
        invalidate();
    }

    private void updateShader() {
        // Built with the current width, so a call before layout gives a gradient for width 0;
        // onSizeChanged replaces it once the width is known.
        barPaint.setShader(new LinearGradient(haloRadius, 0, getWidth() - haloRadius, 0,
                fromColor, toColor, Shader.TileMode.CLAMP));
    }

    private int getBarLength() {
        // At least 1, so the division in onTouchEvent never divides by zero when the view is no
        // wider than both margins.
        return Math.max(1, getWidth() - 2 * haloRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As wide as the colour wheel by default, and as high as the pointer halo.
        final int length = 2 * getResources().getDimensionPixelSize(R.dimen.color_wheel_radius);
        // resolveSize keeps this preferred size unless the parent's spec limits or fixes it.
        setMeasuredDimension(resolveSize(length + 2 * haloRadius, widthMeasureSpec),
                resolveSize(2 * haloRadius, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float centerY = getHeight() * 0.5f;
        canvas.drawRect(haloRadius, centerY - thickness * 0.5f, getWidth() - haloRadius,
                centerY + thickness * 0.5f, barPaint);
        // For example, width 300 and haloRadius 20 give a bar length of 260, so position 0.5 puts
        // the pointer at 20 + 130 = 150.
        final float x = haloRadius + position * getBarLength();
        canvas.drawCircle(x, centerY, haloRadius, haloPaint);
        canvas.drawCircle(x, centerY, pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The inverse of onDraw: on that same bar a touch at x 150 gives (150 - 20) / 260 =
            // 0.5, and a touch at x 10 gives a negative value that is clamped to 0.
            final float x = (event.getX() - haloRadius) / getBarLength();
            position = Math.max(0f, Math.min(1f, x));
            invalidate();
            if (positionChangeListener != null) {
                positionChangeListener.onPositionChanged(position);
            }
        }
        // Returning true for every event, ACTION_UP included, keeps a drag's move events coming to
        // this view.
        return true;
    }

    public interface OnPositionChangeListener {
        void onPositionChanged(float position);
    }
}
