/*
 * Lets exactly one thread fill the stream. run claims the start flag, calls runRules, then records
 * completion and tells observers. Between steps the rules call proceed, which lets each listener
 * block or abort and stops the rules once the stream is closed or finished. close and finish only
 * set flags and wake blocked listeners, so the rules notice at their next proceed.
 */
package com.lannora.dictroid.stream;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.lannora.dictroid.framework.Framework;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A stream that fills itself by running its rules once, on the thread that runs it.
 */
public abstract class Stream<W extends Word, S extends WordSense> implements QueryStream<W, S> {

    /**
     * The context URIs and settings are read with.
     */
    protected final Context context;

    /**
     * Copy-on-write lets proceed and wakeListeners iterate while another thread adds a listener.
     */
    private final List<StreamListener> listeners = new CopyOnWriteArrayList<>();

    private final DataSetObservable observers = new DataSetObservable();

    /**
     * Makes runRules execute at most once, even when run and addListener race on several threads.
     */
    private final AtomicBoolean started = new AtomicBoolean();

    /**
     * Volatile because the worker writes these flags while other threads read them or call close
     * and finish.
     */
    private volatile boolean running, complete, closed, finished;

    protected Stream(Framework framework) {
        this.context = framework.getContext();
    }

    /**
     * @return true if every rule ran, false if the stream was stopped on the way
     */
    protected abstract boolean runRules();

    /**
     * Called by the rules between steps.
     *
     * @param changed whether the last step added entries
     * @return false if the stream must stop
     */
    protected boolean proceed(boolean changed) {
        if (changed) {
            notifyObservers();
        }
        for (StreamListener listener : listeners) {
            if (!handleState(listener)) {
                return false;
            }
        }
        // Checked after the listeners, so a close or finish that woke a blocked listener stops the
        // rules right here.
        return !closed && !finished;
    }

    @Override
    public boolean run(RunListener listener) {
        if (!started.compareAndSet(false, true)) {
            // A second call, whether during or after the run, returns true without waiting,
            // whatever the first run's outcome.
            return true;
        }
        running = true;
        try {
            complete = runRules();
        } finally {
            running = false;
            notifyObservers();
        }
        // For example, a run cut short by finish leaves complete false but returns true; only a
        // listener abort or a close returns false.
        return complete || finished;
    }

    @Override
    public boolean addListener(StreamListener listener) {
        listeners.add(listener);
        // Adding the first listener starts the run, so the caller blocks here until the rules end,
        // unless another thread has already started them.
        return run(null);
    }

    @Override
    public boolean handleState(StreamListener listener) {
        return listener.awaitUnpaused();
    }

    @Override
    public boolean isThrottled() {
        return false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void close() {
        closed = true;
        wakeListeners();
    }

    @Override
    public void finish() {
        finished = true;
        wakeListeners();
        notifyObservers();
    }

    private void wakeListeners() {
        for (StreamListener listener : listeners) {
            listener.wake();
        }
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }

    private void notifyObservers() {
        // Posted to the main thread so observers always hear changes there, whatever thread the
        // rules run on.
        AndroidUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                observers.notifyChanged();
            }
        });
    }
}
