/*
 * Marker subtype of Word that declares no members of its own.
 */
package com.lannora.dictroid.word;

public interface SimpleWord extends Word {
}
