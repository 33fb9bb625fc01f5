/*
 * Combines a positional entry list with a run lifecycle. A worker calls run or addListener to fill
 * the list, listeners gate each step through handleState, and observers learn of changes. Four
 * flags report the lifecycle: running while filling, complete when every rule has ended, finished
 * when stopped early with its entries kept, and closed when let go.
 */
package com.lannora.dictroid.stream;

import android.database.DataSetObserver;
import android.net.Uri;

import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.merge.WordList;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordSense;

/**
 * The entries found for a query, filled by a worker while the list shows them.
 */
public interface QueryStream<W extends Word, S extends WordSense> extends WordList<W, S> {

    /**
     * Passed to {@link #run}; the runner passes none.
     */
    interface RunListener {
    }

    /**
     * @return true if something else decides how far this stream fills
     */
    boolean isThrottled();

    /**
     * In Stream this is true only while run is underway: it is false before the first run and
     * again after run returns.
     */
    boolean isRunning();

    /**
     * @return true once every rule ran to its end
     */
    boolean isComplete();

    boolean isClosed();

    /**
     * @return true once the stream was told to stop filling; its entries stay
     */
    boolean isFinished();

    boolean isEndless();

    /**
     * Stops the stream and lets go of it.
     */
    void close();

    /**
     * Stops filling, keeping the entries found so far.
     */
    void finish();

    /**
     * Fills the stream on the calling thread.
     *
     * @return true if the stream completed or was finished, false if it was aborted
     */
    boolean run(RunListener listener);

    /**
     * Attaches the listener; a stream that has not run yet then runs on the calling thread.
     *
     * @return as {@link #run}, or true if the stream already ran or is running
     */
    boolean addListener(StreamListener listener);

    /**
     * @return false if the listener aborts the stream
     */
    boolean handleState(StreamListener listener);

    Uri getUri();

    /**
     * Maps a list index to a row id; BaseVocabStream returns -1 for an index that has no row.
     */
    long getPosition(int index);

    /**
     * @return the converter that picks the part of an entry's word the query matched
     */
    WordConverter<W, S> getSearchWord();

    LanguageSupport<W, S> getLanguage();

    /**
     * The observer hears on the main thread when entries were added and when the stream ends.
     */
    void registerObserver(DataSetObserver observer);

    void unregisterObserver(DataSetObserver observer);
}
