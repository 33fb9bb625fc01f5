/*
 * Pairs an installed voice pack's description with where its data lies on storage.
 */
package com.hanpingchinese.common.audio;

import com.hanpingchinese.common.plugin.PluginInfo;

import java.io.File;

/**
 * An installed voice pack.
 */
public interface AudioPack {

    PluginInfo getInfo();

    /**
     * @return the pack's zip file or folder
     */
    File getFile();
}
