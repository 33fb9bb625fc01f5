/*
 * Base of one cancellable play; cancel is one-way, as nothing resets the flag.
 */
package com.lannora.dictroid.audio;

/**
 * One play of an {@link AudioTrackPlayer}: writes the PCM of what it plays, off the main thread.
 */
public abstract class PlaybackTask {

    /**
     * Volatile so that a cancel from the caller's thread reaches the checks on the audio thread.
     */
    private volatile boolean cancelled;

    /**
     * Writes the PCM to the sink; returns early once cancelled or once the sink refuses data.
     */
    protected abstract void run(PcmSink sink);

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
