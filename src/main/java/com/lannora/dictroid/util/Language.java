/*
 * Enumerates the three dictionary languages. Each constant supplies how a word becomes lookup
 * keys, the field and column names those keys use, how keys are read from a URI, its locale, its
 * romanization SearchLang and its LanguageDefinition. YUE hands splitting, value building, column
 * names and URI parsing to CMN, so changing CMN's versions changes both Chinese languages. Static
 * lookups map a code, a URI path or the app package to a constant. The shared helpers move keys
 * between URIs, Bundles and ContentValues using each constant's field names. Each constant's code
 * is its lowercase name, and each owns a DataStore built from that code.
 */
package com.lannora.dictroid.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.lannora.dictroid.audio.AudioClip;
import com.lannora.dictroid.audio.PhoneticAudioManager;
import com.lannora.dictroid.db.TagParser;
import com.lannora.dictroid.lang.LanguageDefinition;
import com.lannora.dictroid.lang.SearchLang;
import com.lannora.dictroid.lang.english.EnglishLanguageDefinition;
import com.lannora.dictroid.lang.english.EnglishWordUtils;
import com.lannora.dictroid.lang.pinyin.MandarinLanguage;
import com.lannora.dictroid.lang.pinyin.PinyinRomanization;
import com.lannora.dictroid.lang.pinyin.ToneSandhiAudioBase;
import com.lannora.dictroid.lang.yue.CantoneseAudioSource;
import com.lannora.dictroid.lang.yue.CantoneseLanguage;
import com.lannora.dictroid.lang.zh.ChineseChars;
import com.lannora.dictroid.lang.zh.audio.ZhAudioPlugin;
import com.lannora.dictroid.word.WordSense;
import com.lannora.dictroid.word.WordUris;
import com.lannora.dictroid.word.spelling.SpellingSense;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.lannora.lib.common.R;

import java.util.List;
import java.util.Locale;

/**
 * Languages with their keys and metadata.
 */
