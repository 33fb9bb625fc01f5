/*
 * Optional simplified and traditional forms, each paired with a has-check.
 */
package com.lannora.dictroid.word.zh;

public interface HanziSource {

    public boolean hasSimplified();

    public String getSimplified();

    public boolean hasTraditional();

    public String getTraditional();

}
