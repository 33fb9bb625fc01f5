/*
 * Forwards every stream call to the upstream it wraps, so state, entries, listeners and observers
 * all belong to the upstream; subclasses override only what they change. The one fixed answer is
 * isThrottled, which is true here while Stream answers false. isDone adds a combined test of
 * completed or closed.
 */
package com.lannora.dictroid.stream;

import android.database.DataSetObserver;
import android.net.Uri;

import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordSense;

/**
 * A stream in front of another: it shows the upstream's entries and controls how far the upstream
 * fills.
 */
public abstract class DerivedStream<W extends Word, S extends WordSense, ST extends QueryStream<W, S>>
        implements QueryStream<W, S> {

    protected final ST upstream;

    protected DerivedStream(ST parent) {
        this.upstream = parent;
    }

    public ST getParent() {
        return upstream;
    }

    /**
     * @return true once the upstream has nothing more to add: it completed or was closed
     */
    public boolean isDone() {
        // Finished is left out of this test, so an upstream that was only finished does not count
        // as done, even though it has stopped filling.
        return upstream.isComplete() || upstream.isClosed();
    }

    @Override
    public boolean isFinished() {
        return upstream.isFinished();
    }

    @Override
    public boolean isThrottled() {
        return true;
    }

    @Override
    public boolean isRunning() {
        return upstream.isRunning();
    }

    @Override
    public boolean isComplete() {
        return upstream.isComplete();
    }

    @Override
    public boolean isClosed() {
        return upstream.isClosed();
    }

    @Override
    public boolean isEndless() {
        return upstream.isEndless();
    }

    @Override
    public void close() {
        // Closing or finishing the derived stream acts on the upstream itself, so anything else
        // holding that upstream sees it stop as well.
        upstream.close();
    }

    @Override
    public void finish() {
        upstream.finish();
    }

    @Override
    public boolean run(RunListener listener) {
        // Runs the upstream on the calling thread. A Stream upstream runs only once, so later
        // calls return true at once.
        return upstream.run(listener);
    }

    @Override
    public boolean addListener(StreamListener listener) {
        return upstream.addListener(listener);
    }

    @Override
    public boolean handleState(StreamListener listener) {
        return upstream.handleState(listener);
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public int getCount() {
        return upstream.getCount();
    }

    @Override
    public WordEntry<W, S> getEntry(int position) {
        return upstream.getEntry(position);
    }

    @Override
    public long getPosition(int index) {
        return upstream.getPosition(index);
    }

    @Override
    public WordConverter<W, S> getSearchWord() {
        return upstream.getSearchWord();
    }

    @Override
    public LanguageSupport<W, S> getLanguage() {
        return upstream.getLanguage();
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
        // Observers attach to the upstream, which posts its own changes, so an observer registered
        // here hears the upstream directly.
        upstream.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        upstream.unregisterObserver(observer);
    }
}
