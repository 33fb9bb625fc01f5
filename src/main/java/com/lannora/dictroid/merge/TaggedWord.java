package com.lannora.dictroid.merge;

import android.net.Uri;

import com.lannora.dictroid.word.Word;
import com.lannora.dictroid.word.WordSense;

import java.util.Set;

/**
 * An entry paired with its tag-store data: base URI, tags, modification time and wrapped entry.
 */
public interface TaggedWord<W extends Word, S extends WordSense> extends
        ResolvableEntry<W, S> {

    /** @return base URI in which this entry is contained */
    Uri getUri();

    void setTags(Set<String> tags);

    long getLastModified();

    Set<String> getTags();

    ResolvableEntry<W, S> getInner();
}
