/*
 * Adds to AudioPlayer a way to ask which word the player speaks.
 */
package com.lannora.dictroid.lang.zh.audio;

import com.lannora.dictroid.audio.AudioPlayer;
import com.lannora.dictroid.word.zh.HanziWord;

/**
 * @see HumanAudioPlayer
 */
public interface WordAudioPlayer extends AudioPlayer {
    HanziWord getWord();
}
