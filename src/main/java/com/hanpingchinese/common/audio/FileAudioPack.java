/*
 * Keeps a voice pack's file, description and plugin exactly as passed to the constructor, and
 * returns the file and description through the AudioPack getters. StoredAudioPack reuses it with a
 * folder as the file.
 */
package com.hanpingchinese.common.audio;

import com.hanpingchinese.common.plugin.PluginInfo;
import com.lannora.dictroid.audio.AudioPlugin;

import java.io.File;

/**
 * A voice pack held in a file.
 */
public class FileAudioPack implements AudioPack {

    private final File file;
    private final PluginInfo info;
    private final AudioPlugin plugin;

    public FileAudioPack(File file, PluginInfo info, AudioPlugin plugin) {
        this.file = file;
        this.info = info;
        this.plugin = plugin;
    }

    @Override
    public PluginInfo getInfo() {
        return info;
    }

    @Override
    public File getFile() {
        return file;
    }
}
