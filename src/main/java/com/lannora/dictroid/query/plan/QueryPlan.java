package com.lannora.dictroid.query.plan;

/**
 * How a request is to be searched. What else a plan can do is told by the interfaces it also
 * implements (Pausable, Expirable, LanguageCyclable).
 */
public interface QueryPlan<T> {
}
