package com.lannora.dictroid.util;

/**
 * State kept in memory and saved later: subclasses note each change in markChanged and write
 * what changed when they save.
 */
public abstract class Persistable {

    /**
     * Called after each change of the state; subclasses note that it needs saving.
     */
    public void markChanged() {
    }
}
