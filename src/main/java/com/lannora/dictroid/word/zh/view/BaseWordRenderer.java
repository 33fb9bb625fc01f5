/*
 * Base for drawing a single word in a view: after setWord, the view calls measure, where
 * subclasses set width and height, reads them through the getters, and then calls draw with its
 * canvas.
 */
package com.lannora.dictroid.word.zh.view;

import android.graphics.Canvas;

import com.lannora.dictroid.word.zh.ZhMatchable;

/**
 * Draws one word for a view: the view measures it, then has it draw itself.
 */
public abstract class BaseWordRenderer<W extends ZhMatchable> {

    /**
     * The size laid out by {@link #measure}, -1 until then.
     */
    protected int width = -1, height = -1;

    private W word;

    public void setWord(W word) {
        this.word = word;
    }

    public W getWord() {
        return word;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Lays the word out to fit the view's measure specs.
     */
    public abstract void measure(int widthMeasureSpec, int heightMeasureSpec);

    public abstract void draw(Canvas canvas);
}
