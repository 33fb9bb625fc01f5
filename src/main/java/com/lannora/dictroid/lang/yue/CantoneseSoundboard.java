/*
 * Acts as a Cantonese soundboard that offers no sounds: it reports itself unsupported, returns
 * empty maps for every sound query, does nothing on reload, and hands back the
 * CantoneseAudioSource singleton as both its default language and its default plugin. Its priority
 * depends on getCurrentPlugin, which returns null in this class, so getPriority yields 1.
 */
package com.lannora.dictroid.lang.yue;

import android.content.Context;

import com.lannora.dictroid.lang.zh.audio.ZhAudioPlugin;
import com.hanpingchinese.soundboard.SoundKind;
import com.hanpingchinese.soundboard.Soundboard;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Cantonese soundboard; it provides no sounds of its own and is not supported.
 */
public class CantoneseSoundboard extends Soundboard {

    /**
     * Orders sound kinds with null first, then DEFAULT, then the rest by enum order; for example,
     * comparing DEFAULT with any other non-null kind gives -1 whatever its enum position.
     */
    private final Comparator<SoundKind> comparator = new Comparator() {
        @Override
        public int compare(final Object lhs, final Object rhs) {
            return compareSounds((SoundKind) lhs, (SoundKind) rhs);
        }

        public int compareSounds(final SoundKind lhs, final SoundKind rhs) {
            // The identity test runs first so two nulls, or DEFAULT against DEFAULT, compare equal
            // instead of falling into the one-sided branches below.
            if (lhs == rhs) {
                return 0;
            } else if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            } else if (lhs == SoundKind.DEFAULT) {
                return -1;
            } else if (rhs == SoundKind.DEFAULT) {
                return 1;
            } else {
                return lhs.compareTo(rhs);
            }
        }
    };

    public CantoneseSoundboard(Context context, ZhAudioPlugin... plugins) {
        super(context, plugins);
    }

    @Override
    protected com.lannora.dictroid.lang.zh.audio.ZhAudioEntry getCurrentPlugin() {
        return null;
    }

    private static final String TAG = "CantoneseSoundboard";

    public CantoneseAudioSource getDefaultLanguage() {
        return CantoneseAudioSource.getInstance();
    }

    @Override
    public com.lannora.dictroid.lang.zh.ChineseLanguage getDefaultPlugin() {
        return getDefaultLanguage();
    }

    @Override
    public void reload() {
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public Map<String, Integer> getSoundsFor(SoundKind kind) {
        return Collections.emptyMap();
    }

    @Override
    public Map<SoundKind, Map<String, Integer>> getSoundsByCategory(int startIdx, int endIdx) {
        return Collections.emptyMap();
    }

    @Override
    public int getPriority() {
        com.lannora.dictroid.lang.zh.audio.ZhAudioEntry currentPlugin = getCurrentPlugin();
        // Because getCurrentPlugin returns null in this class, this branch is the one taken and
        // the priority is 1; the value 5 needs a non-null entry that the registry contains.
        if (currentPlugin == null) {
            return 1;
        } else if (com.lannora.dictroid.lang.zh.ChineseDictionaryRegistry.getInstance().contains(currentPlugin)) {
            return 5;
        } else {
            return 1;
        }
    }

}
