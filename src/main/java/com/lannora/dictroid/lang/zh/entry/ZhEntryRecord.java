/*
 * Gives a tagged dictionary record typed access to its inner entry as a ZhEntryView and to its
 * language as a ChineseLanguageHost. Both values are taken from the TaggedWordBase superclass and
 * cast.
 */
package com.lannora.dictroid.lang.zh.entry;

import android.net.Uri;

import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.merge.Annotation;
import com.lannora.dictroid.merge.TaggedWordBase;
import com.lannora.dictroid.merge.ResolvableEntry;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;

import java.util.Set;

/**
 * Simple extension of {@link TaggedWordBase} implementing
 * {@link EntryHeader}, with typed accessors to avoid repeating unchecked casts.
 */
public abstract class ZhEntryRecord extends TaggedWordBase<ZhWord, HanziWord> implements EntryHeader {

    @Override
    public ResolvableEntry getInner() {
        // Goes through getZhGroup, which calls super.getInner, so this override does not recurse.
        return getZhGroup();
    }

    @Override
    public LanguageSupport getLanguage() {
        return getZhLanguageOf();
    }

    public ZhEntryRecord(Uri uri, long rowId, long position, Annotation meta, String formatted, long key, Set<String>
            tags, ZhEntryView group) {
        super(uri, rowId, position, meta, formatted, key, tags, group);
    }

    public ZhEntryView getZhGroup() {
        // The constructor only accepts a ZhEntryView group, so this cast holds for the value
        // passed in at construction.
        return (ZhEntryView) super.getInner();
    }

    public ChineseLanguageHost getZhLanguageOf() {
        // Throws ClassCastException when the superclass language is not a ChineseLanguageHost.
        return (ChineseLanguageHost) super.getLanguage();
    }
}
