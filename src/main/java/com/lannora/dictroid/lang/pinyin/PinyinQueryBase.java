/*
 * Shared base for searches typed in romanized Mandarin. A subclass passes romanize a function that
 * reads the text into toneless and toned reading sets; romanize wraps them in a TermSetQuery, or
 * returns null when nothing usable was found. formatForSearch treats a query as comma-separated
 * syllables and adds wildcards in either SQL LIKE or '*' style for prefix, suffix, infix or spread
 * matching.
 */
package com.lannora.dictroid.lang.pinyin;

import android.util.Pair;

import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.lang.TermSetQuery;
import com.lannora.dictroid.lang.WildcardMode;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;

import java.util.Set;
import java.util.function.Function;

public abstract class PinyinQueryBase extends SearchLang {
    protected PinyinQueryBase(String code, String displayName,
            String label) {
        // Without an explicit language the query is Mandarin.
        super(code, displayName, label, Language.CMN);
    }

    protected PinyinQueryBase(String code, String displayName,
            String label, Language language) {
        super(code, displayName, label, language);
    }

    /**
     * @param splitSets reads the typed text into its toneless and toned readings
     */
    protected TermSetQuery<PinyinQueryBase> romanize(String expr,
            Function<String, Pair<Set<String>, Set<String>>> splitSets) {
        // Returns null for input with no Latin letters, input over 100 characters, or input where
        // both reading sets come out empty.
        if (!StringHelper.containsLatin(expr))
            return null;
        if (expr.length() > 100)
            return null;
        Pair<Set<String>, Set<String>> tonelessTonePinyinPair = splitSets.apply(expr);
        if (tonelessTonePinyinPair.first.isEmpty() &&
                tonelessTonePinyinPair.second.isEmpty()) {
            return null;
        }
        // The short form is taken from the toneless readings when there are any, otherwise from
        // the toned ones; the empty check above ensures one set has content.
        String shortenedToneless = ChineseLanguage.shortestOf(
                tonelessTonePinyinPair.first.isEmpty() ?
                        tonelessTonePinyinPair.second :
                        tonelessTonePinyinPair.first);
        return new TermSetQuery<PinyinQueryBase>(
                expr, shortenedToneless, tonelessTonePinyinPair.first,
                tonelessTonePinyinPair.second, this);
    }

    @Override
    public String formatForSearch(String query, boolean sqlLike,
            WildcardMode mode, boolean stripCommas) {
        // Example with "ni,hao": PREFIX gives "ni,hao,%" or "ni,hao,*", SUFFIX gives "%,ni,hao" or
        // "*,ni,hao", INFIX wraps both ends; any other mode leaves the query unchanged.
        switch(mode) {
            case PREFIX:
                if(sqlLike)
                    query = query + ",%";
                else
                    query = query + ",*";
                break;
            case SUFFIX:
                if(sqlLike)
                    query = "%," + query;
                else
                    query = "*," + query;
                break;
            case INFIX:
                if(sqlLike)
                    query = "%," + query + ",%";
                else
                    query = "*," + query + ",*";
                break;
            case SPREAD:
                // SPREAD ignores sqlLike and always uses '*': "ni,hao" becomes "ni,*,hao" and then
                // "*,ni,*,hao,*".
                query = query.replaceAll("\\,", ",*,");
                query = "*," + query + ",*";
                break;
        }
        // Stripping commas afterwards turns "*,ni,*,hao,*" into "*ni*hao*".
        return stripCommas ? query.replaceAll(",","") : query;
    }

    @Override
    public boolean hasSpace(String query) {
        // A query counts as having a space when it holds more than one pinyin syllable, whether or
        // not a space is typed.
        return PhoneticUtils.countSyllables(query) > 1;
    }
}
