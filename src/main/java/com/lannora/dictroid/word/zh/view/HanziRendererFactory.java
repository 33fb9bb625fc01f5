/*
 * Builds and caches renderers that draw one Chinese syllable's characters, optionally with a
 * phonetic line below (PinyinRenderer) or a marked Zhuyin column beside them (ZhuyinRenderer),
 * coloured by tone when dictionaries are supplied. The constructor tries to load the custom font
 * with a short timeout and lays out throwaway test renderers to derive the size ratios. Later
 * draws retry the font through getCustomTypeface, which updates the shared fontState,
 * customTypeface and fontSupport. getRenderer caches one CharacterRenderer per pixel size.
 * createWordRenderer returns a word renderer for one-syllable words, whose setWord, measure
 * (layoutSyllables) and draw calls must run in that order.
 */
package com.lannora.dictroid.word.zh.view;

import static com.lannora.dictroid.lang.pinyin.PhoneticType.ZHUYIN_MARKED;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.lannora.dictroid.lang.phonetic.ZhuyinSymbols;
import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.util.LanguageHolder;
import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.util.Settings;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.AltPhoneticWord;
import com.lannora.dictroid.word.zh.CompoundWord;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.HanziWordPredicate;
import com.lannora.dictroid.word.zh.WordWrapper;
import com.lannora.dictroid.word.zh.ZhMatchable;
import com.lannora.dictroid.word.zh.ZhSyllable;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.dictroid.word.zh.ZhWordPart;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.dictroid.word.zh.phonetic.MutablePhoneticSequence;
import com.lannora.dictroid.word.zh.phonetic.PhoneticMatcher;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;
import com.lannora.dictroid.word.zh.phonetic.UnknownPhonetic;
import com.lannora.dictroid.word.zh.stroke.AnimatedStrokeRenderer;
import com.lannora.dictroid.word.zh.stroke.StrokeData;
import com.lannora.dictroid.word.zh.stroke.StrokeRegistry;
import com.lannora.lib.common.R;
import com.hanpingchinese.common.analytics.Analytics;
import com.hanpingchinese.common.font.FontLoader;
import com.hanpingchinese.common.font.FontSupport;
import com.hanpingchinese.common.font.FontSupportFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A factory for {@link CharacterRenderer}s
 */
public class HanziRendererFactory {

    private static final String TAG = "HanziRendererFactory";

    /**
     * When this is non-null, HanziRenderer, PinyinRenderer, ZhuyinRenderer and CharacterRenderer
     * each outline their cell with it before drawing anything else. The outline is drawn even when
     * the content itself is skipped.
     */
    private static Paint highlightPaint;

    // -1: custom font loaded; >= 0: number of timed-out load attempts so far
    private int fontState = 0;

    // ----------- fields for calculating split Zhuyin renderer width ratio
    private static Typeface cachedTypeface;
    /**
     * Static, so it is shared by every factory. A value of -1 means computeToneRatio has not run
     * yet. ZhuyinRenderer.layout multiplies its text size by this value to get its width, so
     * computeRatio must fill it in before any Zhuyin layout; the constructor does this for
     * ZHUYIN_MARKED factories.
     */
    private static float cachedRatio = -1;
    // ---------------------------------

    private static Paint borderPaint = new Paint();

    static {
        // Stroke-only outline used to draw the box around the "no font support" fallback text in
        // HanziRenderer.drawSyllable.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);
    }

    /**
     * The dictionary for getting Hanzi colors
     */
    final ChineseEntry hanziDictionary;

    /**
     * isTraditional picks the primary script in getHanziText and the opposite script in
     * getSyllableText. isBoth enables extraSpacing in word renderers and sets both flags passed to
     * acceptsFlags.
     */
    final ChineseSettings.ChineseVariant variant;

    /**
     * The dictionary for getting phonetic colors
     */
    private final ChineseEntry phoneticDictionary;

    /**
     * NONE gives no phonetic renderer, ZHUYIN_MARKED gives a Zhuyin column to the right of the
     * Hanzi, and every other type gives a PinyinRenderer line below the Hanzi.
     */
    final PhoneticType phoneticType;


    /**
     * Wraps the caller's context in a dark or light AppCompat theme chosen by the colour scheme.
     * Foreground colours, phonetic typefaces, dimensions and ChineseSettings lookups all go
     * through it.
     */
    private final Context themedContext;

    final LanguageHolder textFormatter;

    /**
     * Keyed by the requested pixel size and only touched inside the synchronized getRenderer.
     * Entries are only ever added, so each distinct size keeps its renderer for the life of the
     * factory.
     */
    private final SparseArray<CharacterRenderer> rendererCache = new SparseArray<CharacterRenderer>();


    /**
     * Computed as syllableWidth * 35, truncated; for example 1.0 gives 35 and 1.5 gives 52.
     */
    private final int syllableSizePx;

    /**
     * Horizontal factor from computeRatio: exactly 1.0 unless the phonetic type is ZHUYIN_MARKED,
     * where it is larger than 1 to leave room for the Zhuyin column.
     */
    private final float syllableWidth;

    /**
     * Ratio of test content extent to the 300 px test size, measured once in the constructor and
     * returned by getRatio.
     */
    private final float syllableRatio;

    final private Settings.ColorScheme colorScheme;

    private Typeface customTypeface;

    final private FontLoader fontLoader;

    /**
     * Decides whether HanziRenderer draws the glyph or the fallback box. It is rebuilt whenever a
     * late font load succeeds, so supports() checks follow the newly loaded font.
     */
    private FontSupport fontSupport;

    /**
     * Tone palettes are sized maxTone + 1, so tones 0 through maxTone index them directly.
     */
    private final int maxTone;

    public HanziRendererFactory(final ChineseSettings.ChineseVariant variant,
                                final ChineseEntry hanziDictionary, final ChineseEntry phoneticDictionary,
                                PhoneticType phoneticType, LanguageHolder textFormatter,
                                Settings.ColorScheme colorScheme, FontLoader fontLoader, Context context) {
        super();

        // Fields must be set before the font attempt and test layout below, because
        // createHanziRenderer reads fontState and customTypeface, and computeRatio reads
        // phoneticType.
        this.variant = variant;
        this.hanziDictionary = hanziDictionary;
        this.phoneticDictionary = phoneticDictionary;
        this.phoneticType = phoneticType;
        this.textFormatter = textFormatter;
        this.colorScheme = colorScheme;
        this.fontLoader = fontLoader;
        // A NIGHT scheme selects the dark AppCompat theme; any other scheme, including null,
        // selects the light theme.
        final int themeRes = (colorScheme == Settings.ColorScheme.NIGHT) ? R.style.Theme_AppCompat
                : R.style.Theme_AppCompat_Light;
        this.themedContext = new ContextThemeWrapper(context, themeRes);

        maxTone = ((ChineseLanguage) textFormatter.getLanguage()).getToneCount();

        // try to load the custom font quickly; later draws retry if this times out
        boolean loadSuccess = this.fontLoader.tryLoad(null, 500L);
        // A load within 500 ms sets fontState to -1, which stops all later retries. A timeout sets
        // it to 1, so getCustomTypeface retries with a 10 ms wait, and HanziRenderers built
        // meanwhile start with fontPending set.
        if (loadSuccess) {
            this.customTypeface = this.fontLoader.getTypeface();
            fontState = -1;
        } else {
            this.customTypeface = null;
            fontState = 1;
        }
        // Created even when the typeface is null, so drawSyllable can always call
        // fontSupport.supports.
        this.fontSupport = FontSupportFactory.create(this.customTypeface);

        // These test renderers are used only to derive the ratios below and are never cached.
        final HanziRenderer hanziRenderer = createHanziRenderer();
        final AlignedRenderer ar;
        if (phoneticType == PhoneticType.NONE) {
            ar = null;
        } else if (phoneticType == ZHUYIN_MARKED) {
            ar = new ZhuyinRenderer();
        } else {
            ar = new PinyinRenderer();
        }
        this.syllableWidth = computeRatio(hanziRenderer, ar);

        final int testSize = 300;
        // The Hanzi test size is shrunk by syllableWidth so that the Hanzi plus the extra width
        // fits the 300 px test size; for example, syllableWidth 1.5 gives 200.
        final int testHanziSize = (int) (1.0f * testSize / this.syllableWidth);
        final int testContentWidth;
        // setSize and the Pinyin layout both return heights, so the Pinyin branch sums the Hanzi
        // height and the phonetic line height. For example, 350 + 80 over 300 gives a ratio of
        // about 1.43. The NONE and Zhuyin branches use the Hanzi height alone and never lay out
        // the Zhuyin renderer.
        if (phoneticType == PhoneticType.NONE) {
            testContentWidth = hanziRenderer.setSize(testHanziSize);
        } else if (phoneticType == ZHUYIN_MARKED) {
            testContentWidth = hanziRenderer.setSize(testHanziSize);
        } else {
            testContentWidth = hanziRenderer.setSize(testHanziSize) + ar.layout(testSize);
        }
        this.syllableRatio = testContentWidth * 1.0f / testSize;
        this.syllableSizePx = (int) (this.syllableWidth * 35.0f);
    }

