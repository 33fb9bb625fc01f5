/*
 * Hands a query session the stream whose results it shows.
 */
package com.lannora.dictroid.stream.source;

import com.lannora.dictroid.stream.QueryStream;

/**
 * Whatever holds the results a session shows.
 */
public interface ResultSource {
    QueryStream<?, ?> getResults();
}
