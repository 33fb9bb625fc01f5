package com.lannora.dictroid.word.zh.phonetic;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;

import com.lannora.dictroid.lang.zh.ChineseEntry;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.ZhSyllable;

import java.util.List;

/**
 * Builds phonetic text as spannable text, optionally with a typeface and tone colors.
 */
public class SpannablePhoneticStringBuilder implements PhoneticVisitor {
    private final SpannableStringBuilder builder;
    private final PhoneticType formatter;
    private final Typeface typeface;
    private final ChineseEntry toneColors;
    private final Language language;

    /**
     * True when the next syllable needs no leading space: at the start, and after '(' or '/'.
     */
    protected boolean first = true;
    /**
     * Whether the builder was empty when the most recent list was appended, in which case its
     * outer parentheses may be stripped.
     */
    private boolean emptyBeforeList = false;

    public SpannablePhoneticStringBuilder(PhoneticType formatter, Typeface typeface,
                                  ChineseEntry toneColors, Language language) {
        this.toneColors = toneColors;
        this.formatter = formatter;
        this.typeface = typeface;
        this.language = language;
        this.builder = new SpannableStringBuilder();
    }

    @Override
    public void appendSyllable(PhoneticSyllable phoneticIn, ZhSyllable entryIn) {
        if (first) {
            first = false;
        } else {
            builder.append(' ');
        }
        // With no phonetic given, the syllable is parsed from the entry instead.
        PhoneticSyllable phonetic = phoneticIn != null ? phoneticIn :
                PhoneticUtils.parseEntry(entryIn, language);
        builder.append(PhoneticUtils.toSpannable(phonetic, this.formatter, this.typeface,
                this.toneColors));
    }

    @Override
    public void appendPhonetic(Phonetic phonetic) {
        if (phonetic == null) {
            throw new NullPointerException("phonetic null");
        }
        if (phonetic instanceof PhoneticSyllable) {
            appendSyllable((PhoneticSyllable) phonetic, null);
        } else {
            phonetic.writeTo(this);
        }
    }

    @Override
    public void appendList(List<? extends SimplePhonetic> list) {
        // Checked before '(' is appended, because that character makes the builder non-empty.
        boolean emptyBefore = builder.length() == 0;
        appendChar('(');
        // This local flag only controls the '/' separators. The field of the same name still
        // controls spacing.
        boolean first = true;
        for (SimplePhonetic p : list) {
            if (first) {
                first = false;
            } else {
                appendChar('/');
            }
            p.writeTo(this);
        }
        appendChar(')');
        //we set this after the loop, since list may be nested (therefore not actually the outer
        // parens, for which this is meant)
        emptyBeforeList = emptyBefore;
    }

    @Override
    public CharSequence getText(boolean stripOuterParens) {
        if (stripOuterParens) {
            return stripOuterParens(builder, stripOuterParens);
        } else {
            return builder;
        }
    }

    private CharSequence stripOuterParens(CharSequence textIn, boolean shouldStrip) {
        if (textIn == null) {
            return null;
        }
        CharSequence text = textIn;
        // Outer parentheses are stripped only if the last top-level list started on an empty
        // builder. For example, "(a/b)" becomes "a/b". A text of length 2 or less, such as "()",
        // is never stripped.
        if (shouldStrip && emptyBeforeList) {
            //strip outer parens if necessary
            if (text.length() > 2 && text.charAt(0) == '(' && text.charAt(text.length() - 1) ==
                    ')') {
                text = text.subSequence(1, text.length() - 1);
            }
        }
        return text;
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    @Override
    public void appendChar(char c) {
        // An opening parenthesis gets a leading space unless it begins the text or follows '(' or
        // '/'.
        if (!first && c == '(') {
            builder.append(' ');
        }
        //no space follows an opening parenthesis or a separator, but one follows a closing parenthesis
        first = c != ')';
        builder.append(c);
    }
}
