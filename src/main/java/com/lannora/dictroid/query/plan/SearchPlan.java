/*
 * Tracks a position in a two-level list (reading index, then host index) under the object's lock.
 * openSource hands out sources pinned to the position at the time of the call. setStream records
 * the stream opened for that position so that canPause and pause act on it. Advancing steps
 * through the current reading's hosts and stops at the last one; cycling the language wraps to the
 * next reading and restarts at its first host.
 */
package com.lannora.dictroid.query.plan;

import android.content.Context;
import android.net.Uri;

import com.lannora.dictroid.data.Origin;
import com.lannora.dictroid.data.source.CyclableSource;
import com.lannora.dictroid.framework.Refreshable;
import com.lannora.dictroid.lang.LangQuery;
import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.query.SearchQuery;
import com.lannora.dictroid.stream.QueryStream;

import java.util.List;

/**
 * The plan of a typed query: each search language the text reads in (a reading), and for each
 * the hosts that search it. A stream searches one reading in one host; cycling the language moves
 * to the next reading, advancing moves to the reading's next host.
 */
public class SearchPlan implements Expirable<SearchQuery>, Pausable, LanguageCyclable {

    /**
     * The query read in one search language, and the hosts that search that language, in order.
     */
    public static class Reading {
        final LangQuery<?> query;
        final List<? extends LanguageSupport<?, ?>> hosts;

        public Reading(LangQuery<?> query, List<? extends LanguageSupport<?, ?>> hosts) {
            this.query = query;
            this.hosts = hosts;
        }
    }

    private final SearchQuery query;

    private final List<Reading> readings;

    /**
     * Index into readings. Only cycleLanguage changes it, and the modulo keeps it in range.
     */
    private int reading;

    /**
     * Index into the current reading's hosts; advance raises it and cycleLanguage resets it to 0.
     */
    private int host;

    /**
     * The stream last opened for this plan.
     */
    private QueryStream<?, ?> stream;

    /**
     * @param readings at least one
     */
    public SearchPlan(SearchQuery query, List<Reading> readings) {
        // The list is used as given. With an empty list, canAdvance, openSource and cycleLanguage
        // all throw, the last through a modulo by zero.
        this.query = query;
        this.readings = readings;
    }

    /**
     * @return the source of a stream over the current reading and host; later changes to the plan
     * leave it as it is
     */
    public synchronized CyclableSource openSource() {
        // The indices are passed by value and Source looks up its reading and host in its
        // constructor, so a later advance or cycleLanguage cannot move a source already handed
        // out.
        return new Source(reading, host);
    }

    public synchronized void setStream(QueryStream<?, ?> stream) {
        this.stream = stream;
    }

    @Override
    public synchronized boolean canPause() {
        // A plan can pause only when it has a stream that is still filling. No recorded stream, or
        // one that completed, was finished or was closed, gives false.
        return stream != null && !stream.isComplete() && !stream.isFinished() && !stream.isClosed();
    }

    /**
     * Stops the current stream where it is; the entries it found stay.
     */
    @Override
    public synchronized void pause() {
        if (stream != null) {
            stream.finish();
        }
    }

    @Override
    public synchronized boolean canAdvance() {
        // For example, with three hosts in the current reading and host at 1, the check 2 < 3
        // allows one more advance; at host 2 it returns false.
        return host + 1 < readings.get(reading).hosts.size();
    }

    @Override
    public synchronized void advance() {
        if (!canAdvance()) {
            throw new IllegalStateException("no further host for " + query);
        }
        // advance never leaves the current reading; moving to another reading is cycleLanguage's
        // job.
        host++;
    }

    @Override
    public synchronized boolean canCycleLanguage() {
        return readings.size() > 1;
    }

    @Override
    public synchronized void cycleLanguage() {
        // The index wraps around: with three readings, 2 goes back to 0. host restarts at 0
        // because the new reading has its own host list.
        reading = (reading + 1) % readings.size();
        host = 0;
    }

    private class Source implements CyclableSource {
        private final Reading current;
        private final LanguageSupport<?, ?> support;
        private final SearchLang next;

        Source(int reading, int host) {
            current = readings.get(reading);
            support = current.hosts.get(host);
            // Finds the language after the current one, wrapping the same way cycleLanguage does;
            // with a single reading it is the current language again.
            next = readings.get((reading + 1) % readings.size()).query.searchLang;
        }

        @Override
        public Uri getUri(Context context) {
            // Builds a search URI from the host's store, carrying the typed text as q and the
            // current reading's language code as lang.
            return support.getDefinition().getStore().buildUri("search", null).buildUpon()
                    .appendQueryParameter("q", query.getText())
                    .appendQueryParameter("lang", current.query.searchLang.getCode()).build();
        }

        @Override
        public Origin getOrigin() {
            return Origin.DICTIONARY;
        }

        @Override
        public boolean hasLanguage() {
            return false;
        }

        @Override
        public boolean isMultiLanguage() {
            return readings.size() > 1;
        }

        @Override
        public boolean hasLanguageGroup() {
            return current.hosts.size() > 1;
        }

        @Override
        public SearchLang getSearchLang() {
            return current.query.searchLang;
        }

        @Override
        public LangQuery<? extends SearchLang> nextQuery() {
            // Returns the current reading's query; the following language is reported separately
            // by getNextSearchLang.
            return current.query;
        }

        @Override
        public SearchLang getNextSearchLang() {
            return next;
        }

        @Override
        public LanguageSupport<?, ?> getSupport() {
            return support;
        }

        @Override
        public LanguageSupport getCurrentSupport() {
            return support;
        }

        @Override
        public void refresh() {
            if (support instanceof Refreshable) {
                ((Refreshable) support).refresh();
            }
        }

        @Override
        public SearchQuery getSearchQuery() {
            return query;
        }
    }
}
