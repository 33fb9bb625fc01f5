package com.lannora.dictroid.util;

import com.lannora.dictroid.lang.LanguageDefinition;

import java.util.Locale;

/**
 * The editions of the app, each with its package name and language.
 */
public enum AppConfig {
    /**
     * Mandarin editions; their package names are not known here.
     */
    HANPING_CHINESE_DICT_LITE(null, Language.CMN),
    HANPING_CHINESE_DICT_PRO(null, Language.CMN),
    /**
     * This app: the Cantonese dictionary.
     */
    CANTONESE_DICT_PRO("com.lannora.hanping.cantodict.app.pro", Language.YUE);

    private final String packageName;

    private final Language language;

    AppConfig(String packageName, Language language) {
        this.packageName = packageName;
        this.language = language;
    }

    /**
     * @return the edition installed under the package name, or null if none is
     */
    public static AppConfig fromPackageName(String packageName) {
        for (AppConfig config : values()) {
            if (config.packageName != null && config.packageName.equals(packageName)) {
                return config;
            }
        }
        return null;
    }

    public Language getLanguage() {
        return language;
    }

    public LanguageDefinition getLanguageDefinition() {
        return language.createLanguage();
    }

    /**
     * @return the name this edition's add-on packs are stored under
     */
    public String getStorage() {
        return packageName;
    }

    /**
     * The edition's name in the utm_source parameter of outgoing links
     */
    public final String utmSource = name().toLowerCase(Locale.US);
}
