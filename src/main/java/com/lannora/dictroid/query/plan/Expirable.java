/*
 * Callers check canAdvance before calling advance; SearchPlan throws when no next stage exists.
 */
package com.lannora.dictroid.query.plan;

/**
 * A plan searched in stages; advancing ends the current stage and moves to the next.
 */
public interface Expirable<T> extends QueryPlan<T> {
    boolean canAdvance();

    void advance();
}
