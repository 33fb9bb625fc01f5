/*
 * Gives subclasses one language, context and preference store, and writes single string or boolean
 * preferences into that store. After each write it refreshes the context, sends a local broadcast
 * with the language's code, and reports the change to Analytics. Other components listen through
 * the static register and unregister helpers, which filter on one shared action for every
 * language. Store names come from the language code, so opening the store for CMN opens
 * "cmn_preferences".
 */
package com.lannora.dictroid.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.lannora.dictroid.lang.LanguageDefinition;
import com.hanpingchinese.common.analytics.Analytics;

/**
 * Base class for language-specific preferences.
 *
 * @param <L> The language this applies to
 */
public abstract class BaseLanguagePrefs<L extends LanguageDefinition> implements
        ContextLanguageHolder<L> {

    /**
     * One action for every language, so a registered receiver hears all languages' changes and
     * must read the langCode extra to tell them apart.
     */
    private static String changedAction = "com.hanpingchinese.action.LANG_PREFS_CHANGED";

    protected final L language;
    protected final Context context;
    protected final PreferencesStore prefs;

    /**
     * @param language
     * @param prefs
     * @param context
     */
    protected BaseLanguagePrefs(L language, PreferencesStore prefs, Context context) {
        this.context = context;
        this.prefs = prefs;
        this.language = language;
    }
    
    protected PreferencesStore getPrefs() {
        return prefs;
    }

    /**
     * @param language
     * @return the name of the preferences store for the language
     */
    public static String getPrefsName(Language language) {
        // Language.toString returns its lowercase code, so YUE gives "yue_preferences" and EN
        // gives "en_preferences".
        return language + "_preferences";
    }

    protected static PreferencesStore openPrefs(Language language, Context context) {
        return PreferencesStore.open(getPrefsName(language), context);
    }

    @Override
    public L getLanguage() {
        return language;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * @param key
     * @param value the value to store, or <code>null</code> to remove the key
     */
    protected void savePref(String key, String value) {
        PreferencesStore prefs = getPrefs();
        // With no store the write is dropped, and no refresh, broadcast or analytics event
        // follows.
        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key, so a later read falls back to the reader's default instead
        // of storing a null string.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
        // Refresh, broadcast and analytics run on every call, so saving three keys in a row sends
        // three broadcasts.
        ContextRefresher.refresh(context);
        broadcastLanguageChanged();
        Analytics.onPrefChanged(key, value);
    }

    /**
     * @param key
     * @param value
     */
    protected void saveBooleanPref(String key, boolean value) {
        PreferencesStore prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
        ContextRefresher.refresh(context);
        broadcastLanguageChanged();
        // The boolean is reported as the text "true" or "false", the same string form that
        // savePref reports.
        Analytics.onPrefChanged(key, String.valueOf(value));
    }

    /**
     * @param receiver
     * @param context
     */
    public static <LP extends ContextLanguageHolder<?>> void registerReceiver(
            BroadcastReceiver receiver, Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(changedAction));
    }

    /**
     * @param receiver
     * @param context
     */
    public static <LP extends ContextLanguageHolder<?>> void unregisterReceiver(
            BroadcastReceiver receiver, Context context) {
        // LocalBroadcastManager matches receivers by instance, so pass the same receiver object
        // given to registerReceiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Notifies registered receivers that the preferences of this language
     * have changed
     */
    public void broadcastLanguageChanged() {
        Intent intent = new Intent(changedAction);
        // Receivers read the "langCode" extra to find which language's preferences changed.
        intent.putExtra("langCode", language.getKey().getCode());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
