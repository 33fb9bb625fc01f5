/*
 * Builds a styled line for a word shown on an entry: the word's text in the chosen script carrying
 * the caller's clickable span, an optional bold stretch, then a space and the reading, and an
 * optional label after a separator.
 */
package com.lannora.dictroid.lang.zh.entry;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.lannora.dictroid.lang.zh.ChineseSettings;
import com.lannora.dictroid.ui.ColorClickableSpan;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;

/**
 * Writes a word shown on an entry, such as an example sentence, as text.
 */
public final class EntryFormatter {

    private EntryFormatter() {
    }

    /**
     * Appends the word in the chosen script, tappable through the span, with the definition's
     * place in it in bold, then its reading in the chosen phonetic system, then the separator and
     * the label.
     */
    public static void format(HanziWord word, String label, HanziWord definition,
                              ColorClickableSpan span, ChineseSettings settings, String separator,
                              SpannableStringBuilder out) {
        ChineseSettings.ChineseVariant variant = settings.getVariant();
        String text = ZhWordUtils.toText(word, variant);
        // start marks where this word begins in out, so both spans are placed relative to any text
        // already there.
        int start = out.length();
        out.append(text);
        out.setSpan(span, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String part = definition == null ? null : ZhWordUtils.toText(definition, variant);
        // Only the first place the definition's text occurs is bolded. For example, text "我们的"
        // with definition "我们" gives at 0 and bolds two characters from start, while a null or
        // absent definition adds no bold.
        int at = part == null ? -1 : text.indexOf(part);
        if (at >= 0) {
            out.setSpan(new StyleSpan(Typeface.BOLD), start + at, start + at + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        out.append(' ').append(PhoneticUtils.format(word.getPhonetic(), settings.getPhoneticType()));
        if (label != null) {
            out.append(separator).append(label);
        }
    }
}
