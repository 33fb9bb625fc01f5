/*
 * Holds only the pack's URI. Key and title come from PluginInfo's defaults, and toString gives the
 * URI text.
 */
package com.hanpingchinese.common.plugin;

import android.net.Uri;

/**
 * A database pack of a core plugin: downloaded as &lt;key&gt;.zip and installed as the folder
 * &lt;key&gt; holding the database &lt;key&gt;.db.
 */
public class PackInfo implements PluginInfo {

    private final Uri uri;

    public PackInfo(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
