/*
 * Renders a Chinese word as plain text. newBuilder decides which of the simplified and traditional
 * builders exist, from the word's forms and the display variant. It also decides whether a
 * PhoneticVisitor collects phonetic notes, then lets the word call back into addWordEntry,
 * addWordHanzis, addSimpleHanzis or addVariants. Each callback appends characters to whichever
 * builders exist and, where present, phonetic to the annotator. Afterwards getText, getSimplified,
 * getTraditional and getNotes read the results, and getText brackets the secondary form after the
 * primary one when both were built.
 */
package com.lannora.dictroid.word.zh;

import android.text.TextUtils;

import com.lannora.dictroid.lang.zh.ChineseSettings.ChineseVariant;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.phonetic.Phonetic;
import com.lannora.dictroid.word.zh.phonetic.PhoneticSyllable;
import com.lannora.dictroid.word.zh.phonetic.PhoneticStringBuilder;
import com.lannora.dictroid.word.zh.phonetic.PhoneticType;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;
import com.lannora.dictroid.word.zh.phonetic.PhoneticVisitor;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;
import com.lannora.dictroid.word.zh.phonetic.UnknownPhonetic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A {@link WordRenderer} for plain text that aligns simplified and
 * traditional characters with the phonetic, marking repeated characters
 * with '-'.
 */
public class ZhTextBuilder extends AbstractWordRenderer {

    static final String TAG = ZhTextBuilder.class.getSimpleName();

    /**
     * Either builder may be null; a null builder means that form is not rendered, and every append
     * path checks for it.
     */
    private final StringBuilder simplifiedBuilder, traditionalBuilder;

    /**
     * Collects phonetic output apart from the characters. It is null when newBuilder decided no
     * notes are needed, and then getNotes returns null.
     */
    private final PhoneticVisitor annotator;

    /**
     * True only for a non-null variant that isn't simplified. It picks which builder compares each
     * character with the other form. When true, the simplified builder compares with traditional;
     * when false, the traditional builder compares with simplified. A compared character equal to
     * its counterpart, with a positive phonetic code, is written as '-'. Example: simplified
     * variant, 中国/中國 with codes 1 and 2 gives simplified 中国 and traditional -國.
     */
    private final boolean simpTradDiffer;

    /**
     * Never null: a null constructor argument becomes SIMP_TRAD, while simpTradDiffer is computed
     * from the original argument.
     */
    private final ChineseVariant variantType;

    /**
     * Set by addWordList from whether the builder was empty before a multi-word group, and read by
     * stripParens.
     */
    private boolean parenthesized = false;

    /**
     * Creates a builder for the given word and renders the word into it.
     */
    public static ZhTextBuilder newBuilder(ZhMatchable word, ChineseVariant
            variantType, PhoneticType phoneticType) {
        if (word == null) {
            throw new NullPointerException("word null");
        }
        boolean hasSimplified, hasTraditional;
        hasSimplified = ZhWordUtils.canHaveSimplified(word);
        hasTraditional = ZhWordUtils.canHaveTraditional(word);
        boolean formsDiffer = ZhWordUtils.hasMismatch(word);
        boolean needSimplified;
        // Simplified text is built only when the word has a simplified form and one of these holds:
        // simplified is primary, the word has no traditional form, or the variant shows both and the
        // forms differ.
        needSimplified = hasSimplified && (variantType.isSimplified() || !hasTraditional ||
                variantType.isBoth() && formsDiffer);
        // Example: with both forms and a simplified variant that is not "both", only the
        // simplified builder exists. With a "both" variant and differing forms, both builders
        // exist and renderText appends the secondary in brackets.
        boolean needTraditional;
        // This mirrors the simplified rule, but it is gated on hasTraditional and !hasSimplified
        // rather than hasSimplified and !hasTraditional.
        needTraditional = hasTraditional && (!variantType.isSimplified() || !hasSimplified ||
                variantType.isBoth() && formsDiffer);
        // Notes are collected only for a simple word and a phonetic type other than NONE;
        // otherwise the annotator is null and no phonetic is gathered.
        boolean separateNotes = word.isSimple() && phoneticType != PhoneticType.NONE;
        StringBuilder simplifiedBuilder = needSimplified ? new StringBuilder() :
                null;
        StringBuilder traditionalBuilder = needTraditional ? new
                StringBuilder() : null;
        PhoneticStringBuilder phoneticBuilder = separateNotes ? new
                PhoneticStringBuilder(phoneticType, word.getLanguageKey()) : null;
        ZhTextBuilder builder = new ZhTextBuilder(simplifiedBuilder, traditionalBuilder,
                phoneticBuilder, variantType, word.getLanguageKey());
        // The word is rendered here, so the returned builder already holds its text and notes.
        word.render(builder);
        return builder;
    }