public enum Language {
    EN("english", "en", R.string.english,
            AndroidUtils.EN_INDEX) {
        // The column order must match the order of keys given to toContentValues, so English takes
        // exactly two keys.
        private final String[] columnNames = new String[] { "prefixless", "prefix" };

        public EnglishLanguageDefinition languageInstance() {
            return EnglishLanguageDefinition.getInstance();
        }

        // English has no phonetic SearchLang, which the abstract contract allows.
        @Override
        public SearchLang getPhoneticSearchLang() {
            return null;
        }

        @Override
        public String[] splitWord(WordSense word) {
            // Only SpellingSense words can be split; any other WordSense fails here with
            // IllegalArgumentException.
            if (!(word instanceof SpellingSense)) {
                throw new IllegalArgumentException(
                        "expected SimpleEnWord: " + word);
            }
            return EnglishWordUtils.splitWord((SpellingSense) word);
        }

        @Override
        public String[] splitWordWithKeys(WordSense word, String[] keys) {
            return EnglishWordUtils.splitWordWithKeys(word, keys);
        }

        @Override
        public ContentValues toValues(WordSense word, boolean generic) {
            // Both keys are padded with one space on each side, so the spelling "cat" becomes "
            // cat ". The cast is unchecked, so any word that is not a SpellingSense throws
            // ClassCastException.
            String spellingKey = " " + ((SpellingSense) word).getSpelling() + " ";
            String alternateKey = ((SpellingSense) word).getAlternateSpelling();
            // A missing alternate spelling stays null rather than becoming a padded " null ".
            if (alternateKey != null) {
                alternateKey = " " + alternateKey + " ";
            }
            if (generic) {
                return TagParser.toContentValues(spellingKey, alternateKey, null);
            }
            // Only the generic form is built; a non-generic request always throws.
            throw new UnsupportedOperationException("non-generic form not yet supported for: " + this);
        }

        @Override
        public String[] getFieldNames(boolean generic) {
            return generic ? EnglishLanguageDefinition.GENERIC_KEYS
                    : EnglishLanguageDefinition.SPECIFIC_KEYS;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }

        @Override
        public String[] getKeysFromUri(Uri uri) {
            String[] keys = super.getKeysFromUri(uri);
            if (keys == null) {
                return keys;
            }
            // A blank first key means there is no usable spelling to look up, so a URI whose first
            // field is empty gives null rather than an array.
            return StringHelper.isBlank(keys[0]) ? null : keys;
        }

        @Override
        public Locale getLocale() {
            return Locale.ENGLISH;
        }

        @Override
        public LanguageDefinition createLanguage() {
            return languageInstance();
        }
    },
    CMN("\u4E2D\u6587", "\u4E2D\u6587", R.string.mandarin,
            AndroidUtils.ZH_INDEX) {

        // Order trad, simp, phonetic matches keys[0], keys[1] and keys[2] in toValues, and
        // toContentValues needs exactly three keys.
        private final String[] columnNames = new String[] { "trad", "simp", "phonetic" };

        @Override
        public String[] splitWordWithKeys(WordSense word, String[] keys) {
            return ZhWordUtils.fillKeys(word, keys);
        }

        public MandarinLanguage languageInstance() {
            return MandarinLanguage.getInstance();
        }

        @Override
        public SearchLang getPhoneticSearchLang() {
            return PinyinRomanization.getInstance();
        }

        @Override
        public String[] splitWord(WordSense word) {
            if (!(word instanceof HanziWord)) {
                throw new IllegalArgumentException(
                        "expected SimpleZhWord: " + word);
            }
            return ZhWordUtils.toKeys((HanziWord) word);
        }

        @Override
        public ContentValues toValues(WordSense word, boolean generic) {
            // Both branches read the keys by position, so the result must hold traditional,
            // simplified and phonetic in the order of columnNames.
            String[] keys = splitWordWithKeys(word, null);
            if (generic) {
                return TagParser.toContentValues(keys[0], keys[1], keys[2]);
            } else {
                return toContentValues(keys);
            }
        }

        @Override
        public String[] getFieldNames(boolean generic) {
            return generic ? MandarinLanguage.GENERIC_KEYS
                    : MandarinLanguage.SPECIFIC_KEYS;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }

        @Override
        public String[] getKeysFromUri(Uri uri) {
            String[] keys = super.getKeysFromUri(uri);
            if (keys == null) {
                return keys;
            }
            // The query is kept only if the first or the second key contains Hanzi; a URI whose
            // first two keys are romanized text alone gives null.
            return (!ChineseChars.containsHanzi(keys[0])
                    && !ChineseChars.containsHanzi(keys[1])) ? null : keys;
        }

        @Override
        public Locale getLocale() {
            return Locale.CHINA;
        }

        @Override
        public PhoneticAudioManager createAudioPlayer(List<ZhAudioPlugin> plugins, Context context) {
            return new ToneSandhiAudioBase(plugins, context) {
                
                @Override
                protected List<HanziWord> findCandidateWords(
                        List<ZhSyllableEntry> chunks, int start,
                        int hintLength) {
                    return null;
                }
            };
        }

        @Override
        public LanguageDefinition createLanguage() {
            return languageInstance();
        }
    },
    YUE("\u5ee3\u5dde\u8a71", "\u5e7f\u5dde\u8bdd", R.string.cantonese,
            AndroidUtils.ZH_INDEX) {

        public CantoneseAudioSource languageInstance() {
            return CantoneseAudioSource.getInstance();
        }

        @Override
        public SearchLang getPhoneticSearchLang() {
            return CantoneseLanguage.getInstance();
        }

        @Override
        public String[] splitWord(WordSense word) {
            // The split goes through CMN, so a word that is not a HanziWord throws with CMN's
            // message.
            return CMN.splitWord(word);
        }

        @Override
        public String[] splitWordWithKeys(WordSense word, String[] keys) {
            return ZhWordUtils.fillKeys(word, keys);
        }

        @Override
        public ContentValues toValues(WordSense word, boolean generic) {
            // CMN.toValues calls CMN's splitWordWithKeys and toContentValues, so the columns are
            // CMN's, which YUE also reports from getColumnNames.
            return CMN.toValues(word, generic);
        }

        @Override
        public String[] getFieldNames(boolean generic) {
            return generic ? CantoneseAudioSource.GENERIC_KEYS : CantoneseAudioSource.SPECIFIC_KEYS;
        }

        @Override
        public String[] getColumnNames() {
            return CMN.getColumnNames();
        }

        @Override
        public String[] getKeysFromUri(Uri uri) {
            return CMN.getKeysFromUri(uri);
        }

        @Override
        public Locale getLocale() {
            // Built on each call; Locale compares by value, so separate instances still compare
            // equal.
            return new Locale("zh", "HK");
        }

        @Override
        public LanguageDefinition createLanguage() {
            return languageInstance();
        }
    };

    public static final String TAG = "Language";

    /**
     * @param code the language code as a <code>String</code> or <code>null</code> if not
     * known
     * @return the appropriate language constant or <code>null</code> if not
     *         found
     */
    public static Language fromCode(String code) {
        // Blank codes return early, which keeps an empty string out of valueOf.
        if (StringHelper.isBlank(code)) {
            return null;
        }
        try {
            // Upper-casing with Locale.US keeps the mapping independent of the device's default
            // locale, so "yue" gives YUE.
            return valueOf(code.toUpperCase(Locale.US));
        } catch (Exception e) {
            /* accept either zh */
            if ("zh".equals(code)) {
                return CMN;
            }
            /* accept either eng */
            if ("eng".equals(code)) {
                return EN;
            }
            return null;
        }
    }

