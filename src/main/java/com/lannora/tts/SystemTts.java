/*
 * Speaks text through the platform TextToSpeech engine behind the AudioPlayer interface.
 * createPlayer builds a Player that is both the engine's init listener and its progress listener.
 * onInit sets the language and then either hands the player to onCreated, or shuts the engine down
 * and calls onFailed. play and stop drive the engine, while a volatile playing flag, also cleared
 * when an utterance ends or fails, answers isPlaying. kill shuts the engine down for good.
 */
package com.lannora.tts;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.lannora.dictroid.audio.AudioPlayer;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.Language;
import com.lannora.dictroid.util.Log;

/**
 * Speaks text with the device's text-to-speech engine.
 */
public final class SystemTts {

    private static final String TAG = "tts";

    private SystemTts() {
    }

    /**
     * @return true if a text-to-speech engine is installed
     */
    public static boolean isAvailable(Context context) {
        // True when at least one service answers the text-to-speech service intent; no language is
        // checked here.
        return !context.getPackageManager().queryIntentServices(
                new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0).isEmpty();
    }

    /**
     * Starts the engine in the language's locale. The callback hears on the main thread whether a
     * player for the text could be made, and when its speech starts.
     */
    public static void createPlayer(String text, Language language, Context context,
                                    Callback callback) {
        // A null text fails at once, on the caller's thread, without starting an engine.
        if (text == null) {
            callback.onFailed();
            return;
        }
        Player player = new Player(text, language, callback);
        // tts is assigned only after the constructor returns, so onInit treats a still-null tts as
        // a failure.
        player.tts = new TextToSpeech(context, player);
    }

    public interface Callback {
        void onCreated(AudioPlayer player);

        void onFailed();

        void onPlaybackStarted(String outputId);
    }

    private static final class Player extends UtteranceProgressListener
            implements AudioPlayer, TextToSpeech.OnInitListener {

        private final String text;

        private final Language language;

        private final Callback callback;

        private TextToSpeech tts;

        /**
         * Written by play, stop and kill and also by the engine's progress callbacks, hence
         * volatile.
         */
        private volatile boolean playing;

        /**
         * Set false only by kill and never set back.
         */
        private boolean alive = true;

        Player(String text, Language language, Callback callback) {
            this.text = text;
            this.language = language;
            this.callback = callback;
        }

        @Override
        public void onInit(int status) {
            // A setLanguage result below LANG_AVAILABLE means the language's data is missing or
            // the language is unsupported.
            if (status != TextToSpeech.SUCCESS || tts == null
                    || tts.setLanguage(language.getLocale()) < TextToSpeech.LANG_AVAILABLE) {
                Log.w(TAG, "No text-to-speech for " + language.getLocale() + " (" + status + ")");
                // The engine is shut down before onFailed, so a failed player holds no running
                // engine.
                kill();
                callback.onFailed();
                return;
            }
            // The progress listener is attached only after a successful init.
            tts.setOnUtteranceProgressListener(this);
            callback.onCreated(this);
        }

        @Override
        public void play() {
            playing = true;
            // QUEUE_FLUSH drops anything still queued, and the text doubles as the utterance id,
            // so onPlaybackStarted receives the text back.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }

        @Override
        public void stop() {
            playing = false;
            tts.stop();
        }

        @Override
        public void kill() {
            alive = false;
            playing = false;
            // tts can still be null when kill runs from onInit.
            if (tts != null) {
                tts.shutdown();
            }
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public boolean isAlive() {
            return alive;
        }

        @Override
        public boolean isExternal() {
            return true;
        }

        @Override
        public void onStart(final String utteranceId) {
            // Reposted to the main handler, so the callback always hears the start there.
            AndroidUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onPlaybackStarted(utteranceId);
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            playing = false;
        }

        @Override
        public void onError(String utteranceId) {
            playing = false;
        }
    }
}
