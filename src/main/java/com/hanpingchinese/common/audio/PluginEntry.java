/*
 * Subclasses tie a pack URI and its pro-only flag to the Plugin that serves it. The class also
 * holds the fixed list of known entries, the Mandarin and Cantonese voices, and filters that list
 * by type for callers.
 */
package com.hanpingchinese.common.audio;

import android.net.Uri;

import com.hanpingchinese.common.plugin.Plugin;
import com.lannora.dictroid.lang.zh.audio.ZhAudioEntry;
import com.lannora.dictroid.util.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A known add-on pack, named by its URI.
 */
public abstract class PluginEntry {

    /**
     * The known entries, made on first use: a voice per language, its key being the language code.
     */
    private static List<PluginEntry> known;

    protected final Uri uri;

    /**
     * Whether only the pro edition may install the pack.
     */
    protected final boolean pro;

    protected PluginEntry(Uri uri, boolean pro) {
        this.uri = uri;
        this.pro = pro;
    }

    public abstract Plugin asPlugin();

    /**
     * @return the known entries of the given type
     */
    public static synchronized <T> Iterable<T> getAll(Class<T> type) {
        // Built once under the class lock, so concurrent first calls share one list.
        if (known == null) {
            known = Arrays.<PluginEntry>asList(
                    new ZhAudioEntry(Language.CMN, "Mandarin voice", Language.CMN.getCode(), false),
                    new ZhAudioEntry(Language.YUE, "Cantonese voice", Language.YUE.getCode(), false));
        }
        // A fresh list on each call, so callers may change it without touching known; a type that
        // no entry is an instance of yields an empty list.
        List<T> entries = new ArrayList<>();
        for (PluginEntry entry : known) {
            if (type.isInstance(entry)) {
                entries.add(type.cast(entry));
            }
        }
        return entries;
    }
}