    public static Language fromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.isEmpty()) {
            return null;
        }

        // Only the first two path segments are tried. A path /dict/cmn/word fails on "dict" and
        // matches CMN on "cmn", while /a/b/yue gives null.
        for (int i = 0; i < Math.min(pathSegments.size(), 2); ++i) {
            Language language = fromCode(pathSegments.get(i));
            if (language != null) {
                return language;
            }
        }
        return null;
    }

    /**
     * @param context
     * @return a <code>Language</code> if a language is associated with the
     *         package of the given context
     */
    public static Language fromPackageName(Context context) {
        // A package with no AppConfig gives null, as does a missing language for that package.
        AppConfig appConfig = AppConfig.fromPackageName(context.getPackageName());
        if (appConfig == null) {
            return null;
        } else {
            return appConfig.getLanguage();
        }
    }

    /**
     * Extracts key(s) for a word
     * 
     * @param word
     * @return key(s) that can look up word
     */
    public abstract String[] splitWord(WordSense word);

    public abstract String[] splitWordWithKeys(WordSense word, String[] keys);

    /**
     * @param word
     * @param generic whether the fields should be for a generic lookup or a specific lookup
     * @return ContentValues with values properly assigned to keys
     */
    public abstract ContentValues toValues(WordSense word, boolean generic);

    /**
     * @param generic
     * @return key field names (generic or specific)
     */
    public abstract String[] getFieldNames(boolean generic);

    /**
     * 
     * @return the <code>SearchLang</code> of the language's romanization, or null if there is none
     */
    public abstract SearchLang getPhoneticSearchLang();

    /**
     * @return names of columns that can be looked up
     */
    public abstract String[] getColumnNames();

    /**
     * Index associated with the language
     */
    private final int index;

    private final DataStore dataStore;

    private final String code;

    private final String displayName;

    private final String nativeName;

    private final int labelResId;

    private Language(String displayName, String nativeName, int labelResId,
            int index) {
        // The code is derived from the constant's name, so YUE gets "yue". toString, the DataStore
        // and the preference store names all use it.
        this.code = name().toLowerCase(Locale.US);
        this.displayName = displayName;
        this.nativeName = nativeName;
        this.labelResId = labelResId;
        this.index = index;
        this.dataStore = new DataStore(code);
    }

    /**
     * @return the language code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the index associated with the language
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return the dataStore
     */
    public DataStore getDataStore() {
        return dataStore;
    }

    public ContentValues toContentValues(String... keys) {
        String[] columnNames = getColumnNames();
        // The key count must equal the column count, which is 2 for EN and 3 for CMN and YUE. Any
        // other count throws.
        if (keys.length != columnNames.length) {
            throw new IllegalArgumentException("invalid number of keyValues: " + keys);
        }
        
        ContentValues values = new ContentValues();
        // Each key is put under the column name at the same position.
        for (int i = 0; i < columnNames.length; ++i) {
            values.put(columnNames[i], keys[i]);
        }
        return values;
    }

    /**
     * @param uri
     * @return the key(s) specified by the particular URI
     */
    public String[] getKeysFromUri(Uri uri) {
        // URI queries are always parsed with the generic field names, whichever form the caller
        // later uses.
        return WordUris.getQueryParams(uri, getFieldNames(true));
    }

    /**
     * @param bundle
     * @param generic
     * @return specific keys with values set in bundle
     */
    public String[] getKeysFromBundle(Bundle bundle, boolean generic) {
        // Key order follows getFieldNames(generic), so keys read back must use the same generic
        // flag they were saved with.
        return WordUris.getBundleStrings(bundle, getFieldNames(generic));
    }

    /**
     * Save the keys to a bundle
     * 
     * @param keys
     * @param bundle
     * @param generic
     */
    public void putKeysToBundle(String[] keys, Bundle bundle, boolean generic) {
        WordUris.putBundleStrings(keys, bundle, getFieldNames(generic));
    }

    /**
     * @return <code>true</code> if the particular language is Chinese
     * (Mandarin or Cantonese)
     */
    public boolean isChinese() {
        // Identity check, so EN is the only constant that is not Chinese.
        return this == CMN || this == YUE;
    }

    @Override
    public String toString() {
        return code;
    }
    
    public abstract Locale getLocale();

    public String getNativeName() {
        return nativeName;
    }

    /**
     * @param context
     * @return translated name of language
     */
    public String getLocalizedName(Context context) {
        // The label is looked up in the given context's resources, so it follows that context's
        // locale.
        return context.getString(labelResId);
    }

    /**
     * @param plugins
     * @return an audio player that uses the given plugins for the given language
     */
    public PhoneticAudioManager createAudioPlayer(List<ZhAudioPlugin> plugins, Context context) {
        // This is the player for EN and YUE, since only CMN overrides this method. findVariant
        // returns no variant for any form.
        return new PhoneticAudioManager(plugins, this, context) {
            
            @Override
            protected Pair<AudioClip, Integer> findVariant(String dictForm,
                    ZhSyllableEntry preSyllable, ZhSyllableEntry postSyllable) {
                return null;
            }
        };
    }

    /**
     * Each constant returns its own languageInstance; for YUE that is a CantoneseAudioSource.
     */
    public abstract LanguageDefinition createLanguage();
}
