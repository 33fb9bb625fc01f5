/*
 * Base for a Chinese entry backed by one dictionary row. It takes the language host from the
 * dictionary and keeps the word typed as ZhMatchable beside DictionaryEntry's generic word. The
 * headword and default word are the first simple word of that word. Formatting goes through the
 * host's features, optionally after a converter has run.
 */
package com.lannora.dictroid.lang.zh.entry;

import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.lang.zh.ZhDictionary;
import com.lannora.dictroid.merge.Annotation;
import com.lannora.dictroid.merge.DictionaryEntry;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhMatchable;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.dictroid.word.zh.ZhWordUtils;

/**
 * A {@link DictionaryEntry} extension that simplifies incorporation of Chinese
 * languages.
 */
public abstract class WordEntryBase extends DictionaryEntry
        implements EntryHeader {

    /**
     * The same object as the word handed to the superclass, stored here so callers need no cast.
     */
    protected final ZhMatchable zhWord;

    @Override
    public ZhWord getWord() {
        return getZhWord();
    }

    @Override
    public LanguageSupport getLanguage() {
        return getZhLanguage();
    }

    @Override
    public HanziWord getDefaultWord() {
        return getHeadword();
    }

    public WordEntryBase(ZhDictionary dictionary, long rowId, ZhMatchable word, Annotation meta) {
        // The dictionary must be non-null, since the host is read from it in the super call.
        super(dictionary, rowId, word, meta, dictionary.getLanguageHost());

        zhWord = word;
    }

    public ChineseLanguageHost getZhLanguage() {
        return (ChineseLanguageHost) host;
    }

    public ZhMatchable getZhWord() {
        return zhWord;
    }

    public HanziWord getHeadword() {
        // Recomputed on every call from the inherited word, which must be a ZhWord.
        return ZhWordUtils.firstSimpleWord((ZhWord) word);
    }

    @Override
    public final CharSequence getFormattedText(boolean html, boolean annotate, WordConverter converter) {
        return formatText(html, annotate, converter);
    }

    protected CharSequence formatText(boolean html, boolean annotate, WordConverter converter) {
        // With no converter, zhWord is formatted directly. Otherwise the converted word must be a
        // HanziWord, or the cast throws ClassCastException.
        if (converter == null) {
            return getZhLanguage().getFeatures().format(zhWord, html, annotate);
        } else {
            return getZhLanguage().getFeatures().format((HanziWord)
                    converter.convert(zhWord), html, annotate);
        }
    }

}