    public static String formatWord(ZhMatchable word,
    ChineseVariant variantType) {
        // getText is null only when neither form was built; any phonetic collected along the way
        // is dropped.
        CharSequence text = newBuilder(word, variantType, null).getText();
        return text == null ? null : text.toString();
    }

    public ZhTextBuilder(StringBuilder simplifiedBuilder,
                          StringBuilder traditionalBuilder, PhoneticVisitor
                                  annotator, ChineseVariant variantType,
                          Language language) {
        super(language);
        this.simplifiedBuilder = simplifiedBuilder;
        this.traditionalBuilder = traditionalBuilder;
        this.simpTradDiffer = variantType != null && !variantType.isSimplified();
        this.variantType = variantType == null ? ChineseVariant.SIMP_TRAD :
                variantType;
        this.annotator = annotator;
    }

    /**
     * Render the Chinese text, plus any simplified / traditional, but no notes
     * or phonetic, etc.
     */
    @Override
    public CharSequence getText() {
        return renderText(false);
    }

    /**
     * As {@link #getText()}, but with feature to append a space before
     * appending anything in '[]' (trad/simp).
     */
    public CharSequence renderText(boolean autoAppendSpace) {
        // If either builder is missing, the other is returned as is, or null when both are
        // missing. What comes back is the live builder rather than a copy, and autoAppendSpace has
        // no effect.
        if (simplifiedBuilder == null || traditionalBuilder == null) {
            StringBuilder chosenBuilder = simplifiedBuilder == null ?
                    traditionalBuilder : simplifiedBuilder;
            return chosenBuilder; // either simp or trad
        }
        // both simp and trad -- have one, plus the other in [separate text]
        // The "main" will be simp or trad, depending on the variant.
        StringBuilder primaryBuilder, secondaryBuilder;
        primaryBuilder = new StringBuilder(variantType.isSimplified() ? simplifiedBuilder :
                traditionalBuilder);
        secondaryBuilder = variantType.isSimplified() ? traditionalBuilder :
                simplifiedBuilder;
        // This appends to a copy of the primary builder, which stays as it was. For example,
        // "中国" plus "中國" gives "中国[中國]".
        if (autoAppendSpace) {
            primaryBuilder.append(' ');
        }
        return primaryBuilder.append('[').append(secondaryBuilder).append(']');
    }

    public CharSequence getSimplified(boolean removeUnneededParens) {
        return stripParens(simplifiedBuilder, removeUnneededParens);
    }

    public CharSequence getTraditional(boolean removeUnneededParens) {
        return stripParens(traditionalBuilder, removeUnneededParens);
    }

    private CharSequence stripParens(StringBuilder b, boolean
            removeUnneededParens) {
        CharSequence seq = b;
        if (b == null) {
            return null;
        } else if (removeUnneededParens && parenthesized && b.length() > 2 && b
                .charAt(0) == '(' && b.charAt(b.length() - 1) == ')') {
            seq = b.subSequence(1, b.length() - 1);
        }
        return seq;
    }

    public CharSequence getNotes(boolean autoAppendSpace) {
        if (annotator == null) {
            return null;
        }
        return annotator.getText(autoAppendSpace);
    }

    public ZhTextBuilder addWord(final ZhWordPart simpleHanzi, Phonetic
            phonetic) {
        // Per-syllable codes come from the phonetic. A syllable past the end of the array, or with
        // no array at all, gets code 0, which turns off the '-' substitution.
        final int[]
                codes = PhoneticUtils.toCodeArray(PhoneticUtils.asSimple
                (phonetic));
        simpleHanzi.visitSyllables(new SyllableVisitor() {
            @Override
            public boolean visit(int index, ZhSyllable syllable) {
                int pcode;
                if (codes == null || index >= codes.length) {
                    pcode = 0;
                } else {
                    pcode = codes[index];
                }
                addSyllableChars(syllable, pcode);
                return true;
            }
        });
        // The phonetic is appended once for the whole word, after all of its characters.
        if (annotator != null) {
            annotator.appendPhonetic(phonetic);
        }
        return this;
    }

    private void addWordChars(ZhWordPart simpleHanzi, final int[] codes) {
        // A null part adds nothing. Unlike addWord, nothing goes to the annotator here, so callers
        // append the phonetic themselves.
        if (simpleHanzi == null) {
            return;
        }
        // add word without any notes or annotation
        simpleHanzi.visitSyllables(new SyllableVisitor() {
            @Override
            public boolean visit(int index, ZhSyllable syllable) {
                int pcode = codes == null || index >= codes.length ? 0 : codes[index];
                addSyllableChars(syllable, pcode);
                return true;
            }
        });
    }

