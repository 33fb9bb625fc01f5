/*
 * Holds the shared state of the Chinese entries: a word, its first simple word as headword, and an
 * optional source of type P. When the source is non-null it replaces the word both in EntryItem
 * and in formatting. Equality compares the word with another view's traditional word, and the hash
 * comes from the headword derived from that same word.
 */
package com.lannora.dictroid.lang.zh.entry;

import android.net.Uri;

import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.merge.Annotation;
import com.lannora.dictroid.merge.EntryItem;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordUris;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhMatchable;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.dictroid.word.zh.ZhWordUtils;

/**
 * Base of the Chinese entries: a word, its first simple headword and an
 * optional source word that takes the word's place when present.
 */
public abstract class ZhEntryItem<P extends ZhWord> extends EntryItem implements ZhEntryView {

    protected final ZhMatchable zhWord;

    /**
     * Computed once in the constructor from word, never from source.
     */
    protected final HanziWord headword;

    /**
     * May be null; a non-null source also becomes EntryItem's word.
     */
    protected final P source;

    @Override
    public LanguageSupport getLanguage() {
        return getZhLanguage();
    }

    @Override
    public HanziWord getDefaultWord() {
        // Derived from EntryItem's word, which is the source when present. It can therefore differ
        // from getSimplifiedWord, which returns the headword taken from zhWord.
        return getHeadwordFromEntry();
    }

    @Override
    public HanziWord getSimplifiedWord() {
        return getHeadword();
    }

    @Override
    public ZhWord getTraditionalWord() {
        return getZhWord();
    }

    @Override
    public Uri getUri() {
        return WordUris.getDetailUri(getHeadwordFromEntry());
    }

    public ZhEntryItem(ZhMatchable word, P source, Annotation meta, ChineseLanguageHost host) {
        // EntryItem receives the source whenever it is non-null.
        super(source == null ? word : source, meta, host);
        zhWord = word;
        headword = ZhWordUtils.firstSimpleWord(word);
        this.source = source;
    }

    public ChineseLanguageHost getZhLanguage() {
        return host;
    }

    public HanziWord getHeadword() {
        return headword;
    }

    public ZhMatchable getZhWord() {
        return zhWord;
    }

    public void setMeta(Annotation meta) {
        // MultiEntry.resolve uses this to carry its annotation onto a fallback group.
        this.meta = meta;
    }

    public ZhMatchable getSourceWord() {
        // With no source, zhWord is returned. A source that is already a ZhMatchable is returned
        // as is, and any other source goes through ZhWordUtils.asWord.
        if (source == null) {
            return zhWord;
        }
        if (source instanceof ZhMatchable) {
            return (ZhMatchable) source;
        }
        return ZhWordUtils.asWord(source);
    }

    public HanziWord getHeadwordFromEntry() {
        return ZhWordUtils.firstSimpleWord(getWord());
    }

    protected CharSequence formatText(boolean html, boolean annotate, WordConverter converter) {
        // A converter's result must be a HanziWord, or the cast throws ClassCastException.
        ZhMatchable word = converter == null ? getSourceWord() : (HanziWord) converter.convert(getSourceWord());
        return getZhLanguage().getFeatures().format(word, html, annotate);
    }

    @Override
    public int hashCode() {
        // Depends only on headword, which is derived from zhWord, the same value that equals
        // compares.
        return headword.hashCode() + 629;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ZhEntryView)) {
            return false;
        }
        ZhEntryView other = (ZhEntryView) object;
        // Only the words are compared; annotation, source and headers are ignored. Any ZhEntryView
        // of another class can therefore be equal when its traditional word matches.
        if (!AndroidUtils.areEqual(getZhWord(), other.getTraditionalWord())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isWrapper() {
        return true;
    }

    @Override
    public CharSequence getFormattedText(boolean html, boolean annotate, WordConverter converter) {
        return formatText(html, annotate, converter);
    }
}
