/*
 * Describes English as a language whose words are spelling senses. One shared instance hands out
 * the English search language and builds words from one or two string keys, returning anonymous
 * SpellingSense objects that report Language.EN.
 */
package com.lannora.dictroid.lang.english;

import com.lannora.dictroid.lang.LanguageDefinition;
import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.spelling.SpellingSense;

/**
 * The English language: words identified by their spelling.
 */
public class EnglishLanguageDefinition extends LanguageDefinition {

    /**
     * URI query names of the spelling and alternate spelling.
     */
    public static final String[] GENERIC_KEYS = {"w", "a"};

    /**
     * Intent extra names for the same two values, in the same order as GENERIC_KEYS.
     */
    public static final String[] SPECIFIC_KEYS = {
            "com.hanpingchinese.intent.extra.WORD",
            "com.hanpingchinese.intent.extra.ALTERNATE"
    };

    private static EnglishLanguageDefinition instance;

    private EnglishLanguageDefinition() {
        super(Language.EN);
    }

    /**
     * Created lazily under synchronization, so every caller shares one instance.
     */
    public static synchronized EnglishLanguageDefinition getInstance() {
        if (instance == null) {
            instance = new EnglishLanguageDefinition();
        }
        return instance;
    }

    @Override
    public SearchLang getSearchLang() {
        return EnglishSearchLang.getInstance();
    }

    /**
     * @param keys the spelling, then optionally the alternate spelling
     */
    @Override
    public WordSense createWord(String... keys) {
        // keys must hold at least one element, or this throws ArrayIndexOutOfBoundsException, and
        // keys past the second are ignored. ("colour", "color") gives spelling colour and
        // alternate color, while ("run") gives a null alternate.
        final String spelling = keys[0];
        final String alternate = keys.length > 1 ? keys[1] : null;
        return new SpellingSense() {
            @Override
            public String getSpelling() {
                return spelling;
            }

            @Override
            public String getAlternateSpelling() {
                return alternate;
            }

            @Override
            public Language getLanguageKey() {
                return Language.EN;
            }

            @Override
            public String toString() {
                return spelling;
            }
        };
    }
}
