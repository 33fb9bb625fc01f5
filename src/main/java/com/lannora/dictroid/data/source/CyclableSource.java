/*
 * Declares what a TqeStream needs from its search. It gives the search's URI and Origin, the
 * current search language, the query read in that language and the hosts that search it. nextQuery
 * is the call that advances: while cycling, it first moves on to the next search language before
 * returning a query. hasLanguage tells the stream whether to keep entries apart per language or to
 * treat the search as one language with one count. Being Refreshable, the source can also be
 * refreshed.
 */
package com.lannora.dictroid.data.source;

import android.content.Context;
import android.net.Uri;

import com.lannora.dictroid.data.Origin;
import com.lannora.dictroid.framework.Refreshable;
import com.lannora.dictroid.lang.LangQuery;
import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.query.SearchQuery;

/**
 * What a TqeStream searches: the query read in search languages, and the languages (hosts) that
 * search them.
 */
public interface CyclableSource extends Refreshable {

    /**
     * @return the URI of this search
     */
    Uri getUri(Context context);

    Origin getOrigin();

    /**
     * @return true while the source cycles through several languages within one stream; such a
     * stream keeps the entries of each language apart and has no single language or count. False
     * when the stream searches one search language in one host.
     */
    boolean hasLanguage();

    /**
     * @return true if the query reads in more than one search language
     */
    boolean isMultiLanguage();

    /**
     * @return true if more than one host searches the current search language
     */
    boolean hasLanguageGroup();

    SearchLang getSearchLang();

    /**
     * @return the query read in the current search language; while cycling, the source first
     * moves on to the next search language
     */
    LangQuery<? extends SearchLang> nextQuery();

    SearchLang getNextSearchLang();

    /**
     * @return the host the query is searched in
     */
    LanguageSupport<?, ?> getSupport();

    LanguageSupport getCurrentSupport();

    SearchQuery getSearchQuery();
}
