/*
 * Adds no behaviour to FileAudioPack; the type alone tells that getFile returns an unpacked folder
 * in app storage rather than a zip.
 */
package com.hanpingchinese.common.audio;

import com.hanpingchinese.common.plugin.PluginInfo;
import com.lannora.dictroid.audio.AudioPlugin;

import java.io.File;

/**
 * A voice pack kept unpacked in the app's own storage: a folder with a file per clip.
 */
public class StoredAudioPack extends FileAudioPack {

    public StoredAudioPack(File folder, PluginInfo info, AudioPlugin plugin) {
        super(folder, info, plugin);
    }
}
