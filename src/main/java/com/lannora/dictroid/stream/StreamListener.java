package com.lannora.dictroid.stream;

/**
 * Attached to a stream while it runs: the stream asks it before each step whether to go on, and
 * wakes it when the stream's state changes.
 */
public interface StreamListener {
    /**
     * Called on the worker thread; may block while the listener wants the stream paused.
     *
     * @return false to abort the stream
     */
    boolean awaitUnpaused();

    /**
     * Tells a listener blocked in {@link #awaitUnpaused()} to check the stream's state again.
     */
    void wake();
}
