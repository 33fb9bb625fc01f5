package com.lannora.dictroid.lang.pinyin;

import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.lang.WildcardMode;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.word.zh.phonetic.PhoneticUtils;

public abstract class PinyinQueryBase extends SearchLang {
    protected PinyinQueryBase(String name, String preferenceName,
            String searchKey) {
        super(name, preferenceName, searchKey, Language.CMN);
    }

    protected PinyinQueryBase(String name, String preferenceName,
            String searchKey, Language language) {
        super(name, preferenceName, searchKey, language);
    }

    @Override
    public String formatForSearch(String query, boolean sqlLike,
            WildcardMode mode, boolean stripCommas) {
        switch(mode) {
            case PREFIX:
                if(sqlLike)
                    query = query + ",%";
                query = query + ",*";
                break;
            case SUFFIX:
                if(sqlLike)
                    query = "%," + query;
                query = "*," + query;
                break;
            case INFIX:
                if(sqlLike)
                    query = "%," + query + ",%";
                query = "*," + query + ",*";
                break;
            case SPREAD:
                query = query.replaceAll("\\,", ",*,");
                query = "*," + query + ",*";
                break;
        }
        // Commas are removed only after the wildcards are added, e.g. "*,ni,*" becomes "*ni*".
        return stripCommas ? query.replaceAll(",","") : query;
    }

    @Override
    public boolean hasSpace(String query) {
        // A space here means more than one syllable.
        return PhoneticUtils.countSyllables(query) > 1;
    }
}
