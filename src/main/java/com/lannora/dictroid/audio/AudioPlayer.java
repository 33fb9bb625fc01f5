/*
 * Defines the lifecycle every sound player follows: play and stop may repeat until kill ends it,
 * and isExternal tells a decoded clip from speech produced by another app.
 */
package com.lannora.dictroid.audio;

/**
 * Plays a sound: a recorded voice or the system's text-to-speech.
 */
public interface AudioPlayer {

    /**
     * Starts playing; a play while playing is up to the player.
     */
    void play();

    void stop();

    /**
     * Stops for good and frees what the player holds; it cannot play again.
     */
    void kill();

    boolean isPlaying();

    boolean isAlive();

    /**
     * @return true if another app (the text-to-speech engine) produces the sound
     */
    boolean isExternal();

    /**
     * Thrown when a player cannot be made or cannot play, e.g. with no voice pack installed.
     */
    class PlaybackException extends RuntimeException {

        public PlaybackException(String message) {
            super(message);
        }
    }
}
