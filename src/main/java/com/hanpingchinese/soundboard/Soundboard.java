/*
 * Subclasses hold the sounds of one board and pick which installed voice plays them. This class
 * keeps only the context and the voice plugins, which subclasses read directly. Sounds come as
 * maps from name to integer, one map per SoundKind.
 */
package com.hanpingchinese.soundboard;

import android.content.Context;

import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.lang.zh.audio.ZhAudioEntry;
import com.lannora.dictroid.lang.zh.audio.ZhAudioPlugin;

import java.util.Map;

/**
 * A board of sounds (named sound resources by kind) played from the installed voice packs.
 */
public abstract class Soundboard {

    protected final Context context;

    /**
     * The array passed in, kept without copying; a constructor call with no plugins gives an empty
     * array.
     */
    protected final ZhAudioPlugin[] plugins;

    protected Soundboard(Context context, ZhAudioPlugin... plugins) {
        this.context = context;
        this.plugins = plugins;
    }

    /**
     * @return the voice the board plays now, or null
     */
    protected abstract ZhAudioEntry getCurrentPlugin();

    public abstract ChineseLanguage getDefaultPlugin();

    public abstract void reload();

    public abstract boolean isSupported();

    public abstract Map<String, Integer> getSoundsFor(SoundKind kind);

    public abstract Map<SoundKind, Map<String, Integer>> getSoundsByCategory(int startIdx, int endIdx);

    /**
     * @return how strongly the board is offered; higher comes first
     */
    public abstract int getPriority();
}