    /**
     * Appends the given alternatives as "(a/b/...)", or the single word as is.
     */
    public ZhTextBuilder addWordList(List<ZhWordPart> simpleHanzis, SimplePhonetic
            phonetic) {
        if (simpleHanzis == null) {
            throw new NullPointerException("simpleHanzis null");
        }
        // add word
        int wordCount = simpleHanzis.size();
        if (wordCount == 0) {
            return this;
        }
        // One code array is shared by all alternatives, so the i-th syllable of each alternative
        // gets the same code.
        int[] codes = PhoneticUtils.toCodeArray(phonetic);
        // A single word gets no parens, and its phonetic goes to the annotator as a list's does.
        if (wordCount == 1) {
            addWordChars(simpleHanzis.get(0), codes);
            if (annotator != null) {
                annotator.appendPhonetic(phonetic);
            }
            return this;
        }
        boolean wasEmpty;
        StringBuilder builder = simplifiedBuilder == null ? traditionalBuilder :
                simplifiedBuilder;
        // Emptiness is checked on the simplified builder when present, else on the traditional
        // one, and the result later governs paren stripping for both.
        wasEmpty = builder.length() == 0;
        boolean first = true;
        for (ZhWordPart hanzi : simpleHanzis) {
            if (first) {
                // annotate is false, so parens and slashes go into the character builders only.
                // Two alternatives a and b give "(a/b)", with the phonetic appended once
                // afterwards.
                appendChar('(', true, false);
                first = false;
            } else {
                appendChar('/', true, false);
            }
            addWordChars(hanzi, codes);
        }
        appendChar(')', true, false);
        if (annotator != null) {
            annotator.appendPhonetic(phonetic);
        }
        // A later group that starts in non-empty text resets this to false.
        parenthesized = wasEmpty;
        return this;
    }

    public ZhTextBuilder addSyllable(ZhSyllable hanzi, PhoneticSyllable
            syllable) {
        if (syllable == null) {
            // A missing phonetic is replaced with UnknownPhonetic.of(settings), using the settings
            // held by the parent renderer, before its tone is read.
            syllable = UnknownPhonetic.of(settings);
        }
        // The tone serves as the phonetic code that enables '-' for characters matching the other
        // form.
        addSyllableChars(hanzi, syllable.getTone());
        if (annotator != null) {
            annotator.appendSyllable(syllable, hanzi);
        }
        return this;
    }

    private ZhTextBuilder addSyllableChars(ZhSyllable word, int pcode) {
        // Syllables that convert to a HanziCodePoint are written by code point; any other syllable
        // is written from its simplified and traditional strings.
        HanziCodePoint syll = ZhWordUtils.asCodePoint(word);
        if (syll == null) {
            return addSyllableText(word, pcode);
        } else {
            return addSyllableInfo(syll, pcode);
        }
    }

    private ZhTextBuilder addSyllableInfo(HanziCodePoint syll, int pcode) {
        int simpCodePoint, tradCodePoint;
        // simplified
        if (simplifiedBuilder != null) {
            simpCodePoint = syll.getSimplifiedCodePoint();
            tradCodePoint = simpTradDiffer ? syll.getTraditionalCodePoint() : -1;
            appendCodePoint(simpCodePoint, tradCodePoint, pcode, simplifiedBuilder);
        }
        // traditional
        if (traditionalBuilder != null) {
            tradCodePoint = syll.getTraditionalCodePoint();
            simpCodePoint = simpTradDiffer ? -1 : syll.getSimplifiedCodePoint();
            appendCodePoint(tradCodePoint, simpCodePoint, pcode, traditionalBuilder);
        }
        return this;
    }

    private void appendCodePoint(int codePoint, int altCodePoint, int pcode,
                                 StringBuilder b) {
        // -1 marks a missing character, shown as a full-width question mark. Because this
        // replacement happens first, an altCodePoint of -1 never matches and no '-' results.
        if (codePoint == -1) {
            codePoint = '\uff1f'; // question mark
        }
        // Example: code point 中 with alt 中 and pcode 1 appends '-'; with pcode 0 it appends 中.
        int displayCodePoint = pcode > 0 && codePoint == altCodePoint ? '-' : codePoint;
        appendCodePointRaw(displayCodePoint, codePoint, pcode, b);
    }

    /**
     * Append the finished codePoint. Override to modify. Default behavior is
     * simply {@link StringBuilder#appendCodePoint(int)}.
     */
    protected void appendCodePointRaw(int displayCodePoint, int codePoint, int
            pcode, StringBuilder b) {
        b.appendCodePoint(displayCodePoint);
    }

    private ZhTextBuilder addSyllableText(ZhSyllable word, int pcode) {
        String simp, trad;
        // simplified
        if (simplifiedBuilder != null) {
            simp = word.getSimplified();
            trad = simpTradDiffer ? word.getTraditional() : null;
            appendText(simp, trad, pcode, simplifiedBuilder);
        }
        // traditional
        if (traditionalBuilder != null) {
            trad = word.getTraditional();
            simp = simpTradDiffer ? null : word.getSimplified();
            appendText(trad, simp, pcode, traditionalBuilder);
        }
        return this;
    }

