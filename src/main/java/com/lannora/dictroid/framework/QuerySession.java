/*
 * Bundles one query with its plan and result source, and exposes optional abilities of the plan.
 * Each ability check first tests whether the plan implements Pausable, LanguageCyclable or
 * Expirable, then asks the plan. pin and cycleLanguage throw when the plan lacks the interface, so
 * callers check isPinnable or isCyclable first. isEmpty and toString treat a null source as having
 * no entries.
 */
package com.lannora.dictroid.framework;

import com.lannora.dictroid.query.QueryRequest;
import com.lannora.dictroid.query.plan.Expirable;
import com.lannora.dictroid.query.plan.LanguageCyclable;
import com.lannora.dictroid.query.plan.Pausable;
import com.lannora.dictroid.query.plan.QueryPlan;
import com.lannora.dictroid.stream.TqeStream;
import com.lannora.dictroid.stream.source.ResultSource;

public class QuerySession {

    private static final String logTag = QuerySession.class.getSimpleName();

    private final QueryRequest<?> query;

    private final QueryPlan<?> plan;
    private ResultSource source;

    public QuerySession(final QueryRequest<?> query,
                        final QueryPlan<?> plan, final ResultSource source) {
        this.query = query;
        this.plan = plan;
        this.source = source;
    }

    /**
     * @return the result set
     */
    public TqeStream<?, ?> getEntryList() {
        // Requires a non-null source.
        return TqeStream.findTqeStream(source.getResults());
    }

    public QueryRequest<?> getQuery() {
        return query;
    }

    public QueryPlan<?> getPlan() {
        return plan;
    }

    /**
     * @return true if there is no source or it has no entries
     */
    public synchronized boolean isEmpty() {
        if (source == null) {
            return true;
        }
        if (source.getResults().getCount() == 0) {
            return true;
        }

        return false;
    }

    public boolean isPinnable() {
        if (!(plan instanceof Pausable)) {
            return false;
        }
        return ((Pausable) plan).canPause();
    }

    public boolean isCyclable() {
        if (!(plan instanceof LanguageCyclable)) {
            return false;
        }
        return ((LanguageCyclable) plan).canCycleLanguage();
    }

    public void cycleLanguage() {
        if (!(plan instanceof LanguageCyclable)) {
            throw new IllegalStateException("Tried to cycle lang but not lang-cyclable");
        }
        ((LanguageCyclable) plan).cycleLanguage();
    }

    public boolean canAdvance() {
        if (!(plan instanceof Expirable)) {
            return false;
        }
        return ((Expirable) plan).canAdvance();
    }

    /**
     * A pausable plan is paused first, even when the plan cannot advance. An expirable plan then
     * advances only if canAdvance allows it. Returns true only when the plan advanced.
     */
    public boolean advance() {
        if (plan instanceof Pausable) {
            ((Pausable) plan).pause();
        }
        if (plan instanceof Expirable) {
            final Expirable<?> expirablePlan = (Expirable<?>) plan;
            if (expirablePlan.canAdvance()) {
                expirablePlan.advance();
                return true;
            }
        }
        return false;
    }

    public ResultSource getSource() {
        return source;
    }

    @Override
    public String toString() {
        // A null source is shown as 0 entries.
        return "session: " + query + " (" + (source == null ? 0 : source.getResults().getCount()) + " entries)";
    }

    /**
     * Stops the search where it is, keeping the results; check isPinnable first.
     */
    public void pin() {
        if (!(plan instanceof Pausable)) {
            throw new IllegalStateException("Tried to pin but not pausable");
        }
        ((Pausable) plan).pause();
    }
}
