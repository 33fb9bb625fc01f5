/*
 * Runs at most one query at a time on a dedicated thread. submit records the latest request and an
 * optional plan under a shared lock, then wakes the thread. The thread plans the request if no
 * plan was given, opens a stream, wraps unthrottled streams in a ThrottledStream and publishes the
 * stream as active. Listener callbacks are posted to the main thread: allowStream before the
 * stream fills, and onQueryError when running throws. The AtomicBoolean lock is both the
 * wait/notify monitor and a flag that is false while a submission has not been picked up. A newer
 * submission makes older streams stale, and isCurrentStream tells each stream whether it still
 * counts.
 */
package com.lannora.dictroid.framework;

import android.os.Handler;

import com.lannora.dictroid.query.QueryRequest;
import com.lannora.dictroid.query.plan.QueryPlan;
import com.lannora.dictroid.stream.QueryStream;
import com.lannora.dictroid.stream.ThrottledStream;
import com.lannora.dictroid.util.AndroidUtils;
import com.lannora.dictroid.util.Log;
import com.hanpingchinese.common.analytics.Analytics;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages running queries in a separate thread and reporting results back to the listener.
 */
public class QueryRunner {

    private static final String logTag = QueryRunner.class.getSimpleName();

    private final QueryListener listener;

    private final Framework queryPlanner;
    /**
     * Main-thread handler; every listener callback goes through it, never straight from the runner
     * thread.
     */
    private final Handler handler;

    // Guards the query/stream state and is used for wait/notify.
    // false means a new query has been submitted and not yet picked up.
    private final AtomicBoolean lock = new AtomicBoolean(true);
    /**
     * The latest submitted request. It stays set while its stream runs and is cleared only when
     * running fails or no plan can be made.
     */
    private final AtomicReference<QueryRequest<?>> pendingQuery = new AtomicReference<>();

    /**
     * The request whose stream is active; it is only written inside synchronized(lock).
     */
    private QueryRequest<?> activeQuery;

    /**
     * The plan submitted with the pending request, or null, in which case the planner builds one.
     */
    private final AtomicReference<QueryPlan<?>> pendingPlan = new AtomicReference<>();
    /**
     * The stream currently being run or filled, or null when none is active.
     */
    private QueryStream<?, ?> activeStream;

    public QueryRunner(final QueryListener listener, final
    Framework queryPlanner) {
        this.listener = listener;
        this.queryPlanner = queryPlanner;
        // runnerThread is a field, so its initializer has already run before this body even though
        // it is declared further down.
        this.handler = AndroidUtils.getMainHandler();
        // must be started last
        runnerThread.start();
    }

    /**
     * Includes a request that is still running, not just one waiting to start.
     */
    public QueryRequest<?> getPendingQuery() {
        return pendingQuery.get();
    }

    public void submit(final QueryRequest<?> query) {
        submitWithPlan(query, null);
    }

    /**
     * A non-null plan always replaces the pending state, even for an equal request, so the same
     * query can be re-run with a different plan. With a null plan, an equal pending request is
     * left as it is.
     */
    public void submitWithPlan(final QueryRequest<?> query, final QueryPlan<?> plan) {
        synchronized (lock) {
            if (plan == null && AndroidUtils.areEqual(pendingQuery.get(), query)) {
                // don't submit new request if already working on equivalent one
                return;
            }
            // Clearing the flag is what tells the runner this is fresh work. For example,
            // resubmitting the active query object with a new plan leaves isIdle true, so only the
            // flag breaks the runner's wait.
            lock.set(false);
            pendingQuery.set(query);
            pendingPlan.set(plan);
            lock.notifyAll();
        }
    }

