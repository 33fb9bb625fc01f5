/*
 * Declares a single no-argument refresh method for types that can be told to refresh.
 */
package com.lannora.dictroid.framework;

public interface Refreshable {
    void refresh();
}
