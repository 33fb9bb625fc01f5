/*
 * Turns the rows of a vocabulary cursor into Chinese entry records. loadCursor gets the cursor and
 * its metadata from the subclass's queryCursor and resolves the column indexes once. buildEntry
 * then reads the current row through those indexes, using null or a fallback for any optional
 * column that is missing. Each record merges the word, the alternate phonetic and the metadata
 * sense, and keeps the row's own description only where it differs from that sense. loadCursor
 * must succeed before getRowId or buildEntry is used, because the indexes are only valid after it.
 */
package com.lannora.dictroid.stream;

import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.lannora.dictroid.data.DictSource;
import com.lannora.dictroid.data.Origin;
import com.lannora.dictroid.db.TagParser;
import com.lannora.dictroid.lang.LanguageSupport;
import com.lannora.dictroid.lang.zh.ChineseLanguage;
import com.lannora.dictroid.lang.zh.ChineseLanguageHost;
import com.lannora.dictroid.lang.zh.entry.MultiEntry;
import com.lannora.dictroid.lang.zh.entry.ZhEntryRecord;
import com.lannora.dictroid.merge.Annotation;
import com.lannora.dictroid.merge.EntryInfo;
import com.lannora.dictroid.merge.WordEntry;
import com.lannora.dictroid.util.StringHelper;
import com.lannora.dictroid.word.zh.HanziWord;
import com.lannora.dictroid.word.zh.ZhWord;
import com.lannora.dictroid.word.zh.phonetic.SimplePhonetic;

import java.util.Set;

public abstract class VocabStream extends
        BaseVocabStream<ZhWord, HanziWord> {

    @Override
    public LanguageSupport getLanguage() {
        return getChineseLanguage();
    }

    /**
     * -1 marks a column missing from the cursor, and buildEntry then falls back for it.
     */
    private int idCol = -1;
    private int vocabIdCol = -1;
    private int tradCol = -1, simpCol = -1, phoneticCol = -1,
            altPhoneticCol = -1, descriptionCol = -1, descSourceCol = -1, notesCol = -1;

    private int timestampCol;

    private int userTagsCol, coreTagsCol;

    /**
     * Comes from the last successful loadCursor; its sense is compared with each row's
     * description.
     */
    private EntryInfo metaInfo;

    private final DictSource dictSource;

    /**
     * Taken from dictSource.getUri() at construction and stored in every record, whereas getUri
     * returns the separate content URI.
     */
    private final Uri uri;

    protected VocabStream(ChineseLanguageHost language, DictSource dictSource) {
        super(language);
        this.dictSource = dictSource;
        this.uri = dictSource.getUri();
    }

    @Override
    protected WordEntry createEntry() {
        return buildEntry();
    }

    public ChineseLanguageHost getChineseLanguage() {
        return (ChineseLanguageHost) language;
    }

    @Override
    public Uri getUri() {
        return dictSource.getContentUri();
    }

    @Override
    protected long getRowId() {
        return cursor.getLong(idCol);
    }

    @Override
    public Cursor loadCursor() {
        Pair<Cursor, EntryInfo> pair = queryCursor();
        // A null pair returns null and leaves the previous indexes and metadata as they were.
        if (pair == null) {
            return null;
        }

        this.metaInfo = pair.second;
        Cursor cursor = pair.first;

        idCol = cursor.getColumnIndex("_id");
        // Only _id is required; Cursor.getColumnIndex returns -1 for the other columns when they
        // are absent.
        if (idCol < 0) {
            throw new IllegalStateException("could not find ID column");
        }
        vocabIdCol = cursor.getColumnIndex("vocab_id");
        tradCol = cursor.getColumnIndex("vocab_trad");
        simpCol = cursor.getColumnIndex("vocab_simp");
        phoneticCol = cursor.getColumnIndex("vocab_phonetic");
        altPhoneticCol = cursor.getColumnIndex("vocab_alt_phonetic");
        descriptionCol = cursor.getColumnIndex("vocab_description");
        descSourceCol = cursor.getColumnIndex("vocab_description_source");
        notesCol = cursor.getColumnIndex("vocab_notes");
        timestampCol = cursor.getColumnIndex("vocab_timestamp");
        userTagsCol = cursor.getColumnIndex("vocab_user_tags");
        coreTagsCol = cursor.getColumnIndex("vocab_core_tags");
        return cursor;
    }

    protected abstract Pair<Cursor, EntryInfo> queryCursor();

    protected ZhEntryRecord buildEntry() {
        // Without an ID column, the 1-based row position is used; for example, the row at position
        // 0 gets ID 1.
        long id = idCol < 0 ? cursor.getPosition() + 1 : cursor.getLong(idCol);
        long vocabId = vocabIdCol < 0 ? cursor.getPosition() + 1 : cursor
                .getLong(vocabIdCol);
        String trad = tradCol < 0 ? null : cursor.getString(tradCol);
        String simp = simpCol < 0 ? null : cursor.getString(simpCol);
        String phonetic = phoneticCol < 0 ? null : cursor.getString(phoneticCol);
        String altPhonetic = altPhoneticCol < 0 ? null : cursor
                .getString(altPhoneticCol);
        String description = descriptionCol < 0 ? null : cursor
                .getString(descriptionCol);
        String descSource = descSourceCol < 0 ? null : cursor
                .getString(descSourceCol);
        Annotation descAnnot = Annotation.create(description, descSource);
        String notes = notesCol < 0 ? null : cursor.getString(notesCol);

        final ChineseLanguage<?> language = getChineseLanguage().getLanguage();
        HanziWord word = language.createWord(trad, simp, phonetic);

        // A blank or null alternate phonetic gives no parsed phonetic.
        SimplePhonetic alt = StringHelper.isBlank(altPhonetic) ? null
                : language.parsePhonetic(altPhonetic);

        Annotation meta = metaInfo == null ? null : metaInfo.getSense();
        // Example: a description and source equal to the metadata sense make descAnnot null, so
        // the record keeps only the merged metadata.
        if (Annotation.matches(descAnnot, meta)) {
            // keep the description only if it differs from the meta
            descAnnot = null;
        }
        MultiEntry entry = MultiEntry.merge(word, alt, meta, getChineseLanguage());

        // -1 stands for no timestamp column.
        long timestamp = timestampCol >= 0 ? cursor.getLong(timestampCol) : -1;

        final Set userTags = TagParser.parse(userTagsCol < 0 ? null
                : cursor.getString(userTagsCol));

        final Origin origin = dictSource.getOrigin();
        // The origin is read once per entry, and isWrapper is true only for USER origins.
        return new ZhEntryRecord(uri, id, vocabId, descAnnot,
                notes, timestamp, userTags, entry) {
            @Override
            public boolean isWrapper() {
                return origin == Origin.USER;
            }
        };
    }
}
