package com.lannora.dictroid.audio;

/**
 * One recorded pronunciation held by an {@link AudioSource}.
 */
public interface AudioClip {
}
