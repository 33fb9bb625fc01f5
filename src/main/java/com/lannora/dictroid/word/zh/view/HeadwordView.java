/*
 * Chooses how to draw a word each time setWord runs. By default it uses a renderer from a factory
 * built from the passed settings and the app's colour scheme. That renderer is swapped for a
 * stroke-animating one when the app's mode is ANIMATED and the first character has strokes. When
 * no renderer is made, the word is drawn as a row of per-syllable cells. onMeasure sizes the view
 * from whichever was chosen, creating the cell renderer there, and onDraw paints it. Any stroke
 * renderer is detached on each new word and when the view leaves its window.
 */
package com.lannora.dictroid.word.zh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.util.Settings;
import com.lannora.dictroid.word.zh.ZhMatchable;
import com.lannora.dictroid.word.zh.ZhSyllable;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.stroke.StrokeRegistry;
import com.lannora.lib.common.R;

import java.util.Arrays;
import java.util.List;

/**
 * Draws a headword with its readings in tone colours. A word of one syllable is drawn by the
 * renderer {@link HanziRendererFactory#createWordRenderer} makes, with its other script beside it
 * when both are shown, and written stroke by stroke in the ANIMATED mode where its strokes are
 * known; a longer word is drawn cell by cell.
 */
public class HeadwordView extends View {

    private HanziRendererFactory factory;

    private BaseWordRenderer<?> renderer;

    private List<ZhSyllableEntry> syllables;

    /**
     * Set only in onMeasure. onDraw checks renderer first, so cells left over from an earlier word
     * are ignored while a renderer is set.
     */
    private HanziRendererFactory.CharacterRenderer cells;

    public HeadwordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWordRenderer<?> getRenderer() {
        return renderer;
    }

    /**
     * Shows the word as the settings say; the mode (plain or animated) is the app's setting.
     */
    public void setWord(ZhMatchable word, ChineseSettings settings) {
        // Detaches the previous stroke renderer before it is replaced below.
        release();
        Context context = getContext();
        factory = HanziRendererFactory.create(settings, Settings.get(context).getColorScheme(),
                context);
        renderer = factory.createWordRenderer(word);
        // The mode comes from the app-wide ChineseSettings instance, not from the settings passed
        // in, and it only matters when the factory made a renderer.
        if (renderer != null && ChineseSettings.getInstance(context).getMode()
                == ChineseSettings.Mode.ANIMATED) {
            ZhSyllable syllable = ZhWordUtils.asSyllable(ZhWordUtils.firstSimpleWord(word))
                    .getSyllable();
            // Index 0 is the hanzi text and index 1 the syllable text; these are the indices
            // handed to the stroke renderer below.
            List<String> hanzi = Arrays.asList(factory.getHanziText(syllable),
                    factory.getSyllableText(syllable));
            if (StrokeRegistry.find(hanzi.get(0), context) != null) {
                // Index 1 is passed only when both variants are shown and ZhWordUtils reports a
                // mismatch; otherwise -1 is passed.
                boolean other = settings.getVariant().isBoth() && ZhWordUtils.hasMismatch(syllable);
                renderer = factory.new StrokeWordRenderer<ZhMatchable>(word, 0, other ? 1 : -1,
                        new StrokeRegistry(hanzi, context)) {
                    @Override
                    protected void invalidate() {
                        HeadwordView.this.invalidate();
                    }

                    @Override
                    public List<PhoneticSyllable> getSyllables(ZhMatchable word) {
                        return factory.getPhoneticSyllables(word);
                    }
                };
            }
        }
        // Cells are used only when no renderer was made; syllables stays null otherwise, which
        // onMeasure relies on to pick its branch.
        syllables = renderer != null ? null
                : ZhWordUtils.syllableList(ZhWordUtils.firstSimpleWord(word));
        requestLayout();
        invalidate();
    }

    /**
     * Stops a stroke animation.
     */
    public void release() {
        if (renderer instanceof HanziRendererFactory.StrokeWordRenderer) {
            ((HanziRendererFactory.StrokeWordRenderer<?>) renderer).detach();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (renderer != null) {
            renderer.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(resolveSize(renderer.getWidth(), widthMeasureSpec),
                    resolveSize(renderer.getHeight(), heightMeasureSpec));
        } else if (syllables != null && !syllables.isEmpty()) {
            // cells two thirds the size of a single syllable's, smaller if the width asks
            int size = (int) getResources().getDimension(R.dimen.hanziTextSizeSingleSyllable) * 2 / 3;
            // An unspecified width sets no limit; otherwise each cell gets at most an equal share
            // of the width. For example, a 60 px dimension gives 40, and an exact 90 px width over
            // three syllables cuts that to 30.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                size = Math.min(size, MeasureSpec.getSize(widthMeasureSpec) / syllables.size());
            }
            cells = factory.getRenderer(size);
            setMeasuredDimension(resolveSize(cells.getWidth() * syllables.size(), widthMeasureSpec),
                    resolveSize(cells.getHeight(), heightMeasureSpec));
        } else {
            // A view with no word to draw measures as zero by zero.
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer != null) {
            renderer.draw(canvas);
        } else if (cells != null) {
            // save and restore undo the per-cell translations, so nothing drawn afterwards is
            // shifted.
            canvas.save();
            for (ZhSyllableEntry syllable : syllables) {
                cells.draw(syllable, canvas);
                canvas.translate(cells.getWidth(), 0);
            }
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaches any stroke renderer when the view leaves its window.
        release();
        super.onDetachedFromWindow();
    }
}
