package com.hanpingchinese.common.audio;

/**
 * A voice pack kept in the app's own storage.
 */
public interface StoredAudioPack extends AudioPack {
}
