/*
 * Runs once: it loads a cursor and reports whether it has rows. After that, each read moves the
 * one shared cursor to a position and lets the subclass build the entry or row id from the current
 * row. The count is 0 when there is no cursor or the cursor is closed, so reads after close return
 * null or -1.
 */
package com.lannora.dictroid.stream;

import android.database.Cursor;

import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordConverter;
import com.lannora.dictroid.word.WordSense;

/**
 * The entries of a user's list, one per row of a cursor: running the stream loads the cursor, and
 * each entry is read from its row when asked for.
 */
public abstract class BaseVocabStream<W extends Word, S extends WordSense> extends Stream<W, S> {

    protected final LanguageSupport<W, S> language;

    /**
     * The rows, or null before the stream ran.
     */
    protected Cursor cursor;

    protected BaseVocabStream(LanguageSupport<W, S> language) {
        super(language.getFramework());
        this.language = language;
    }

    /**
     * @return the entry of the cursor's current row
     */
    protected abstract WordEntry<W, S> createEntry();

    /**
     * @return the id of the cursor's current row
     */
    protected abstract long getRowId();

    /**
     * @return the rows, or null if there are none to read
     */
    public abstract Cursor loadCursor();

    @Override
    public LanguageSupport<W, S> getLanguage() {
        return language;
    }

    @Override
    protected boolean runRules() {
        cursor = loadCursor();
        // Runs one step only: observers hear of new entries only if rows exist. The result is
        // whatever proceed returns, so a stream that a listener aborted, or that was closed or
        // finished during loading, is not marked complete.
        return proceed(getCount() > 0);
    }

    @Override
    public int getCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public WordEntry<W, S> getEntry(int position) {
        // createEntry reads the current row, so the cursor must be moved there first; if the move
        // fails, the result is null rather than a stale row.
        return position < getCount() && cursor.moveToPosition(position) ? createEntry() : null;
    }

    /**
     * @return the id of the row at the index, or -1 if there is none
     */
    @Override
    public long getPosition(int index) {
        return index < getCount() && cursor.moveToPosition(index) ? getRowId() : -1;
    }

    /**
     * @return null: the entries are shown whole
     */
    @Override
    public WordConverter<W, S> getSearchWord() {
        return null;
    }

    @Override
    public boolean isEndless() {
        return false;
    }

    @Override
    public void close() {
        super.close();
        if (cursor != null) {
            cursor.close();
        }
    }
}
