/*
 * Derives a pack's key and shown title from its URI alone. For the example URI, getKey gives
 * "cmn". getKey gives null when the URI has no path segment, and getTitle gives null when it has
 * no title parameter.
 */
package com.hanpingchinese.common.plugin;

import android.net.Uri;

/**
 * Describes an add-on pack that can be downloaded. The pack is named by its URI (e.g.
 * dictroid://dict/cmn/plugin/cmn?title=Mandarin+voice): its last path segment is the key, its
 * "title" parameter the name shown.
 */
public interface PluginInfo {

    Uri getUri();

    /**
     * @return the pack's key, which names its file on the download server (&lt;key&gt;.zip) and
     * in the storage folder
     */
    default String getKey() {
        return getUri().getLastPathSegment();
    }

    default String getTitle() {
        return getUri().getQueryParameter("title");
    }
}