    /**
     * Posting keeps onQueryError on the main thread, like allowStream.
     */
    private void reportError(final QueryRequest<?> request, final
    QueryStream<?, ?> stream, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryError(request, stream, e);
            }
        });
    }

    /**
     * Loops forever. It waits while the flag is set and isIdle reports nothing to do, then takes a
     * snapshot of the pending request and plan under the lock, and runs them only if a submission
     * cleared the flag.
     */
    private final Thread runnerThread = new Thread("queryRunner") {
        @Override
        public void run() {
            setPriority(Thread.MAX_PRIORITY);
            while (true) {
                final QueryRequest<?> originalRequest;
                final QueryPlan<?> initialPlan;
                final Boolean isCurrentQuery;
                synchronized (lock) {
                    while (lock.get() && isIdle()) {
                        // wait() should only be called in synchronized block
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // keep waiting
                        }
                    }
                    originalRequest = pendingQuery.get();
                    initialPlan = pendingPlan.get();
                    // isCurrentQuery is true only when a submit cleared the flag; setting the flag
                    // back to true marks that submission as taken.
                    isCurrentQuery = !lock.get();
                    if (isCurrentQuery) {
                        lock.set(true);
                    }
                }
                // Woken without a fresh submission, because isIdle found work while the flag was
                // set. The runner clears the flag itself, so the next pass through the loop runs
                // the pending request at once.
                if (!isCurrentQuery) {
                    // Let other threads proceed before resetting the flag
                    Thread.yield();
                    synchronized (lock) {
                        lock.set(false);
                    }
                } else {
                    try {
                        runQuery(originalRequest, initialPlan);
                    } catch (final Exception e) {
                        // activeStream is null here if the failure came before the stream was
                        // published. Clearing the pending state afterwards keeps the failed
                        // request from being picked up again.
                        reportError(originalRequest, activeStream, e);
                        synchronized (lock) {
                            pendingQuery.set(null);
                            pendingPlan.set(null);
                            activeStream = null;
                        }
                    }
                }
            }
        }

        // Drops any previous active stream, gets or builds a plan, opens a stream, and publishes
        // it only if the request is still pending when checked under the lock. Returns false when
        // the work was dropped and true once the stream was dispatched; the loop ignores the
        // result.
        private boolean runQuery(final QueryRequest<?> originalRequest, QueryPlan<?> initialPlan) {

            if (activeStream != null) {
                final QueryStream<?, ?> stale = activeStream;
                // Closing is posted to the main thread, while the references are cleared at once
                // so isIdle and isCurrentStream stop treating the old stream as current.
                AndroidUtils.getMainHandler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                stale.close();
                            }
                        });
                synchronized (lock) {
                    activeQuery = null;
                    activeStream = null;
                }
            }
            // nothing pending
            if (originalRequest == null) {
                return false;
            }
            final QueryPlan<?> pendingLaunchPlan;
            if (initialPlan != null) {
                pendingLaunchPlan = initialPlan;
            } else {
                pendingLaunchPlan =
                        queryPlanner.planQuery(originalRequest);
            }
            if (pendingLaunchPlan == null) {
                Analytics.logEvent("queryPlanNull", originalRequest.toString());
                // nothing to run: the request is no longer pending, so the runner goes idle
                dropIfPending(originalRequest);
                return false;
            }
            QueryStream<?, ?> stream = queryPlanner.openStream(pendingLaunchPlan);
            if (stream == null) {
                // The loop catches this and reports it through onQueryError before clearing the
                // pending state.
                throw new NullPointerException("stream null");
            }
            if (!stream.isThrottled()) {
                // The wrapper shares the runner's lock and treats itself as aborted as soon as
                // isCurrentStream returns false, for example after a newer submit clears the flag.
                stream = new ThrottledStream(stream, lock) {
                    @Override
                    public boolean isAborted() {
                        // consider aborted if not current stream
                        return !isCurrentStream(this);
                    }
                };
            }

            // if a new query has been submitted meanwhile, drop this stream
            if (!AndroidUtils.areEqual(pendingQuery.get(), originalRequest)) {
                stream.close();
                return false;
            }

            // The check is repeated under the lock below because submit can change pendingQuery
            // between an unlocked read and the publishing of activeQuery and activeStream.
            boolean isActive = AndroidUtils.areEqual(pendingQuery.get(), originalRequest);

            if (isActive) {
                synchronized (lock) {
                    isActive = AndroidUtils.areEqual(pendingQuery.get(), originalRequest);
                    if (isActive) {
                        // Called before the stream is published; startFilling further down is what
                        // begins filling.
                        if (stream instanceof ThrottledStream) {
                            ((ThrottledStream) stream).stopFilling();
                        }

                        activeQuery = originalRequest;
                        activeStream = stream;
                    }
                }
            }
            if (!isActive) {
                Log.debug(logTag, "Closing stream which expired before being dispatched: " + stream);
                stream.close();
                return false;
            }

            final QueryStream<?, ?> finalStream = stream;
            // Notify the listener of start
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                // A newer request replaced this one before the post ran, so the
                                // listener is not asked; notifyAll wakes the runner to look at the
                                // new state.
                                if (!AndroidUtils.areEqual(pendingQuery.get(), originalRequest)) {
                                    lock.notifyAll();
                                    return;
                                }
                            }
                            // wake the runner unless an allowed throttled stream was sized
                            boolean failed = false;
                            try {
                                if (listener.allowStream(originalRequest, pendingLaunchPlan, finalStream)
                                        && finalStream instanceof ThrottledStream) {
                                    // A refusal from allowStream, a stream that is not a
                                    // ThrottledStream, or setTargetSize(1, true) returning false
                                    // all count as failed, and a failure wakes the runner.
                                    failed = !((ThrottledStream) finalStream).
                                            setTargetSize(1, true);
                                } else {
                                    failed = true;
                                }
                            } catch (Exception e) {
                                Analytics.logError(
                                        Analytics.Category.QUERY,
                                        "informStartError", e);
                            } finally {
                                if (failed) {
                                    synchronized (lock) {
                                        lock.notifyAll();
                                    }
                                }
                            }
                        }
                    });

            // A stream that is already running needs no start here.
            if (finalStream.isRunning()) {
                return true;
            }
            // Throttled streams start through startFilling; any other stream runs directly on this
            // thread with no run listener. A false result means the stream has ended.
            boolean filling = stream instanceof ThrottledStream ?
                    ((ThrottledStream) stream).startFilling() :
                    stream.run((QueryStream.RunListener) null);
            if (!filling) {
                // Either error or complete
                if (stream.isComplete()) {
                    return true;
                }

                if (stream != activeStream) {
                    Log.warn(logTag,
                            "stream.run() just finished but activeStream already reset: " +
                                    stream);
                } else {
                    synchronized (lock) {
                        activeQuery = null;
                        activeStream = null;
                        // the failed request is no longer pending, so it is not run again
                        dropIfPending(originalRequest);
                    }
                }
                // Reached only when the stream ended without completing; it is closed on the main
                // thread like other stale streams.
                AndroidUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        finalStream.close();
                    }
                });

                return true;
            }

            return true;
        }
    };

    /**
     * Clears the pending request and plan if the request is still the pending one.
     */
    private void dropIfPending(final QueryRequest<?> request) {
        // Comparing under the lock keeps a request submitted meanwhile from being erased.
        synchronized (lock) {
            if (AndroidUtils.areEqual(pendingQuery.get(), request)) {
                pendingQuery.set(null);
                pendingPlan.set(null);
            }
        }
    }

    /**
     * Reports no work when there is no active stream and nothing pending, or when the active query
     * is the same object as the pending one. The check uses reference comparison, unlike submit's
     * areEqual, so an equal but distinct pending request counts as new work. Java monitors are
     * reentrant, so callers already holding lock can call this.
     */
    private boolean isIdle() {
        synchronized (lock) {
            if (activeStream == null) {
                if (pendingQuery.get() != null) {
                    return false;
                }
            } else if (pendingQuery.get() != activeQuery) {
                return false;
            }
        }
        return true;
    }

    /**
     * The runner sets MAX_PRIORITY on itself when run starts, so a call made before that line
     * executes is overwritten.
     */
    public void setThreadPriority(final int priority) {
        runnerThread.setPriority(priority);
    }

    /**
     * Changes no state; the runner goes back to waiting unless the flag or isIdle now shows work.
     */
    public void wakeRunner() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Returns false while a submission has not been picked up, while isIdle finds other work, or
     * once the stream is closed or replaced. ThrottledStreams created by the runner use this as
     * their abort test.
     */
    public boolean isCurrentStream(final QueryStream<?, ?> stream) {
        if (stream == null) {
            throw new NullPointerException("stream null");
        }
        synchronized (lock) {
            if (!lock.get()) {
                // a new query is pending
                return false;
            }
            return isIdle() && stream == activeStream && !stream.isClosed();
        }
    }

}
