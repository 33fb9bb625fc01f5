package com.lannora.dictroid.lang;

import android.content.Context;

import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.Language;

import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * A language that queries can be searched in
 *
 */
public abstract class SearchLang {

    /**
     * The code identifying this language
     */
    private final String code;

    private final String displayName;

    private final String label;

    /**
     * The language config (language options) for this language
     */
    private final Language config;

    /**
     * Starts as a one-element set holding only this language. Subclasses may reassign it.
     */
    protected LinkedHashSet<SearchLang> languageSet;

    /**
     * Registers the new instance with {@link SearchLangRegistry}.
     *
     * @param code          the code identifying the language
     * @param displayName   the display text of the language
     * @param label         the label of the language
     * @param config        the language config (language options) for this language
     */
    protected SearchLang(String code,
                         String displayName,
                         String label,
                         Language config) {
        this.code = code;
        this.displayName = displayName;
        this.label = label;
        this.config = config;

        this.languageSet = AndroidUtils.newLinkedHashSet(new SearchLang[]{this});

        // Registration runs before any subclass constructor body, so subclass fields such as
        // prefixes are still unset at that moment. A later language with the same code replaces
        // this one in the registry.
        SearchLangRegistry.register(this);
    }

    public LinkedHashSet<SearchLang> getLanguageSet() {
        return languageSet;
    }

    public String getCode() {
        return code;
    }

    public abstract LangQuery<?> toQuery(String query);

    /**
     * @param query
     * @return the normalized version of the query, or null if it could not be
     * parsed
     */
    public String getNormalizedQuery(String query) {
        // Gives null when toQuery rejects the input.
        LangQuery<?> langQuery = toQuery(query);
        if (langQuery == null) {
            return null;
        }
        return langQuery.normalizedStr;
    }

    /**
     * @return the code of this SearchLang
     */
    public String getLangCode() {
        // Same value as getCode(). The registry keys languages by this.
        return code;
    }

    public String getDisplayName(Context context) {
        // Lower-cased with Locale.US, so the result does not vary with the device locale.
        return displayName.toLowerCase(Locale.US);
    }

    public Language getConfig() {
        return config;
    }

    @Override
    public int hashCode() {
        // Hashing and equality use only the code, so two instances with one code are the same map
        // key, for example in QueryCache.
        return code.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchLang)) {
            return false;
        }
        SearchLang other = (SearchLang) o;
        if (!code.equals(other.code)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return code;
    }

    public abstract boolean hasSpace(String term);

    /**
     * @param term              the normalized term
     * @param simplified        passed on when applying the wildcards
     * @param wildcardMode      how to apply the wildcards
     * @param operatorMatch     whether to search with operators
     * @return the given text that should be passed to the database query
     */
    public abstract String formatForSearch(String term,
                                           boolean simplified, WildcardMode wildcardMode,
                                           boolean operatorMatch);
}
