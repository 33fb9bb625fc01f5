/*
 * Holds an upstream stream back once it has gathered a target number of entries, so that results
 * are only fetched as far as they are needed. startFilling attaches a listener to the upstream
 * stream. That listener's awaitUnpaused blocks on the shared lock while the upstream count is at
 * or above the target. setTargetSize and stopFilling change the target under the same lock and
 * wake the waiting threads so they check again. Until setTargetSize is first called, the target is
 * -1, meaning no limit. Subclasses supply isAborted, which makes a blocked worker give up.
 */
package com.lannora.dictroid.stream;

import com.lannora.dictroid.util.Log;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThrottledStream<W extends Word, S extends WordSense, ST extends QueryStream<W, S>>
        extends DerivedStream<W, S, ST> {

    /**
     * -1 means no limit and is never set again once replaced, because setTargetSize rejects
     * negative values; 0 (from stopFilling) pauses the worker whatever the count is.
     */
    private final AtomicInteger targetSize = new AtomicInteger(-1);

    /**
     * Floor for later targets, raised only through the raiseMinimum flag; it stays -1, so it has
     * no effect, until that flag is first used.
     */
    private final AtomicInteger minSize = new AtomicInteger(-1);

    /**
     * Guards every wait, notify and target change, so the producer and the callers of
     * setTargetSize must share this same object.
     */
    private final Object lock;

    public ThrottledStream(ST parent, Object lock) {
        super(parent);
        this.lock = lock;
    }

    public enum WorkerState {
        DEFAULT, ABORTED, PAUSED
    }

    /**
     * Listener that blocks the upstream worker while the target size is reached.
     */
    private class ThrottleWorker implements StreamListener {

        @Override
        public boolean awaitUnpaused() {
            // Hints to the scheduler that other runnable threads may go first before the state is
            // checked; it guarantees nothing.
            Thread.yield();
            WorkerState state;
            synchronized (lock) {
                // Re-checks the state after every wake, because notifyAll wakes all waiters and
                // each must see the current target; interrupts are swallowed, so an interrupt
                // alone does not end the wait.
                while ((state = computeState()) == WorkerState.PAUSED)
                    try {
                        // limit reached; yield until revised
                        lock.wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                // Only ABORTED tells the producer to stop; DEFAULT lets it keep adding entries.
                return state != WorkerState.ABORTED;
            }
        }

        @Override
        public void wake() {
            synchronized (lock) {
                // Lets the upstream side wake waiting workers so that they compute their state
                // again.
                lock.notifyAll();
            }
        }

        /**
         * The order decides precedence: done or finished beats aborted, and the TQE size cap comes
         * before the target check. Example: with a target of 20, an upstream count of 20 gives
         * PAUSED and a count of 19 gives DEFAULT.
         */
        private WorkerState computeState() {
            synchronized (lock) {
                if (isDone()) {
                    return WorkerState.DEFAULT;
                }

                if (isFinished()) {
                    // this stream finished
                    return WorkerState.DEFAULT;
                }

                if (isAborted()) {
                    // abort worker
                    return WorkerState.ABORTED;
                }

                // A TqeStream upstream holding 1000 or more entries is finished and its worker
                // aborted, whatever the target.
                if ((upstream instanceof TqeStream<?, ?>)
                        && upstream.getCount() >= 1000) {
                    // cap the size of TQE streams
                    Log.w(TAG, "Stream reached max size so finishing prematurely");
                    upstream.finish();
                    return WorkerState.ABORTED;
                }

                if (targetSize.get() < 0) {
                    // no target set; retrieve without limit
                    return WorkerState.DEFAULT;
                }

                if (upstream.getCount() >= targetSize.get()) {
                    // limit reached; yield until revised
                    return WorkerState.PAUSED;
                }
            }

            return WorkerState.DEFAULT;
        }
    }

    /**
     * Each call adds a new listener; the result is whatever addListener reports.
     */
    public boolean startFilling() {
        // attach observer listener
        return upstream.addListener(new ThrottleWorker());
    }

    /**
     * 
     * @param targetSize
     * @param raiseMinimum
     *            if set, raises the minimum size above the current count
     * @return <code>true</code> if the target size was changed
     */
    public boolean setTargetSize(int targetSize, boolean raiseMinimum) {
        // -1 is the internal no-limit value, so it cannot be restored through this method.
        if (targetSize < 0) {
            throw new IllegalArgumentException("targetSize negative");
        }

        synchronized (lock) {
            // Once upstream has finished, the target is left unchanged.
            if (upstream.isFinished()) {
                return false;
            }

            // Zero skips the minimum clamp and returns false even when the value changed; it does
            // not notify, and any worker that checks afterwards sees a count of at least 0 and
            // pauses.
            if (targetSize == 0) {
                this.targetSize.set(0);
                return false;
            }

            // Example: count 10, minSize -1, target 15 with raiseMinimum gives minSize 11, so a
            // later setTargetSize(5, false) is clamped to 11.
            if (raiseMinimum && targetSize > upstream.getCount()
                    && minSize.get() < upstream.getCount() + 1) {
                // update target for next sweep
                minSize.set(upstream.getCount() + 1);
            }

            if (targetSize < minSize.get()) {
                targetSize = minSize.get();
            }

            // An unchanged target returns false without waking anyone.
            if (this.targetSize.get() == targetSize) {
                return false;
            }

            this.targetSize.set(targetSize);

            // wake all waiting workers
            lock.notifyAll();

            return true;
        }
    }

    public void stopFilling() {
        // Pauses the worker at its next state check without touching the minimum.
        setTargetSize(0, false);
    }

    protected abstract boolean isAborted();

    @Override
    public boolean isEndless() {
        return false;
    }

    @Override
    public boolean handleState(StreamListener streamListener) {
        // this should never get called
        throw new UnsupportedOperationException();
    }

    private static final String TAG = "ThrottledStream";
}
