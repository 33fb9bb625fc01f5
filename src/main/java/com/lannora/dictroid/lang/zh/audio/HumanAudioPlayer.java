/*
 * Wraps a word's syllable list in a private AudioTrackPlayer subclass so the word can be played
 * through the WordAudioPlayer interface. The static factory builds the syllable list and the
 * SequencePlayer up front. The instance then forwards play, stop and isPlaying to that player.
 * kill also clears the enabled flag that isAlive reports.
 */
package com.lannora.dictroid.lang.zh.audio;

import android.content.Context;

import com.lannora.dictroid.audio.AudioRepository;
import com.lannora.dictroid.audio.AudioSource;
import com.lannora.dictroid.audio.AudioTrackPlayer;
import com.lannora.dictroid.audio.PlaybackTask;
import com.lannora.dictroid.audio.SyllablePlaybackTask;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.LocalizedNames;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhSyllableEntry;
import com.lannora.dictroid.word.zh.ZhWordUtils;
import com.hanpingchinese.common.analytics.Analytics;

import java.util.List;

/**
 * Plays a {@link HanziWord} syllable by syllable using recorded human audio.
 */
class HumanAudioPlayer implements WordAudioPlayer {

    private final HanziWord word;

    private final SequencePlayer player;

    private final Context context;

    private boolean enabled = true;

    /**
     * @return new instance, or <code>null</code> if unable to create
     */
    public static HumanAudioPlayer create(HanziWord word,
                                          AudioRepository source,
                                          Context context) {
        // A word with no syllables gives an empty list, and then no player is made and null is
        // returned, so callers must check the result.
        List<ZhSyllableEntry> words = ZhWordUtils.syllableList(word);
        if (words.isEmpty())
            return null;
        SequencePlayer player;
        try {
            // The 100 here is the minSampleRate argument of the base player. An
            // IllegalStateException from construction is logged, shown to the user as an error,
            // and turned into a null result rather than rethrown.
            player = new SequencePlayer(words,
                    word.getLanguageKey(), source.getAudioSource(), 100,
                    source, context);
        } catch (IllegalStateException e) {
            Analytics.logError(Analytics.Category.AUDIO,
                    "createAudioTrackRunnable", e.getMessage());
            LocalizedNames.showError(context,
                    "Unable to instantiate audio player. Please try restarting your device");// NON-NLS
            return null;
        }
        return new HumanAudioPlayer(word, player, context);
    }

    private HumanAudioPlayer(HanziWord word, SequencePlayer player,
                             Context context) {
        this.context = context;
        this.word = word;
        this.player = player;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean isExternal() {
        return false;
    }

    @Override
    public void play() {
        player.playWords();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void kill() {
        // The flag is cleared before the inner player is killed and is never set back, so isAlive
        // stays false for good after a kill.
        enabled = false;
        player.kill();
    }

    @Override
    public boolean isAlive() {
        return enabled;
    }

    @Override
    public HanziWord getWord() {
        return word;
    }

    /**
     * Keeps the syllable list it was built with so that every playWords call replays the same
     * list. The language and repository are only passed on, through createTask, to the
     * SyllablePlaybackTask made for a list.
     */
    private static class SequencePlayer extends AudioTrackPlayer<List<ZhSyllableEntry>> {
        private final Language language;

        private final AudioRepository source;

        private final List<ZhSyllableEntry> words;

        private SequencePlayer(List<ZhSyllableEntry> words,
                               Language language, AudioSource audioSource,
                               int minSampleRate,
                               AudioRepository source, Context context) {
            super(audioSource, minSampleRate, context);
            this.language = language;
            this.source = source;
            this.words = words;
        }

        @Override
        protected PlaybackTask createTask(List<ZhSyllableEntry> list) {
            return new SyllablePlaybackTask(list, language, source,
                    context);
        }

        public void playWords() {
            super.play(words);
        }

    }

}
