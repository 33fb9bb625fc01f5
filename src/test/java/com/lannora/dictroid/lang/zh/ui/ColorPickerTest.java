/*
 * Exercises ColorPicker and two ColorPickerControlBar views by feeding them MotionEvents. Each
 * view is first laid out at a fixed size inside a FrameLayout, because touches are mapped against
 * measured sizes. The picker's listener writes into reported, so a test can compare the colour the
 * listener received with getColor. Dragging the wheel's pointer sets hue; once attached, the two
 * bars set saturation and value by position along the bar.
 */
package com.lannora.dictroid.lang.zh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.lannora.lib.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the last colour the listener received, starting at 0.
     */
    private final int[] reported = {0};

    private static MotionEvent touch(int action, float x, float y) {
        // Event times and meta state are 0; only the action and the position matter to the views.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static <V extends View> V layOut(V view, int width, int height) {
        FrameLayout parent = new FrameLayout(view.getContext());
        parent.addView(view);
        // Exact measure specs force the given size, so the geometry is known: a 400 × 400 picker
        // has its centre at 200, 200.
        parent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        parent.layout(0, 0, width, height);
        return view;
    }

    private ColorPicker picker() {
        ColorPicker picker = layOut(new ColorPicker(context), 400, 400);
        picker.setOnColorChangedListener(color -> reported[0] = color);
        return picker;
    }

    @Test
    public void draggingThePointerRoundTheWheelChangesTheHue() {
        ColorPicker picker = picker();
        // The pointer runs on a circle whose radius is half the 400 px width less the wheel
        // thickness and the halo radius.
        int radius = 200 - context.getResources().getDimensionPixelSize(R.dimen.color_wheel_thickness)
                - context.getResources().getDimensionPixelSize(R.dimen.color_pointer_halo_radius);
        // away from the pointer nothing is grabbed
        assertFalse(picker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200)));
        assertFalse(picker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 390, 200)));
        // the pointer starts at the top; dragged to the right it is red
        picker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200 - radius));
        picker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 390, 200));
        picker.onTouchEvent(touch(MotionEvent.ACTION_UP, 390, 200));
        assertEquals(0xFFFF0000, picker.getColor());
        assertEquals(0xFFFF0000, reported[0]);
    }

    @Test
    public void controlBarsSetSaturationAndValue() {
        ColorPicker picker = picker();
        ColorPickerControlBar saturation = layOut(new ColorPickerControlBar(context), 400, 100);
        ColorPickerControlBar value = layOut(new ColorPickerControlBar(context), 400, 100);
        picker.setSaturationBar(saturation);
        picker.setValueBar(value);
        // Starting from full red gives hue 0 with saturation and value 1, so each bar's effect can
        // be read on its own.
        picker.setColor(0xFFFF0000);
        // the middle of the saturation bar is half saturation
        saturation.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 50));
        assertEquals(Color.HSVToColor(new float[]{0, 0.5f, 1}), picker.getColor());
        // the value bar runs from full value at its left end to none at its right end
        int margin = context.getResources().getDimensionPixelSize(R.dimen.color_pointer_halo_radius);
        value.onTouchEvent(touch(MotionEvent.ACTION_MOVE, margin + 0.75f * (400 - 2 * margin), 50));
        assertEquals(Color.HSVToColor(new float[]{0, 0.5f, 0.25f}), picker.getColor());
        // The listener receives the final colour, after both bar changes.
        assertEquals(picker.getColor(), reported[0]);
    }
}
