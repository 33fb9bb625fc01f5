/*
 * Shows the character passed in the "hanzi" extra and, when the stroke registry knows its strokes,
 * animates them in a StrokeView beneath it. onCreate looks the strokes up once and either hides
 * the stroke view or hands it a renderer; onDestroy releases that renderer. The renderer draws
 * nothing by itself: the view supplies its size and redraw requests, and calls it from onDraw.
 */
package com.lannora.dictroid.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lannora.dictroid.word.zh.stroke.AnimatedStrokeRenderer;
import com.lannora.dictroid.word.zh.stroke.StrokeData;
import com.lannora.dictroid.word.zh.stroke.StrokeRegistry;
import com.lannora.hanping.cantodict.app.pro.R;

/**
 * Shows the character of the "hanzi" extra, in the script the "simplified" extra names, and
 * writes it stroke by stroke below where its strokes are known.
 */
public class StrokeAnimationActivity extends Activity {
    protected TextView hanziView;
    protected String hanzi;
    protected boolean simplified;
    protected StrokeView strokeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stroke_animation);
        hanziView = findViewById(R.id.hanzi);
        hanzi = getIntent().getStringExtra("hanzi");
        simplified = getIntent().getBooleanExtra("simplified", true);
        hanziView.setText(hanzi);
        strokeView = findViewById(R.id.strokes);
        // A null result means no strokes are known for the character, so the view is hidden rather
        // than left empty.
        StrokeData strokes = StrokeRegistry.find(hanzi, this);
        if (strokes == null) {
            strokeView.setVisibility(View.GONE);
        } else {
            // The strokes take the text view's current colour, so the animation matches the
            // character shown above it.
            strokeView.setStrokes(strokes, hanziView.getCurrentTextColor());
        }
    }

    @Override
    protected void onDestroy() {
        // The renderer exists only when strokes were found, so it is null-checked before release.
        if (strokeView.renderer != null) {
            strokeView.renderer.release();
        }
        super.onDestroy();
    }

    /**
     * Draws an {@link AnimatedStrokeRenderer} as large as it fits.
     */
    public static class StrokeView extends View {
        protected AnimatedStrokeRenderer renderer;

        public StrokeView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setStrokes(StrokeData strokes, int color) {
            // The anonymous subclass routes the renderer's redraw requests and size queries to
            // this view. It therefore always draws at the view's current size, and each invalidate
            // leads to another onDraw.
            renderer = new AnimatedStrokeRenderer(strokes, color, 0, getContext()) {
                @Override
                protected void invalidate() {
                    StrokeView.this.invalidate();
                }

                @Override
                public int getWidth() {
                    return StrokeView.this.getWidth();
                }

                @Override
                public int getHeight() {
                    return StrokeView.this.getHeight();
                }
            };
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (renderer != null) {
                renderer.draw(canvas);
            }
        }
    }
}
