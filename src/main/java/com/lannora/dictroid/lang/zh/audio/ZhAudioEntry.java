/*
 * Describes one audio voice as a plugin entry. Its URI comes from the language's data store, built
 * from the display name and key. A ZhAudioPlugin is built on that same URI once, in the
 * constructor, so asPlugin and getPlugin always return that one instance.
 */
package com.lannora.dictroid.lang.zh.audio;

import com.lannora.dictroid.util.Language;
import com.hanpingchinese.common.plugin.Plugin;
import com.hanpingchinese.common.audio.PluginEntry;

public class ZhAudioEntry extends PluginEntry {

    private final ZhAudioPlugin plugin;

    private final String key;

    public ZhAudioEntry(Language language, String displayName, String key,
                        boolean pro) {
        super(language.getDataStore().getUri(displayName, key), pro);
        this.plugin = new ZhAudioPlugin(uri);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public Plugin asPlugin() {
        return getPlugin();
    }

    public ZhAudioPlugin getPlugin() {
        return plugin;
    }
}
