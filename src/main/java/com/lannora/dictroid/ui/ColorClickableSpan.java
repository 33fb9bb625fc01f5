/*
 * Draws a tappable span in its own colour and without the underline that a plain clickable span
 * gets.
 */
package com.lannora.dictroid.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable span drawn in its own colour, not underlined.
 */
public abstract class ColorClickableSpan extends ClickableSpan {

    private final int color;

    /**
     * @param color the text colour, or 0 to keep the colour of the text
     */
    public ColorClickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Not calling super leaves out the default underline and link colour, and a colour of 0
        // leaves the paint's own text colour as it is.
        if (color != 0) {
            ds.setColor(color);
        }
    }
}
