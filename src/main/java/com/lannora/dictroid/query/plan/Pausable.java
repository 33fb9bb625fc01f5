/*
 * canPause tells whether calling pause would have any effect right now.
 */
package com.lannora.dictroid.query.plan;

/**
 * A plan whose search can be stopped, keeping the results found so far.
 */
public interface Pausable {
    boolean canPause();

    void pause();
}
