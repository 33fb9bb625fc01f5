package com.hanpingchinese.common.plugin;

import com.hanpingchinese.common.audio.Download;

/**
 * The download of a pack that is unpacked and readied for use: {@link #download} fills the
 * folder it is given.
 */
public interface PluginLoader extends Download {
}
