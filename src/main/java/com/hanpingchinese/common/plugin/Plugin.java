package com.hanpingchinese.common.plugin;

/**
 * An add-on whose packs can be downloaded and installed.
 */
public interface Plugin {
}
