package com.lannora.dictroid.word.zh;

public interface Sized {

    /**
     * @return the flag value of this word.
     */
    int getFlags();
}
