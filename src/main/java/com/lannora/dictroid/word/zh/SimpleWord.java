package com.lannora.dictroid.word.zh;

/**
 * A single run of words, as chained words are built from.
 * 
 */
public interface SimpleWord extends ZhMatchable {

}