    public HanziRendererFactory(final ChineseSettings.ChineseVariant variant,
                                final ChineseEntry hanziDictionary, final ChineseEntry phoneticDictionary,
                                PhoneticType phoneticType, ChineseSettings settings, Settings.ColorScheme colorScheme,
                                Context context) {
        // The settings object also serves as the LanguageHolder text formatter, and a FontLoader
        // is created from it.
        this(variant, hanziDictionary, phoneticDictionary, phoneticType, settings,
                colorScheme, FontLoader.create(settings), context);
    }

    /**
     * Return a new HanziRenderFactory that is like this one, but does not use
     * phonetic data
     */
    public HanziRendererFactory createPlainFactory() {
        // The plain factory keeps the Hanzi colours, drops phonetic colours and phonetics, and
        // runs the constructor again, including a new 500 ms font attempt. Its override works
        // because HanziRenderer.draw calls getHanziText on the enclosing factory instance.
        return new HanziRendererFactory(variant, hanziDictionary, null, PhoneticType.NONE, textFormatter, colorScheme,
                fontLoader, themedContext) {
            @Override
            public String getHanziText(ZhSyllable syllable) {
                // A character is shown only when its traditional and simplified forms differ.
                // Otherwise "-" is returned, and HanziRenderer.drawSyllable replaces it with a
                // fullwidth question mark.
                if (ZhWordUtils.hasMismatch(syllable)) {
                    if (variant.isTraditional()) {
                        return syllable.getTraditional();
                    }
                    return syllable.getSimplified();
                }
                return "-";
            }
        };
    }

    public int getSyllableSizePx() {
        return syllableSizePx;
    }

    public static HanziRendererFactory create(ChineseSettings chineseSettings,
                                              Settings.ColorScheme colorScheme, Context context) {
        PhoneticType phoneticType = chineseSettings.getPhoneticType();
        // Hanzi are tone-coloured only when the source is HANZI, or PHONETIC with no phonetics
        // shown. Both dictionaries are taken from getToneColors().
        final ChineseEntry hanziDictionary =
                (chineseSettings.getSource() == ChineseSettings.Source.HANZI || (chineseSettings.getSource() == ChineseSettings.Source.PHONETIC && phoneticType == PhoneticType.NONE)) ? chineseSettings
                        .getToneColors()
                        : null;
        // Phonetic colours apply only for the PHONETIC source. With PHONETIC and a visible
        // phonetic type, only the phonetic line is tone-coloured. With NONE, both dictionaries are
        // set but no phonetic renderer exists. Any other source leaves both null, so everything
        // uses the plain text colour.
        final ChineseEntry phoneticDictionary =
                (chineseSettings.getSource() == ChineseSettings.Source.PHONETIC) ? chineseSettings.getToneColors()
                        : null;
        return new HanziRendererFactory(chineseSettings.getVariant(), hanziDictionary, phoneticDictionary, phoneticType, chineseSettings,
                colorScheme, context);
    }

    /**
     * Try to get custom typeface, retrying briefly if an earlier attempt timed out
     */
    private Typeface getCustomTypeface() {
        // While fontState is 0 or more, every call waits up to 10 ms for the loader, bumps the
        // attempt count and reports it to analytics. Once it is -1, the cached typeface is
        // returned without touching the loader. createHanziRenderer and each pending
        // HanziRenderer.drawSyllable call this, so drawing can block briefly per attempt.
        if (fontState >= 0) {
            if (this.fontLoader.tryLoad(null, 10L)) {
                Log.i(TAG, "Successfully updated factory typeface after earlier timeout");
                this.customTypeface = this.fontLoader.getTypeface();
                // fontSupport must be rebuilt alongside the typeface, or supports() would keep
                // judging glyphs against the old font.
                this.fontSupport = FontSupportFactory.create(this.customTypeface);
                this.fontState = -1;
            } else {
                Log.d(TAG, "setCustomFontIfNecessary for factory base paint, timed out again");
                fontState++;
                Analytics.track(
                        Analytics.Category.FONT, "customFontTimeoutInRendererFactory", this.fontState);
            }
        }
        return customTypeface;
    }

    /**
     * @return the syllable's form in the other script, drawn beside the main one
     */
    public String getSyllableText(ZhSyllable syllable) {
        // Returns the script opposite to the one that isTraditional selects. drawBelow uses it for
        // the smaller secondary form, and getDisplayText uses it to check font coverage.
        if (variant.isTraditional()) {
            return syllable.getSimplified();
        } else {
            return syllable.getTraditional();
        }
    }

    public int getTextColor() {
        // With no colour scheme, dark grey is used; otherwise the scheme's foreground colour is
        // resolved against the themed context.
        return colorScheme == null ? Color.DKGRAY : colorScheme.getForegroundColor(themedContext);
    }

    public int getToneColor(PhoneticSyllable syllable) {
        // A null syllable counts as tone 0. Tones outside 1..maxTone, or a missing Hanzi
        // dictionary, fall back to the text colour. For example, with maxTone 5, tone 6 gives the
        // text colour and tone 3 gives colorFor(3).
        final int tone = (syllable == null ? 0 : syllable.getTone());
        if ((tone < 1) || (tone > maxTone) || (hanziDictionary == null)) {
            return getTextColor();
        }
        return hanziDictionary.colorFor(tone);
    }

    public ChineseEntry getHanziDictionary() {
        return hanziDictionary;
    }

    public float getRatio() {
        // Returns the constructor's content ratio, not syllableWidth.
        return this.syllableRatio;
    }

    /**
     * @param size the desired height in px which should be rendered
     */
    public synchronized CharacterRenderer getRenderer(int size) {
        // Synchronized, so concurrent callers asking for the same size share a single renderer
        // instead of racing to create two.
        CharacterRenderer ret = rendererCache.get(size);
        if (ret == null) {
            ret = createRenderer(size);
            rendererCache.put(size, ret);
        }
        return ret;
    }

    /**
     * allotedWidth is the allowed pixel width of what the renderer produces,
     * NOT the equivalent of getSyllableWidth() or the width of a single hanzi.
     */
    public synchronized CharacterRenderer getRendererForSize(float allotedWidth) {
        // Converts the available width into a Hanzi size and then reuses the per-size cache.
        return getRenderer(getSizeForSyllable(allotedWidth));
    }

    /**
     * Get the standard size for Hanzi given the alloted space in width (e.g.
     * width of the view)
     */
    public int getSizeForSyllable(float allotedWidth) {
        // Rounds up, so the size never falls below the exact product; for example, syllableWidth
        // 1.0 and width 47.2 give 48.
        return (int) Math.ceil(syllableWidth * allotedWidth);
    }

    public float computeRatio(HanziRenderer hanziRenderer,
                              AlignedRenderer alignedRenderer) {
        final float syllableRatio;
        // The Zhuyin factor is 1 + toneRatio * unitHeight / (spacing * 3.3). For example,
        // toneRatio 1.5, unitHeight 1.2 and spacing 1.2 give 1 + 1.8 / 3.96, about 1.45. The
        // renderers are not laid out yet, but unitHeight and spacing are per unit of text size,
        // taken at their initial 64 and 20 px. This call also fills the static cachedRatio that
        // ZhuyinRenderer.layout relies on.
        if (phoneticType == ZHUYIN_MARKED) {
            final TextPaint toneTextPaint = alignedRenderer.textPaint;
            final float zhuyinToneRatio = computeToneRatio(toneTextPaint);
            syllableRatio = 1.0f + zhuyinToneRatio * hanziRenderer.unitHeight
                    / (alignedRenderer.spacing * 3.3f);
        } else {
            syllableRatio = 1.0f;
        }
        return syllableRatio;
    }

