package com.hanpingchinese.common.audio;

import com.hanpingchinese.common.plugin.PluginInfo;

/**
 * An installed voice pack.
 */
public interface AudioPack {

    PluginInfo getInfo();
}
