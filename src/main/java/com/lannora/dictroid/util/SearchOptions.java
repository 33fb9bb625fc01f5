package com.lannora.dictroid.util;

/**
 * Hints for a dictionary look-up; null means the usual look-up.
 */
public interface SearchOptions {
}
