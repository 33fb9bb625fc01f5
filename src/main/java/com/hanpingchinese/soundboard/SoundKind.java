/*
 * With DEFAULT as the only constant, every sound goes in one group.
 */
package com.hanpingchinese.soundboard;

/**
 * The kinds of sound a soundboard groups its sounds by.
 */
public enum SoundKind {
    DEFAULT
}
