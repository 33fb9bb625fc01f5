package com.lannora.dictroid.dict.load;

/**
 * How a dictionary pack is to be loaded.
 */
public interface LoadOptions {
}
