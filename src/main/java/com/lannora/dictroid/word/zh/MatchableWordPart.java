/*
 * Combines ZhMatchable and ZhWordPart into one type, which AltPhoneticWord implements.
 */
package com.lannora.dictroid.word.zh;

public interface MatchableWordPart extends ZhMatchable, ZhWordPart {

}
