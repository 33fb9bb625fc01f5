/*
 * Groups a list of MultiEntry items under one headword, with an index position. It acts as its own
 * resolved view and is always primary, so resolution stops here. When the host has a service, the
 * constructor stores the service's lookup of the headword as the resolved value.
 */
package com.lannora.dictroid.lang.zh.entry;

import android.net.Uri;
import android.util.Pair;

import com.lannora.dictroid.dict.Dictionary;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.merge.PositionedEntry;
import com.lannora.dictroid.merge.ResolvableEntry;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordUris;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhMatchable;
import com.lannora.dictroid.word.zh.ZhWord;

import com.hanpingchinese.service.EntryService;

import java.util.List;

/**
 * Chinese-specific implementation of {@link PositionedEntry}.
 */
public class ZhEntryGroup extends ZhEntryItem<ZhMatchable> implements
        PositionedEntry<ZhWord, HanziWord> {

    private final int position;

    /**
     * Stored as given; getGroups returns this same list.
     */
    private final List<MultiEntry> groups;

    @Override
    public ResolvableEntry unwrap() {
        return asView();
    }

    public ZhEntryGroup(HanziWord headword, ZhMatchable word, List<MultiEntry> groups, int position, ChineseLanguageHost host) {
        // The headword becomes zhWord and the word becomes the source. EntryItem therefore holds
        // the word, or the headword when word is null, and formatting uses the word.
        super(headword, word, null, host);
        this.position = position;
        this.groups = groups;
        EntryService service = this.host.getService();
        // Without a service, resolved keeps the value the superclass gave it.
        if (service != null) {
            this.resolved = service.lookup(getHeadwordFromEntry());
        }
    }

    public List<MultiEntry> getGroups() {
        return groups;
    }

    @Override
    public int getIndex() {
        return position;
    }

    @Override
    public Uri getUri() {
        // Built from the headword field, whereas ZhEntryItem builds it from the first simple word
        // of the entry word.
        return WordUris.getDetailUri(getHeadword());
    }

    @Override
    public CharSequence getFormattedText(boolean html, boolean annotate, WordConverter converter) {
        return formatText(html, annotate, converter);
    }

    @Override
    public Pair<Integer, Dictionary> getSourcePair() {
        // No single dictionary row stands behind a group.
        return null;
    }

    public ZhEntryView asView() {
        return this;
    }

    @Override
    public boolean isSingleEntry() {
        return false;
    }

    @Override
    public boolean isPrimary() {
        // Always primary, unlike MultiEntry, so nothing further is queried for it.
        return true;
    }

}
