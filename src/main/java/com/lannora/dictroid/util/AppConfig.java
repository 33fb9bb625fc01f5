/*
 * Enumerates the app's editions, each pairing a package name (null where unknown) with its
 * language. The running edition is found by matching the context's package name. Each edition
 * derives its language definition, its add-on storage folder, a lowercase name used in link
 * parameters, and the resource id of its app name.
 */
package com.lannora.dictroid.util;

import android.content.Context;
import android.os.Environment;

import com.lannora.dictroid.lang.LanguageDefinition;
import com.lannora.lib.common.R;

import java.io.File;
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
            // Editions without a package name are skipped, so they are never returned here.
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
        // Each call creates a new definition from the language.
        return language.createLanguage();
    }

    /**
     * @return the folder this edition's add-on packs are stored in: the app's own folder on
     * external storage (Context.getExternalFilesDir(null)), or null for an unknown package
     */
    public File getStorage() {
        // The path is built by hand under the external storage root, so it depends only on the
        // package name: /…/Android/data/<package>/files.
        return packageName == null ? null : new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + packageName + "/files");
    }

    /**
     * @return the edition of the running app, or null if it is none of these
     */
    public static AppConfig get(Context context) {
        return fromPackageName(context.getPackageName());
    }

    /**
     * The edition's name in the utm_source parameter of outgoing links
     */
    public final String utmSource = name().toLowerCase(Locale.US);

    /**
     * The edition's name: each edition's build holds its own name under app_name
     */
    public final int appNameResId = R.string.app_name;
}