    private static float computeToneRatio(final TextPaint toneTextPaint) {
        // A null paint resets the cache to a fixed ratio of 2.0 with no typeface. Otherwise the
        // ratio is recomputed only when the typeface has changed or no ratio has been stored yet.
        if (toneTextPaint == null) {
            cachedTypeface = null;
            cachedRatio = 2.0f;
            return cachedRatio;
        }
        if ((cachedTypeface != toneTextPaint.getTypeface()) || (cachedRatio <= 0)) {
            final float toneRatio;
            final float letterWidth = toneTextPaint.measureText(String.valueOf(ZhuyinSymbols.Letter.B.symbol));
            final float toneWidth = toneTextPaint.measureText(String.valueOf(ZhuyinSymbols.TONE_MARKS[2]));
            // The ratio is (letter width + tone mark width) / letter width; for example, widths 10
            // and 5 give 1.5.
            toneRatio = (letterWidth + toneWidth) / letterWidth;
            cachedTypeface = toneTextPaint.getTypeface();
            cachedRatio = toneRatio;
        }
        return cachedRatio;
    }

    private HanziRenderer createHanziRenderer() {
        Typeface tf = getCustomTypeface();
        // The renderer is marked font-pending whenever fontState is still 0 or more after this
        // call's own retry, so its draws keep retrying.
        return new HanziRenderer(tf, (fontState >= 0));
    }

    /**
     * The returned renderer's width is the requested size, and its height depends on the layout.
     * hanziOffset becomes the position where CharacterRenderer.draw translates before drawing the
     * phonetic.
     */
    private CharacterRenderer createRenderer(int size) {
        final int contentHeight;
        Point hanziOffset = new Point();
        AlignedRenderer ar;
        HanziRenderer hanziRenderer = createHanziRenderer();
        if (phoneticType == PhoneticType.NONE) {
            contentHeight = hanziRenderer.setSize(size);
            hanziOffset.set(0, 0);
            ar = null;
        } else if (phoneticType == ZHUYIN_MARKED) {
            ar = new ZhuyinRenderer();
            // The Hanzi is shrunk to leave room for the Zhuyin column; for example, size 100 with
            // syllableWidth 1.25 gives 80. The Zhuyin column is laid out to the Hanzi height and
            // placed at x = hanziSize, to the right of the glyph.
            final int hanziSize = (int) (size * 1.0f / syllableWidth);
            int hanziHeight = hanziRenderer.setSize(hanziSize);
            ar.layout(hanziHeight);
            contentHeight = hanziHeight;
            hanziOffset.set(hanziSize, 0);
        } else {
            ar = new PinyinRenderer();
            int hanziHeight = hanziRenderer.setSize(size);
            int phoneticHeight = ar.layout(size);
            // The phonetic line starts at 95% of the Hanzi height, slightly overlapping the
            // glyph's descent area. For example, Hanzi height 120 puts the phonetic at y 114, and
            // a 30 px phonetic line gives content height 144.
            final int bottomYOffset = (int) (hanziHeight * 0.95f);
            hanziOffset.set(0, bottomYOffset);
            contentHeight = bottomYOffset + phoneticHeight;
        }
        return new CharacterRenderer(size, contentHeight, hanziOffset, hanziRenderer, ar);
    }

    public static AltPhoneticWord findSyllable(ZhMatchable lp) {
        // Unwraps one level of WordWrapper only. A null or any other kind of input returns null,
        // because both instanceof tests fail for it.
        if (lp instanceof AltPhoneticWord) {
            return (AltPhoneticWord) lp;
        } else if (!(lp instanceof WordWrapper)) {
            return null;
        } else {
            ZhWord wrapped = ((WordWrapper) lp).getWrapped();
            return (wrapped instanceof AltPhoneticWord) ? (AltPhoneticWord) wrapped : null;
        }
    }

    /**
     * Returns null for a null word, a word that is not exactly one syllable, or one that is
     * neither single-tone nor an AltPhoneticWord, bare or wrapped.
     */
    public <W extends ZhMatchable> BaseWordRenderer<W> createWordRenderer(W word) {
        if (word == null) {
            return null;
        }
        // Both the minimum and the maximum syllable count must be exactly one, so words with
        // variable length are rejected as well.
        if (ZhWordUtils.minSyllableCount(word) != 1) {
            return null;
        }
        if (ZhWordUtils.maxSyllableCount(word) != 1) {
            return null;
        }
        // Single-tone words become a SimpleSyllableRenderer over the first simple word. The
        // raw-type double cast gets past generics, so the caller's W is not checked against
        // ZhSyllableEntry.
        if (isSingleToneWord(word)) {
            ZhSyllableEntry entry = ZhWordUtils.asSyllable(ZhWordUtils.firstSimpleWord(word));
            SimpleSyllableRenderer renderer = new SimpleSyllableRenderer();
            renderer.setWord(entry);
            return (BaseWordRenderer<W>) (BaseWordRenderer) renderer;
        }
        // Words that are not single-tone need an AltPhoneticWord, bare or inside one wrapper, to
        // get a ComposedWordRenderer.
        AltPhoneticWord lexeme = findSyllable(word);
        if (lexeme == null) {
            return null;
        }
        ComposedWordRenderer renderer = new ComposedWordRenderer();
        renderer.setWord(lexeme);
        return (BaseWordRenderer<W>) (BaseWordRenderer) renderer;
    }

