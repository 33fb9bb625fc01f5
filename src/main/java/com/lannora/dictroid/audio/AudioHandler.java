package com.lannora.dictroid.audio;

/**
 * Plays the audio of one word sense on a screen.
 */
public interface AudioHandler {
}
