package com.hanpingchinese.common.plugin;

/**
 * Describes an add-on pack that can be downloaded.
 */
public interface PluginInfo {
}
