/*
 * Gives every pack dictionary one close call that releases what it holds.
 */
package com.hanpingchinese.common.plugin;

/**
 * A dictionary held in an installed pack.
 */
public interface PluginDictionary {

    void close();
}
