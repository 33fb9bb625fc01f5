package com.lannora.dictroid.word;

/**
 * An entry in a dictionary reference, or similar.
 */
public interface WordSense extends Word {
}