    private void appendText(String text, String altText, int pcode, StringBuilder
            b) {
        // A null text becomes the full-width question mark. A null altText never equals it under
        // TextUtils.equals, so no '-' is written.
        if (text == null) {
            text = String.valueOf('\uff1f'); // question mark
        }
        String displayText = pcode > 0 && TextUtils.equals(text, altText)
                ? String.valueOf('-') : text;
        appendTextRaw(displayText, text, pcode, b);
    }

    /**
     * Append the finished text. Override to modify. Default behavior is simply
     * {@link StringBuilder#append(String)}.
     *
     * @param displayText text to be appended
     * @param text        original text of the syllable
     * @param pcode       the phonetic code
     */
    protected void appendTextRaw(String displayText, String text, int pcode,
                                 StringBuilder b) {
        b.append(displayText);
    }

    public ZhTextBuilder appendChar(char c, boolean appendChar, boolean
            annotate) {
        // appendChar and annotate pick the targets independently: the character builders that
        // exist, the annotator, both, or neither.
        if (appendChar) {
            if (simplifiedBuilder != null) {
                simplifiedBuilder.append(c);
            }
            if (traditionalBuilder != null) {
                traditionalBuilder.append(c);
            }
        }
        if (annotate && annotator != null) {
            annotator.appendChar(c);
        }
        return this;
    }

    @Override
    public WordRenderer addWordHanzis(ZhWordPart simpleHanzi, Phonetic phonetic) {
        return this.addWord(simpleHanzi, phonetic);
    }

    @Override
    public WordRenderer addWordEntry(ZhSyllable word, PhoneticSyllable
            syllable) {
        return this.addSyllable(word, syllable);
    }

    @Override
    public WordRenderer addSimpleHanzis(List<ZhWordPart> simpleHanzis, SimplePhonetic
            phonetic) {
        return this.addWordList(simpleHanzis, phonetic);
    }

    @Override
    public WordRenderer addVariants(List<HanziWord> words) {
        return this.addWords(words);
    }

    public AbstractWordRenderer addWords(List<HanziWord> words) {
        // No words add nothing, and a single word renders itself so its own phonetic and dash
        // handling apply; only two or more are merged below.
        switch (words.size()) {
            case 0:
                return this;
            case 1:
                words.get(0).render(this);
                return this;
            default:
                break;
        }
        LinkedHashSet<String> simplifieds, traditionals;
        simplifieds = this.simplifiedBuilder ==
                null ? null : new LinkedHashSet<String>();
        traditionals = this.traditionalBuilder ==
                null ? null : new LinkedHashSet<String>();
        LinkedHashSet<SimplePhonetic> lexemes = this.annotator ==
                null ? null : new LinkedHashSet<SimplePhonetic>();
        // Each form and phonetic is collected in insertion order without duplicates. A missing
        // form becomes one full-width question mark per syllable, and a missing phonetic is
        // skipped. No '-' substitution happens on this path.
        for (HanziWord entry : words) {
            SimplePhonetic lexeme = entry.getPhonetic();
            if (simplifieds != null) {
                String simp = entry.getSimplified();
                if (simp != null) {
                    simplifieds.add(simp);
                } else {
                    simplifieds.add(StringHelper.repeat(
                            '\uff1f', entry.getLength()));
                }
            }
            if (traditionals != null) {
                String trad = entry.getTraditional();
                if (trad != null) {
                    traditionals.add(trad);
                } else {
                    traditionals.add(StringHelper.repeat(
                            '\uff1f', entry.getLength()));
                }
            }
            if (lexemes != null && lexeme != null) {
                lexemes.add(lexeme);
            }
        }
        // Example: simplified texts a, a, b become "(a/b)"; if all variants share one text, it is
        // written without parens.
        if (simplifieds != null) {
            appendJoined(simplifieds, this.simplifiedBuilder);
        }
        if (traditionals != null) {
            appendJoined(traditionals, this.traditionalBuilder);
        }
        if (lexemes != null) {
            // The annotator gets the distinct phonetics as one list, which is empty when no
            // variant had a phonetic.
            this.annotator.appendList(new ArrayList<SimplePhonetic>(lexemes));
        }
        return this;
    }

    private void appendJoined(Collection<String> strings, StringBuilder b) {
        int size = strings.size();
        // A single string is appended bare; otherwise the strings are wrapped as "(x/y/...)". This
        // path does not set parenthesized.
        if (size == 1) {
            b.append(strings.iterator().next());
            return;
        }
        boolean first = true;
        for (String string : strings) {
            if (first == true) {
                b.append('(');
                first = false;
            } else {
                b.append('/');
            }
            b.append(string);
        }
        b.append(')');
    }
}
