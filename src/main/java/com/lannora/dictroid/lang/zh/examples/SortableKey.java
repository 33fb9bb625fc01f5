/*
 * Orders example keys by dictionary name, then language, then hanzi, then pinyin, using plain
 * String comparison at each step. Equality checks all four fields, while the hash uses only hanzi;
 * the two agree because equal keys always have equal hanzi.
 */
package com.lannora.dictroid.lang.zh.examples;

import com.lannora.dictroid.util.AndroidUtils;

public class SortableKey implements Comparable<SortableKey> {
    private final String hanzi, pinyin, dictionaryName, language;

    @Override
    public int compareTo(SortableKey another) {
        return compareKeys(another);
    }

    public SortableKey(String hanzi, String pinyin, String dictionaryName, String language) {
        this.hanzi = hanzi;
        this.pinyin = pinyin;
        this.dictionaryName = dictionaryName;
        this.language = language;
    }

    public String getHanzi() {
        return hanzi;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getDictionaryName() {
        return dictionaryName;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SortableKey)) return false;
        SortableKey otherKey = (SortableKey) other;
        if (!AndroidUtils.areEqual(this.hanzi, otherKey.hanzi)) return false;
        if (!AndroidUtils.areEqual(this.pinyin, otherKey.pinyin)) return false;
        if (!AndroidUtils.areEqual(this.dictionaryName, otherKey.dictionaryName)) return false;
        if (!AndroidUtils.areEqual(this.language, otherKey.language)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Only hanzi feeds the hash, so keys that differ only in pinyin, dictionary or language
        // share a bucket; hanzi must be non-null here.
        return hanzi.hashCode();
    }

    public int compareKeys(SortableKey other) {
        // Each field is compared with compareTo directly, so all four must be non-null on both
        // keys. For example, ("B", "zh") sorts before ("C", "en") because the dictionary name
        // decides before the language is looked at.
        int dictNameCompare = this.dictionaryName.compareTo(other.dictionaryName);
        if (dictNameCompare != 0) return dictNameCompare;
        int langCompare = this.language.compareTo(other.language);
        if (langCompare != 0) return langCompare;
        int hanziCompare = this.hanzi.compareTo(other.hanzi);
        if (hanziCompare != 0) return hanziCompare;
        int pinyinCompare = this.pinyin.compareTo(other.pinyin);
        if (pinyinCompare != 0) return pinyinCompare;
        return 0;
    }
}