    public boolean isSingleToneWord(ZhWord word) {
        // Simple words always qualify. Compound words qualify when acceptsFlags accepts the script
        // flags for the variant (both true for isBoth) together with whether phonetics are shown.
        if (ZhWordUtils.isSimpleWord(word)) {
            return true;
        }
        CompoundWord compound = ZhWordUtils.asCompoundWord(word);
        boolean traditional, simplified;
        if (variant.isBoth()) {
            traditional = simplified = true;
        } else {
            traditional = variant.isTraditional();
            simplified = !traditional;
        }
        boolean phonetic = phoneticType != PhoneticType.NONE;
        if (compound.acceptsFlags(traditional, simplified, phonetic)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the distinct phonetic syllables of a single-character word, or an
     * empty list if there are none or no phonetics are shown.
     */
    public List<PhoneticSyllable> getPhoneticSyllables(ZhMatchable word) {
        // The result keeps first-seen order and drops duplicates by equals, and entries without a
        // syllable or lexeme are skipped.
        if (phoneticType == PhoneticType.NONE || !word.isSimple()) {
            return Collections.emptyList();
        }
        // A simple word yields at most its one lexeme. A compound is walked with a predicate that
        // returns true for every candidate, while collecting distinct lexemes.
        if (ZhWordUtils.isSimpleWord(word)) {
            ZhSyllableEntry entry = ZhWordUtils.asSyllable(ZhWordUtils.firstSimpleWord(word));
            if (entry == null) {
                return Collections.emptyList();
            }
            return Collections.singletonList(entry.getLexeme());
        } else {
            final List<PhoneticSyllable> result = new ArrayList<PhoneticSyllable>();
            ZhWordUtils.asCompoundWord(word).forEach(new HanziWordPredicate() {

                @Override
                public boolean test(HanziWord candidate) {
                    ZhSyllableEntry entry = ZhWordUtils.asSyllable(candidate);
                    PhoneticSyllable py = null;
                    if (entry != null) {
                        py = entry.getLexeme();
                    }
                    // contains() compares with equals, so repeated readings are added only once.
                    if (py != null && !result.contains(py)) {
                        result.add(py);
                    }
                    return true;
                }
            });
            return result;
        }
    }

    public ZhWordPart getSimpleSyllable(ZhWord word) {
        // Same acceptance rule as isSingleToneWord, except that the phonetic flag is always false,
        // so phonetics never influence the result. Accepted words yield their first simple word;
        // others yield null.
        boolean accepted;
        if (ZhWordUtils.isSimpleWord(word)) {
            accepted = true;
        } else {
            CompoundWord compound = ZhWordUtils.asCompoundWord(word);
            boolean traditional, simplified;
            if (variant.isBoth()) {
                traditional = simplified = true;
            } else {
                traditional = variant.isTraditional();
                simplified = !traditional;
            }
            accepted = compound.acceptsFlags(traditional, simplified, false);
        }
        if (accepted) {
            return ZhWordUtils.firstSimpleWord(word);
        }
        return null;
    }

    String getHanziText(ZhSyllable syllable) {
        // Traditional text is used only when the variant is traditional and the syllable does not
        // prefer simplified; every other case gets simplified. createPlainFactory overrides this.
        if (variant.isTraditional() && !ZhWordUtils.prefersSimplified(syllable)) {
            return syllable.getTraditional();
        }
        return syllable.getSimplified();
    }


    /**
     * Draws one syllable's characters centred in a cell whose width is the size passed to setSize.
     * setSize must run before any draw, because it fixes the paint sizes, the baseline offset and
     * the height.
     */
    private class HanziRenderer implements SyllableRenderer {

        private int size;
        private int height;

        final private TextPaint basePaint;

        private TextPaint[] tonePaints = null;

        private final Point offset = new Point();

        private final TextPaint fadedPaint;

        private final TextPaint fallbackPaint;

        private boolean fontPending;

        final float unitHeight;

        private HanziRenderer(Typeface tf, boolean fontIsPending) {
            super();
            this.fontPending = fontIsPending;

            // fadedPaint and fallbackPaint are copied from basePaint before the custom typeface is
            // applied, so they keep the default typeface. The tone paints, copied afterwards,
            // carry the custom typeface.
            basePaint = new TextPaint();
            basePaint.setTextSize(64);
            basePaint.setTextAlign(Paint.Align.CENTER);
            basePaint.setAntiAlias(true);
            basePaint.setColor(getTextColor());

            fadedPaint = new TextPaint(basePaint);
            fadedPaint.setAlpha(127);

            fallbackPaint = new TextPaint(basePaint);
            fallbackPaint.setColor(Color.DKGRAY);

            if (tf != null) {
                this.basePaint.setTypeface(tf);
            }
            if (hanziDictionary == null) {
                this.tonePaints = null;
            } else {
                // The palette has one paint per tone from 0 to maxTone. Index 0 uses the text
                // colour and the rest use the dictionary's tone colours.
                tonePaints = new TextPaint[maxTone + 1];
                for (int i = 0; i < tonePaints.length; i++) {
                    TextPaint p = new TextPaint(basePaint);
                    p.setColor(i == 0 ? getTextColor() : hanziDictionary.colorFor(i));
                    tonePaints[i] = p;
                }
            }

            Paint.FontMetrics fm = basePaint.getFontMetrics();
            float lineHeight = fm.descent - fm.ascent;
            // Line height per pixel of text size, measured at 64 px; for example, a 75 px line
            // gives about 1.17.
            unitHeight = lineHeight / 64.0f;
        }

        @Override
        public int getWidth() {
            return size;
        }

        @Override
        public int getHeight() {
            return height;
        }

        /**
         * @param size the desired height in pixels
         */
        public int setSize(int size) {
            // size is both the text size and the cell width returned by getWidth. The return value
            // is the font line height, not the width.
            this.size = size;
            basePaint.setTextSize(size);
            fadedPaint.setTextSize(size);
            if (tonePaints != null) {
                for (TextPaint tp : tonePaints) {
                    tp.setTextSize(size);
                }
            }

            // The fallback text is scaled so the word "support" spans 80% of the cell. For
            // example, size 100 and a 200 px measurement at text size 64 give 100 * 0.8 / 200 * 64
            // = 25.6.
            final float sw = fallbackPaint.measureText("support");
            if (sw > 0) {
                fallbackPaint.setTextSize(this.size * 0.8f / sw * fallbackPaint.getTextSize());
            }

            Paint.FontMetrics fm = basePaint.getFontMetrics();
            updateMetrics(fm);
            return height;
        }

        private void updateMetrics(Paint.FontMetrics fm) {
            // x is half the size using integer division before rounding (101 gives 50), matching
            // the centre-aligned paint. y is the baseline, placed one ascent below the top.
            offset.set(Math.round(size / 2),
                    (int) (-fm.ascent));
            height = (int) (fm.descent - fm.ascent);
        }

        public TextPaint getTonePaint(int tone) {
            // Without a palette, every tone uses basePaint. Negative or too-large tones, such as
            // the -1 used for missing lexemes, fall back to palette index 0.
            if (tonePaints == null) {
                return basePaint;
            }
            int t = (tone < 0 || tone >= tonePaints.length) ? 0 : tone;
            return tonePaints[t];
        }

        @Override
        public void draw(ZhSyllable syllable, int tone, int alpha, Canvas canvas) {
            // Draws the primary-script text from the factory's getHanziText.
            String text = getHanziText(syllable);
            drawSyllable(text, tone, alpha, canvas);
        }

        @Override
        public int drawBelow(ZhSyllable syllable, int tone, int alpha, Canvas canvas) {
            // Draws the other script at 70% scale, shifted down by 15% of the size. The offset is
            // returned even when alpha is 0, which StrokeWordRenderer uses to position its own
            // drawing without drawing any text.
            int yOffset = (int) ((this.size * 0.3f) / 2);
            if (alpha > 0) {
                canvas.save();
                canvas.translate(0, yOffset);
                canvas.scale(0.7f, 0.7f);
                String text = getSyllableText(syllable);
                drawSyllable(text, tone, alpha, canvas);
                canvas.restore();
            }
            return yOffset;
        }

        private void drawSyllable(String text, int tone, int alpha, Canvas canvas) {
            // The highlight outline is drawn before the alpha check, so a cell is outlined even
            // when its text is hidden.
            if (highlightPaint != null) {
                canvas.drawRect(0, 0, size - 1, height - 1, highlightPaint);
            }

            if (alpha <= 0) {
                return;
            }

            // retry loading the custom font if the initial attempt timed out
            if (fontPending) {
                Typeface tf = getCustomTypeface();
                if (tf != null) {
                    applyCustomTypeface(tf);
                    fontPending = false;
                }
            }

            canvas.save();
            boolean canRenderChars = fontSupport.supports(text);
            if (canRenderChars) {
                TextPaint tp = getTonePaint(tone);
                // Text with more than one code point that is wider than the cell is squeezed
                // horizontally on a copied paint, so the shared tone paint keeps scale 1. For
                // example, width 150 in a 100 px cell gives a scale of about 0.67.
                if (StringHelper.codePointCount(text) > 1) {
                    float tsw = tp.measureText(text, 0, text.length());
                    if (tsw > size) {
                        float scalex = (size * 1.0f / tsw);
                        Log.d(TAG, "scaling down hanzi syllable: " + text + " (scale: " + scalex + ")");
                        tp = new TextPaint(tp);
                        tp.setTextScaleX(scalex);
                    }
                }
                // The alpha is set on the shared tone paint itself when no copy was made, so it
                // stays set until the next draw sets it again.
                tp.setAlpha(alpha);
                canvas.translate(offset.x, offset.y);
                final String drawText;
                if (text == null) {
                    drawText = "\uff1f";
                } else if ("-".equals(text)) {
                    // draw a fullwidth question mark instead of a hyphen
                    drawText = "\uff1f";
                } else {
                    drawText = text;
                }
                canvas.drawText(drawText, 0, 0, tp);
            } else {
                // unsupported glyph: draw a box with the code point instead
                int borderPadding = this.size / 20;
                canvas.drawRect(borderPadding, borderPadding, this.size - 1 - borderPadding, this.height - 1 - borderPadding,
                        borderPaint);
                Paint.FontMetrics fm = fallbackPaint.getFontMetrics();
                int fallbackLineHeight = (int) (fm.descent - fm.ascent);
                canvas.translate(offset.x, this.height / 2 - fm.descent - fallbackLineHeight / 2);
                canvas.drawText("no font", 0, 0, fallbackPaint);
                canvas.translate(0, fallbackLineHeight);
                canvas.drawText("support", 0, 0, fallbackPaint);
                if (text != null) {
                    canvas.translate(0, fallbackLineHeight);
                    String repr = Integer.toHexString(text.codePointAt(0));
                    canvas.drawText(repr, 0, 0, fallbackPaint);
                }
            }
            canvas.restore();
        }

        private boolean applyCustomTypeface(Typeface tf) {
            // Metrics are recomputed because the new font changes the ascent and descent, which
            // moves the baseline offset and the height. fadedPaint is not changed here.
            this.basePaint.setTypeface(tf);
            Paint.FontMetrics fm = basePaint.getFontMetrics();
            updateMetrics(fm);
            Log.i(TAG, "Successfully set custom font in draw() after initial attempt timed-out");
            if (tonePaints != null) {
                for (TextPaint p : tonePaints) {
                    p.setTypeface(tf);
                }
            }
            return true;
        }

    }

    /**
     * Renderer that takes up space but draws nothing
     */
    private class BlankRenderer implements SyllableRenderer {

        /**
         * Used by StrokeWordRenderer in place of the Hanzi. It reports a square of the given size
         * and returns the same drawBelow offset formula as HanziRenderer, so the layout does not
         * change when the glyph is hidden.
         */
        private final int size;

        private BlankRenderer(int size) {
            this.size = size;
        }

        @Override
        public int getWidth() {
            return size;
        }

        @Override
        public int getHeight() {
            return size;
        }

        @Override
        public int drawBelow(ZhSyllable syllable, int tone, int alpha, Canvas canvas) {
            int yOffset = (int) ((this.size * 0.3f) / 2);
            return yOffset;
        }

        @Override
        public void draw(ZhSyllable syllable, int tone, int alpha, Canvas canvas) {
        }

    }

    /**
     * Implemented by HanziRenderer and BlankRenderer. drawBelow returns the vertical offset at
     * which the secondary form starts.
     */
    interface SyllableRenderer {

        int getWidth();

        void draw(ZhSyllable syllable, int tone, int alpha, Canvas canvas);

        int getHeight();

        int drawBelow(ZhSyllable syllable, int tone, int alpha, Canvas canvas);

    }

    interface ItemRenderer<C> {

        int getWidth();

        void draw(C item, Canvas canvas);

        int getHeight();

    }

    private class PinyinRenderer extends AlignedRenderer {

        private int width;

        private int height;

        /**
         * Phonetic strings shorter than the phonetic type's code length plus one are drawn without
         * any width check. Longer ones are squeezed if they exceed 95% of the cell.
         */
        final private int maxLength = phoneticType.getCode().length() + 1;

        public PinyinRenderer() {
            super(Paint.Align.CENTER);
        }

        /**
         * @param cellSize the size allotted to each Chinese syllable
         * @return the height of the rendered phonetic line
         */
        @Override
        public int layout(int cellSize) {
            this.width = cellSize;
            // The text starts at a quarter of the cell, then is rescaled so that the type's code
            // string spans 95% of the cell. For example, cell 100 gives 25, and a code measuring
            // 120 gives 25 * 0.95 * 100 / 120, about 19.8.
            float textSize = cellSize / 4.0f;
            textPaint.setTextSize(textSize);
            // scale so that the longest phonetic code fits the cell width
            textSize = textSize * 0.95f * cellSize / textPaint.measureText(phoneticType.getCode());
            textPaint.setTextSize(textSize);
            if (tonePaints != null) {
                for (TextPaint tp : tonePaints) {
                    tp.setTextSize(textSize);
                }
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            offset.set(Math.round(cellSize / 2.0f), (int) (-fm.ascent));
            // The height includes leading, so stacked lines such as OtherPhoneticsRenderer's do
            // not touch.
            this.height = (int) (fm.descent - fm.ascent + fm.leading);
            return this.height;
        }

        @Override
        public void draw(PhoneticSyllable py, Canvas canvas) {
            if (highlightPaint != null) {
                canvas.drawRect(0, 0, width - 1, height - 1, highlightPaint);
            }
            final String p;
            // Without a palette, PhoneticUtils.format supplies the text. With a palette, formatFor
            // is used and UnknownPhonetic becomes an empty string, which drawSyllable skips as
            // blank.
            if (tonePaints == null) {
                p = PhoneticUtils.format(py, phoneticType);
            } else {
                if (py instanceof UnknownPhonetic) {
                    p = "";
                } else {
                    p = py.formatFor(phoneticType);
                }
            }
            final int tone = py.getTone();
            drawSyllable(p, tone, canvas);
        }

        private void drawSyllable(String p, final int tone, Canvas canvas) {
            if (StringHelper.isBlank(p)) {
                return;
            }
            canvas.save();
            canvas.translate(offset.x, offset.y);
            // The tone indexes the phonetic palette directly, with no range fallback like
            // HanziRenderer.getTonePaint has.
            TextPaint tp = (tonePaints == null) ? textPaint : tonePaints[tone];
            if (p.length() < maxLength) {
                canvas.drawText(p, 0, 0, tp);
            } else {
                // squeeze long syllables horizontally to fit the cell
                float psw = tp.measureText(p);
                float scalex = (width * 0.95f) / psw;
                if (scalex < 1.0f) {
                    // The scale is reset to 1 after drawing, because the paint is shared by all
                    // later draws.
                    tp.setTextScaleX(scalex);
                    canvas.drawText(p, 0, 0, tp);
                    tp.setTextScaleX(1.0f);
                } else {
                    canvas.drawText(p, 0, 0, tp);
                }
            }
            canvas.restore();
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

    }

    /**
     * Draws a vertical column of Zhuyin symbols, one per line, each line one unit tall. Because
     * spacing is line height per unit of text size, a text size of unit / spacing makes each line
     * exactly one unit.
     */
    public class ZhuyinRenderer extends AlignedRenderer {

        private int height = -1;

        private int width = -1;

        private float unit;

        public ZhuyinRenderer() {
            super(Paint.Align.CENTER);
        }

        @Override
        public int layout(int size) {

            this.height = size;
            // For example, height 66 gives a unit of 20. With spacing 1.2 the text size is about
            // 16.7, and the three-line block is centred with (66 - 60) / 2 = 3 px to spare.
            this.unit = height / 3.3f;

            float size2 = unit / spacing;
            textPaint.setTextSize(size2);
            if (tonePaints != null) {
                for (TextPaint tp : tonePaints) {
                    tp.setTextSize(size2);
                }
            }

            final float extraYOffset = (this.height - unit * 3.0f) / 2;
            float yOffset = extraYOffset - textPaint.ascent();

            offset.set((int) (size2 / 2), (int) yOffset);
            // The width depends on the static cachedRatio, so the tone-mark space follows the last
            // measured Zhuyin paint.
            this.width = (int) (size2 * cachedRatio);
            return width;
        }

        @Override
        public void draw(PhoneticSyllable p, Canvas canvas) {
            // n counts at most three symbols for centring. Shorter syllables start lower by half a
            // unit per missing symbol; for example, two symbols start half a unit down. The loop
            // below still draws every character of the formatted text.
            if (highlightPaint != null) {
                canvas.drawRect(0, 0, width - 1, height - 1, highlightPaint);
            }
            String zy;
            if (p instanceof UnknownPhonetic) {
                zy = "";
            } else {
                zy = p.formatFor(ZHUYIN_MARKED);
            }
            if (StringHelper.isBlank(zy)) {
                return;
            }

            final int tone = p.getTone();
            final int n = Math.min(zy.length(), 3);
            final float extraSpace = 3 - n;
            final float zhuyinTop = offset.y;
            float yOffset = zhuyinTop + extraSpace * unit / 2;
            // Tone marks are drawn as separate glyphs only when there is no palette and the tone
            // is above 1. Tone 5 sits a quarter unit above the first symbol's baseline in the same
            // column. Other tones sit to the right, at 40% of the width, near the last counted
            // symbol's baseline.
            if (tonePaints == null) {
                if (tone > 1) {
                    // without tone colors, draw the tone mark next to the syllable
                    String ctp = ZhuyinSymbols.TONE_MARKS[tone - 1];
                    if (tone == 5) {
                        canvas.drawText(ctp, offset.x, yOffset - unit / 4, textPaint);
                    } else {
                        int rToneRightX = (int) (offset.x + (width * 0.4f));
                        int rToneBaselineY = (int) ((n - 1) * 1.0f * unit + yOffset - unit / 5);
                        canvas.drawText(ctp, rToneRightX, rToneBaselineY, textPaint);

                    }
                }
            }
            // Each symbol is drawn at the column centre, and the baseline moves down one unit per
            // character.
            TextPaint tp = (tonePaints == null) ? textPaint : tonePaints[tone];
            for (final char c : zy.toCharArray()) {
                canvas.drawText(Character.toString(c), offset.x, yOffset, tp);
                yOffset += unit;
            }

        }

        @Override
        public int getWidth() {
            return this.width;
        }

        @Override
        public int getHeight() {
            return this.height;
        }

    }

    /**
     * Draws the readings after the first on one left-aligned line, separated by slashes, below the
     * main phonetic. An empty list is rejected at construction.
     */
    private class OtherPhoneticsRenderer extends BaseRenderer {

        private final List<PhoneticSyllable> syllables;

        private int height = -1;

        public OtherPhoneticsRenderer(List<PhoneticSyllable> syllables) {
            super(phoneticType.getTypeface(themedContext), Paint.Align.LEFT);
            if (syllables.isEmpty()) {
                throw new IllegalArgumentException("otherPhoneticSyllables empty");
            }
            this.syllables = syllables;
        }

        private int measureWidth() {
            final String slashText = "/";
            // The total is each reading's width plus one slash width between neighbours, at the
            // current text size.
            final int sw = (int) textPaint.measureText(slashText);
            int totalWidth = 0;
            for (PhoneticSyllable py : syllables) {
                String otherPinyin = py.format(phoneticType);
                if (totalWidth > 0) {
                    totalWidth += sw;
                }
                totalWidth += textPaint.measureText(otherPinyin);
            }
            return totalWidth;
        }

        @Override
        public int layout(int size) {
            float cellSize = size;
            // The text starts at three quarters of the Pinyin starting size. If the readings
            // exceed 95% of the cell, the text shrinks so they span exactly that. For example,
            // cell 100 gives 18.75, and a total of 80 leaves 20 free so the left edge is 10. A
            // total of 120 shrinks the text to about 14.8 and leaves about 5 free.
            float textSize = 0.75f * cellSize / 4.0f;
            textPaint.setTextSize(textSize);

            float totalWidth = measureWidth();

            float freeSpace;
            if (totalWidth <= 0.95f * cellSize) {
                freeSpace = cellSize - totalWidth;
            } else {
                // shrink the text so that all syllables fit
                textSize = textSize * 0.95f * cellSize / totalWidth;
                freeSpace = cellSize * 0.050000012f;
            }
            // Half the free space is used as the left margin, which centres the line in the cell.
            int left = (int) (freeSpace / 2.0f);
            textPaint.setTextSize(textSize);

            if (tonePaints != null) {
                for (TextPaint p : tonePaints) {
                    p.setTextSize(textSize);
                }
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();

            offset.set(left, (int) (-fm.ascent));
            this.height = (int) (fm.descent - fm.ascent + fm.leading);
            return this.height;
        }

        private void draw(Canvas canvas) {
            // Each translate accumulates inside the save and restore, moving right by the slash
            // width and then by each reading's width. Readings use tone paints when present, while
            // the advance is measured with the base paint.
            canvas.save();
            canvas.translate(offset.x, offset.y);
            // draw all the alternative pronunciations separated by slash
            final String slashText = "/";
            final int sw = (int) textPaint.measureText(slashText);

            boolean first = true;
            for (PhoneticSyllable syllable : syllables) {
                if (first) {
                    first = false;
                } else {
                    canvas.drawText(slashText, 0, 0, textPaint);
                    canvas.translate(sw, 0);
                }
                TextPaint p = (tonePaints == null) ? textPaint : tonePaints[syllable.getTone()];
                final String s;
                if (tonePaints == null) {
                    s = PhoneticUtils.format(syllable, phoneticType);
                } else {
                    if (syllable instanceof UnknownPhonetic) {
                        s = "";
                    } else {
                        s = syllable.formatFor(phoneticType);
                    }
                }
                canvas.drawText(s, 0, 0, p);
                canvas.translate(textPaint.measureText(s), 0);
            }
            canvas.restore();
        }

    }

    /**
     * Shared base for phonetic renderers. It builds a bold text paint at 20 px and an optional
     * tone palette from the phonetic dictionary, then records spacing for layout math.
     */
    private abstract class BaseRenderer {

        protected final float spacing;

        protected Point offset;

        protected final TextPaint textPaint;

        protected TextPaint[] tonePaints;

        public BaseRenderer(Typeface tf, Paint.Align align) {
            this.offset = new Point();
            this.textPaint = new TextPaint();
            // Without a typeface, the platform's bold default is used. With one, fake bold is
            // applied on top of it.
            if (tf == null) {
                this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                this.textPaint.setTypeface(tf);
                this.textPaint.setFakeBoldText(true);
            }
            final float size = 20f;
            this.textPaint.setTextSize(size);
            this.textPaint.setTextAlign(align);
            this.textPaint.setAntiAlias(true);
            this.textPaint
                    .setColor(colorScheme == null ? Color.DKGRAY : colorScheme.getForegroundColor(themedContext));

            if (phoneticDictionary == null) {
                this.tonePaints = null;
            } else {
                this.tonePaints = new TextPaint[maxTone + 1];
                // Unlike HanziRenderer, index 0 also takes its colour from the dictionary.
                for (int i = 0; i < tonePaints.length; i++) {
                    TextPaint p = new TextPaint(this.textPaint);
                    p.setColor(phoneticDictionary.colorFor(i));
                    this.tonePaints[i] = p;
                }
            }

            // The spacing is measured at the 20 px default and divided by 20, giving line height
            // including leading per pixel of text size. For example, ascent -18.5, descent 4.9 and
            // leading 0 give 1.17.
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            final float exclusiveHeight = (fm.descent - fm.ascent);
            final float libHeight = fm.leading + exclusiveHeight;
            // line height per unit of text size
            this.spacing = libHeight
                    / 20.0f;
        }

        /**
         * @param size Height in pixels
         * @return The laid-out size in pixels
         */
        public abstract int layout(int size);

    }

    /**
     * Holds a sized HanziRenderer, an optional phonetic renderer, and the position where the
     * phonetic is drawn relative to the cell's top-left corner.
     */
    public abstract class AbstractRenderer<C> implements ItemRenderer<C> {

        protected int width;

        protected int height;

        protected final Point position;

        protected final HanziRenderer hanziRenderer;

        protected final AlignedRenderer pinyinRenderer;

        private AbstractRenderer(int width, int height, Point position, HanziRenderer hanziRenderer,
                                 AlignedRenderer pinyinRenderer) {
            this.width = width;
            this.height = height;
            this.position = position;
            this.hanziRenderer = hanziRenderer;
            this.pinyinRenderer = pinyinRenderer;
        }

        public SyllableRenderer getSyllableRenderer() {
            return hanziRenderer;
        }

        HanziRendererFactory getFactory() {
            return HanziRendererFactory.this;
        }

        public TextPaint getPaint() {
            // Returns the half-alpha Hanzi paint at the renderer's current text size.
            return hanziRenderer.fadedPaint;
        }

        public int getOffsetY() {
            // The Hanzi baseline distance from the top of the cell.
            return hanziRenderer.offset.y;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

    }

    public class ComposedWordRenderer extends WordRenderer<AltPhoneticWord> {

        private ComposedWordRenderer() {
            super();
        }

        @Override
        public List<PhoneticSyllable> getSyllables(AltPhoneticWord word) {
            // Collects the first syllable of each alternative phonetic in sequence order. The
            // matcher returns true every time and does not deduplicate.
            MutablePhoneticSequence phoneticSequence = word.getAltPhonetics();
            final List<PhoneticSyllable> result = new ArrayList<>();
            PhoneticMatcher collector = new PhoneticMatcher() {
                @Override
                public boolean test(SimplePhonetic phonetic) {
                    PhoneticSyllable firstSyllable = PhoneticUtils.firstSyllable(phonetic);
                    result.add(firstSyllable);
                    return true;
                }
            };
            phoneticSequence.allMatch(collector);
            return result;
        }
    }

    public class CharacterRenderer extends AbstractRenderer<ZhSyllableEntry> {

        private CharacterRenderer(int width, int height, Point position, HanziRenderer hanziRenderer,
                                  AlignedRenderer pinyinRenderer) {
            super(width, height, position, hanziRenderer, pinyinRenderer);
        }

        public int getColor() {
            return getTextColor();
        }

        @Override
        public void draw(ZhSyllableEntry item, Canvas canvas) {
            // Full opacity.
            draw(item, 255, canvas);
        }

        public void draw(ZhSyllableEntry item, int alpha, Canvas canvas) {
            // A missing lexeme passes tone -1, which getTonePaint maps to palette index 0. Alpha 0
            // or less skips the Hanzi, but not the highlight or the phonetic.
            if (highlightPaint != null) {
                canvas.drawRect(0, 0, width - 1, height - 1, highlightPaint);
            }
            if (alpha > 0) {
                final PhoneticSyllable py = item.getLexeme();
                final int tone = py != null ? py.getTone() : -1;
                hanziRenderer.draw(item.getSyllable(), tone, alpha, canvas);
            }

            // The phonetic is drawn regardless of alpha, but only for a hanzi (isHanzi()) and
            // when a phonetic renderer exists.
            if (item.getSyllable().isHanzi() && pinyinRenderer != null) {
                final PhoneticSyllable py = item.getLexeme();
                if (py != null) {
                    canvas.save();
                    canvas.translate(position.x, position.y);
                    pinyinRenderer.draw(py, canvas);
                    canvas.restore();
                }
            }
        }

    }

    public class SimpleSyllableRenderer extends WordRenderer<ZhSyllableEntry> {

        protected SimpleSyllableRenderer() {
            super();
        }

        /**
         * @return the text that the available font cannot render, or null
         */
        public String getDisplayText() {
            // The primary text is checked first. The other script is checked only when the two
            // forms differ, since only then is it drawn beside the Hanzi.
            ZhSyllableEntry word = getWord();
            if (word != null) {
                ZhSyllable semiSyllable = word.getSyllable();
                String hz = getHanziText(semiSyllable);
                if (!fontSupport.supports(hz)) {
                    return hz;
                }
                if (ZhWordUtils.hasMismatch(semiSyllable)) {
                    String text = getSyllableText(semiSyllable);
                    if (!fontSupport.supports(text)) {
                        return text;
                    }
                }
            }
            return null;
        }

        @Override
        public List<PhoneticSyllable> getSyllables(ZhSyllableEntry entry) {
            // Yields zero or one syllable, depending on whether the entry has a lexeme.
            PhoneticSyllable lexeme = entry.getLexeme();
            if (lexeme == null) {
                return Collections.emptyList();
            } else {
                return Collections.singletonList(lexeme);
            }
        }
    }

    /**
     * Registers with a StrokeRegistry for a start index and an end index, and skips negative
     * indices. onStroke turns arriving stroke data into animated renderers for the Hanzi and for
     * the secondary form. detach must be called to release both animations and unregister; after
     * that, new strokes create nothing.
     */
    abstract public class StrokeWordRenderer<W extends ZhMatchable>
            extends WordRenderer<W>
            implements StrokeRegistry.Listener {

        public StrokeData startStroke;

        public StrokeData endStroke;

        public AnimatedStrokeRenderer startRenderer;

        public AnimatedStrokeRenderer endRenderer;

        private boolean stopped = false;

        private final int startIndex;

        private final int endIndex;

        private final List<PhoneticSyllable> wordSyllables;

        private final int color;

        private final StrokeRegistry strokes;

        public StrokeWordRenderer(W word, int startIndex, int endIndex, StrokeRegistry strokes) {
            super();
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            // super.setWord is needed because this class's own setWord always throws. The
            // syllables and the tone colour of the first syllable are computed immediately, so
            // getSyllables runs during construction.
            super.setWord(word);
            this.wordSyllables = getSyllables(word);
            PhoneticSyllable py = wordSyllables.isEmpty() ? null : wordSyllables.get(0);
            this.color = getToneColor(py);
            this.strokes = strokes;
            if (startIndex >= 0) {
                strokes.register(startIndex, this);
            }
            if (endIndex >= 0) {
                strokes.register(endIndex, this);
            }
        }

        @Override
        public void setWord(W word) {
            throw new IllegalStateException("This subclass cannot be reused by other words");
        }

        public void detach() {
            this.stopped = true;
            if (startRenderer != null) {
                startRenderer.release();
            }
            if (endRenderer != null) {
                endRenderer.release();
            }
            strokes.unregister(this, startIndex, endIndex);
        }

        @Override
        protected SyllableRenderer createSyllableRenderer(int contentWidth) {
            // The Hanzi is replaced by an empty cell of the same size when a start index exists,
            // the mode is not PLAIN, and either there is no extra spacing or an end index also
            // exists.
            if ((startIndex >= 0)
                    && (!extraSpacing || (endIndex >= 0))) {
                ChineseSettings cs = ChineseSettings.getInstance(themedContext);
                if (cs.getMode() != ChineseSettings.Mode.PLAIN) {
                    return new BlankRenderer(contentWidth);
                }
            }
            return super.createSyllableRenderer(contentWidth);
        }

        @Override
        protected void layoutSyllables(float alottedUnitHeight) {
            super.layoutSyllables(alottedUnitHeight);
        }

        @Override
        protected void drawHanzi(int alpha, Canvas canvas) {
            // The incoming alpha is not used. Outside PLAIN mode, or while the start animation is
            // not in PLAIN mode, the animation is drawn if present, or the static Hanzi at half
            // alpha. Otherwise the Hanzi is drawn fully opaque.
            ChineseSettings settings = ChineseSettings.getInstance(themedContext);
            if ((settings.getMode() != ChineseSettings.Mode.PLAIN
                    || (startRenderer != null && (startRenderer.getMode() != ChineseSettings.Mode.PLAIN)))) {
                if (startRenderer != null) {
                    startRenderer.draw(canvas);
                } else {
                    super.drawHanzi(127, canvas);
                }
            } else {
                super.drawHanzi(255, canvas);
            }
        }

        @Override
        protected void drawPhonetic(int alpha, Canvas canvas) {
            ChineseSettings settings = ChineseSettings.getInstance(themedContext);
            if ((settings.getMode() != ChineseSettings.Mode.PLAIN
                    || (endRenderer != null && (endRenderer.getMode() != ChineseSettings.Mode.PLAIN)))) {
                if (endRenderer != null) {
                    // drawBelow with alpha 0 draws nothing but returns the offset. The animation
                    // is then drawn at that offset and 70% scale, matching where drawBelow would
                    // put the secondary form.
                    int yTranslate = syllableRenderer.drawBelow(simpleSyllable, getFirstTone(), 0, canvas);
                    canvas.save();
                    canvas.translate(0, yTranslate);
                    canvas.scale(0.7f, 0.7f);
                    endRenderer.draw(canvas);
                    canvas.restore();
                } else {
                    syllableRenderer.drawBelow(simpleSyllable, getFirstTone(), 127, canvas);
                }
            } else {
                syllableRenderer.drawBelow(simpleSyllable, getFirstTone(), 255, canvas);
            }
        }

        abstract protected void invalidate();

        @Override
        public void onStroke(int index, StrokeData stroke) {
            // One stroke can match both indices, giving both animations their own renderer.
            // invalidate runs after every stroke, even when no renderer was created.
            if (index == startIndex) {
                startStroke = stroke;
                startRenderer = createAnimated(stroke);
            }
            if (index == endIndex) {
                endStroke = stroke;
                endRenderer = createAnimated(stroke);
            }
            invalidate();
        }

        private AnimatedStrokeRenderer createAnimated(StrokeData stroke) {
            // The animation's size is read from the current syllableRenderer each time, so layout
            // must have run before it is drawn.
            if (stroke == null) {
                return null;
            }
            if (stopped) {
                Log.d(TAG, "not creating animated renderer because detached: " + stroke.getName());
                return null;
            }
            AnimatedStrokeRenderer r =
                    new AnimatedStrokeRenderer(stroke, color, 0L, themedContext) {
                        @Override
                        protected void invalidate() {
                            StrokeWordRenderer.this.invalidate();
                        }

                        @Override
                        public int getWidth() {
                            return StrokeWordRenderer.this.syllableRenderer.getWidth();
                        }

                        @Override
                        public int getHeight() {
                            return StrokeWordRenderer.this.syllableRenderer.getHeight();
                        }

                    };
            return r;
        }

    }

    /**
     * Lays out and draws one syllable: the Hanzi, then either a Zhuyin column plus smaller extra
     * readings to the right, or a Pinyin line plus a slash-separated line below. When extraSpacing
     * is set, the other-script form is added at the end.
     */
    private abstract class WordRenderer<W extends ZhMatchable> extends BaseWordRenderer<W> {
        private float lastSize = -1;

        protected ZhSyllable simpleSyllable;

        SyllableRenderer syllableRenderer;

        private List<PhoneticSyllable> syllables;

        private AlignedRenderer phoneticRenderer;

        private OtherPhoneticsRenderer otherPhonetics;

        private ZhuyinRenderer otherRenderer;

        /**
         * Starts from the variant alone and is narrowed in setWord to syllables whose two script
         * forms differ.
         */
        protected boolean extraSpacing = variant
                .isBoth();

        public abstract List<PhoneticSyllable> getSyllables(W word);

        @Override
        public void setWord(W word) {
            // When no syllable entry is found, a warning is logged and simpleSyllable and
            // syllables keep their earlier values.
            if (ZhWordUtils.minSyllableCount(word) != 1) {
                throw new IllegalArgumentException(
                        "word has minLength ("
                                + ZhWordUtils.minSyllableCount(word) + "): " + word);
            }
            super.setWord(word);
            HanziWord hanziWord = ZhWordUtils.firstSimpleWord(word);
            ZhSyllableEntry entry = hanziWord == null ? null : ZhWordUtils.asSyllable(hanziWord);
            if (entry == null) {
                Log.w(TAG, "simpleSyllable null: " + word);
                return;
            }
            simpleSyllable = entry.getSyllable();

            syllables = getSyllables(word);
            extraSpacing = variant.isBoth()
                    && ZhWordUtils.hasMismatch(simpleSyllable);
        }

        protected int getFirstTone() {
            // -1 when there are no syllables, which the paint lookups treat as palette index 0.
            return syllables == null ? -1 : (syllables.isEmpty() ? -1 : syllables.get(0).getTone());
        }

        protected SyllableRenderer createSyllableRenderer(int contentWidth) {
            HanziRenderer hr = createHanziRenderer();
            hr.setSize(contentWidth);
            return hr;
        }

        protected void layoutSyllables(float size) {
            // The width accumulates the Hanzi width, 70% of the size when extraSpacing is set, and
            // any Zhuyin columns. The height accumulates the Hanzi height and any Pinyin lines.
            // For example, size 100 with a 100 px cell and extraSpacing gives width 170 before
            // phonetics.
            this.lastSize = size;
            this.width = 0;
            this.height = 0;

            this.syllableRenderer = this.createSyllableRenderer((int) this.lastSize);

            int hanziHeight = syllableRenderer.getHeight();
            this.width += syllableRenderer.getWidth();
            this.height += hanziHeight;

            if (extraSpacing) {
                // room for the secondary form drawn beside the Hanzi
                this.width = (int) (this.width + this.lastSize * 0.7f);
            }
            if (syllables == null || syllables.isEmpty()) {
                phoneticRenderer = null;
                return;
            }

            if (phoneticType == PhoneticType.NONE) {
                phoneticRenderer = null;
            } else if (phoneticType == ZHUYIN_MARKED) {
                phoneticRenderer = new ZhuyinRenderer();
                // The Zhuyin column matches the Hanzi height, and its returned width widens the
                // whole layout.
                int zhuyinWidth = phoneticRenderer.layout(hanziHeight);
                this.width += zhuyinWidth;

                if (syllables.size() > 1) {
                    final List<PhoneticSyllable> otherPhoneticSyllables =
                            syllables.subList(1, syllables.size());
                    int otherCount = otherPhoneticSyllables.size();
                    otherRenderer = new ZhuyinRenderer();
                    // Other readings use 75% of the height and shrink to fit the hanzi width. For
                    // example, height 100 with two 40 px readings against a 60 px hanzi gives factor
                    // 0.75 and a relayout at 56.
                    int otherSize = (int) (hanziHeight * 0.75f);
                    // One column per extra reading, so the width is the per-column width times the
                    // count.
                    int othersWidth = otherRenderer.layout(otherSize) * otherCount;
                    int hanziWidth = syllableRenderer.getWidth();
                    if (othersWidth > hanziWidth) {
                        // shrink the other syllables to fit under the Hanzi width
                        float shrink = hanziWidth * 1.0f / othersWidth;
                        othersWidth = otherCount * otherRenderer.layout((int) (otherSize * shrink));
                    }
                    this.width += othersWidth;
                }
            } else {
                phoneticRenderer = new PinyinRenderer();
                // The Pinyin cell width equals the Hanzi width, so the line sits directly below
                // it.
                int phoneticHeight = phoneticRenderer.layout(syllableRenderer.getWidth());
                this.height += phoneticHeight;

                if (syllables.size() > 1) {
                    final List<PhoneticSyllable> otherPhoneticSyllables =
                            syllables.subList(1, syllables.size());
                    otherPhonetics = new OtherPhoneticsRenderer(otherPhoneticSyllables);
                    int othersHeight = otherPhonetics.layout(syllableRenderer.getWidth());
                    this.height += othersHeight;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {

            // Each section advances the canvas to the right. The Zhuyin path moves past the Hanzi
            // and then each column, offsetting the extra columns vertically and undoing that
            // afterwards. The Pinyin path draws its lines in a nested save and then moves past the
            // Hanzi. drawPhonetic therefore draws the secondary form at the right edge reached.
            if (width < 0 || height < 0) {
                throw new IllegalStateException("onMeasure has not been called");
            }
            if (width == 0 || height == 0) {
                return;
            }

            canvas.save();

            drawHanzi(255, canvas);

            if (phoneticRenderer instanceof ZhuyinRenderer) {
                canvas.translate(syllableRenderer.getWidth(), 0);
                phoneticRenderer.draw(syllables.get(0), canvas);
                canvas.translate(phoneticRenderer.getWidth(), 0);

                if (otherRenderer != null) {
                    // center the smaller Zhuyin syllables vertically
                    final int hanziHeight = syllableRenderer.getHeight();
                    final int otherHeight = otherRenderer.getHeight();
                    final int topOffset = (hanziHeight - otherHeight) / 2;
                    canvas.translate(0, topOffset);
                    List<PhoneticSyllable> otherSyllables =
                            syllables.subList(1, syllables.size());
                    for (PhoneticSyllable otherSyllable : otherSyllables) {
                        otherRenderer.draw(otherSyllable, canvas);
                        canvas.translate(otherRenderer.getWidth(), 0);
                    }

                    canvas.translate(0, -topOffset);
                }
            } else {
                if (phoneticRenderer instanceof PinyinRenderer) {
                    final int oldHCount = canvas.save();
                    final int offsetY = syllableRenderer.getHeight();
                    canvas.translate(0, offsetY);
                    phoneticRenderer.draw(syllables.get(0), canvas);
                    if (otherPhonetics != null) {
                        canvas.translate(0, phoneticRenderer.getHeight());
                        otherPhonetics.draw(canvas);
                    }
                    canvas.restoreToCount(oldHCount);
                }
                canvas.translate(syllableRenderer.getWidth(), 0);
            }

            if (extraSpacing) {
                drawPhonetic(255, canvas);
            }
            canvas.restore();
        }

        protected void drawHanzi(int alpha, Canvas canvas) {
            syllableRenderer.draw(simpleSyllable, getFirstTone(), alpha, canvas);
        }

        protected void drawPhonetic(int alpha, Canvas canvas) {
            syllableRenderer.drawBelow(simpleSyllable, getFirstTone(), alpha, canvas);
        }

        @Override
        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            // Lays out at the baseline dimension when nothing is laid out yet or the last size
            // differs. A previous shrink makes the sizes differ, so each measure starts again from
            // the baseline.
            float baseline = themedContext.getResources().getDimension(
                    R.dimen.hanziTextSizeSingleSyllable);
            if (this.width < 0 || this.height < 0
                    || this.lastSize != baseline) {
                layoutSyllables(baseline);
            }

            if (this.width == 0 || this.height == 0) {
                return;
            }

            final int oldWidth = this.width;
            final int oldHeight = this.height;
            final int newWidth = View.resolveSize(oldWidth, widthMeasureSpec);
            final int newHeight = View.resolveSize(oldHeight, heightMeasureSpec);

            // The layout only ever shrinks, by the tighter of the two ratios; it never grows. For
            // example, a 200 by 150 layout resolved to 100 by 150 gives 0.5 and a relayout at half
            // size.
            final float ratio = Math.min(newWidth * 1.0f / oldWidth, newHeight * 1.0f / oldHeight);
            if (ratio < 1.0f) {
                // relayout smaller so everything fits
                layoutSyllables(ratio * this.lastSize);
            }
        }
    }

    private abstract class AlignedRenderer extends BaseRenderer implements
            ItemRenderer<PhoneticSyllable> {

        public AlignedRenderer(Paint.Align align) {
            // Every aligned renderer uses the typeface of the factory's phonetic type.
            super(phoneticType.getTypeface(themedContext), align);
        }

    }

}
