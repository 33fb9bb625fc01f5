/*
 * cycleLanguage moves to the next search language, and canCycleLanguage says whether another one
 * exists.
 */
package com.lannora.dictroid.query.plan;

/**
 * A plan whose query reads in more than one search language, searched one at a time.
 */
public interface LanguageCyclable {
    boolean canCycleLanguage();

    void cycleLanguage();
}
