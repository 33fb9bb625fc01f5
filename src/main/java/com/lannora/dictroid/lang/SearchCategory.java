/*
 * Three search-language kinds; EnumMap keys iterate in this declared order.
 */
package com.lannora.dictroid.lang;

/**
 * The kinds of search language, in the order a query is read in them.
 */
public enum SearchCategory {
    HANZI, PHONETIC, ENGLISH
}
